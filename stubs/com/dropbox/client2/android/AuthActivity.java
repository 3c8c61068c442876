// Stand-in for the Dropbox Core SDK 1.x sign-in screen: there is nothing to ask, so it closes at once and its caller finishes the authentication when it resumes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
