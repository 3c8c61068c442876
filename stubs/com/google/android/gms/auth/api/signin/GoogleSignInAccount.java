// Stand-in for the mobile-services signed-in account: the local account and the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    /**
     * The e-mail address.
     */
    public String c() {
        return email;
    }

    public Account d() {
        return new Account(email, "com.google");
    }
}
