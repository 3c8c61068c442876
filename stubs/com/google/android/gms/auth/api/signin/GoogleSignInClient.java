// Stand-in for the mobile-services sign-in client: signs the local account in (through LocalSignInActivity) and out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.f;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * The sign-in intent, for startActivityForResult.
     */
    public Intent a() {
        List<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.toString());
        }
        return new Intent(activity, LocalSignInActivity.class)
                .putExtra("scopes", scopes.toArray(new String[0]));
    }

    /**
     * Signs the account out.
     */
    public f<Void> b() {
        activity.getSharedPreferences(a_2.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        return new f<>(true);
    }
}
