// Stand-in for the mobile-services sign-in screen: signs the local account in at once with the requested scopes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Started for a result with the extra "scopes" (String[]); answers RESULT_OK with the extra "email".
 */
public class LocalSignInActivity extends Activity {
    /**
     * The one local account.
     */
    static final String LOCAL_ACCOUNT = "local@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] scopes = getIntent().getStringArrayExtra("scopes");
        getSharedPreferences(a_2.PREFS, Context.MODE_PRIVATE).edit()
                .putString("email", LOCAL_ACCOUNT)
                .putStringSet("scopes", new HashSet<>(Arrays.asList(scopes != null ? scopes : new String[0])))
                .apply();
        setResult(RESULT_OK, new Intent().putExtra("email", LOCAL_ACCOUNT));
        finish();
    }
}
