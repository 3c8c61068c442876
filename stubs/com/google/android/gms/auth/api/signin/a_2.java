// Stand-in for the mobile-services GoogleSignIn entry point: the signed-in local account is kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.f;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    static final String PREFS = "com.google.android.gms.signin";

    /**
     * The signed-in account, or null.
     */
    public static GoogleSignInAccount a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String scope : prefs.getStringSet("scopes", Collections.<String>emptySet())) {
            scopes.add(new Scope(scope));
        }
        return new GoogleSignInAccount(email, scopes);
    }

    /**
     * Whether the scope was granted to the account.
     */
    public static boolean a(GoogleSignInAccount account, Scope scope) {
        return account.grantedScopes.contains(scope);
    }

    public static GoogleSignInClient a(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The sign-in result carried by the sign-in screen's answer: successful when it names an
     * account.
     */
    public static f<GoogleSignInAccount> a(Intent data) {
        return new f<>(data != null && data.getStringExtra("email") != null);
    }
}
