// Stand-in for the Google API client's OAuth2 account credential on Android: names the account whose local Drive folder is used.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;

import java.util.ArrayList;
import java.util.Collection;

public class a_2 {
    private final Context context;
    private final Collection<String> scopes;
    private String accountName;

    private a_2(Context context, Collection<String> scopes) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.scopes = new ArrayList<>(scopes);
    }

    public static a_2 a(Context context, Collection<String> scopes) {
        return new a_2(context, scopes);
    }

    public void a(Account account) {
        accountName = account == null ? null : account.name;
    }

    public void a(String accountName) {
        this.accountName = accountName;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The selected account, for the Drive service. With none, the user has to sign in (with the
     * credential's scopes) first.
     */
    public String getAccountName() throws UserRecoverableAuthIOException {
        if (TextUtils.isEmpty(accountName)) {
            Intent signIn = new Intent(context, LocalSignInActivity.class)
                    .putExtra("scopes", scopes.toArray(new String[0]));
            throw new UserRecoverableAuthIOException("No account selected", signIn);
        }
        return accountName;
    }
}
