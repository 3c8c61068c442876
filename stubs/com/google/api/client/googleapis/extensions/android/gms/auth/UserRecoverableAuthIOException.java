// Stand-in for the Google API client's "user must act to authorize" error: the intent signs the user in again.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    private final Intent intent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * The intent that lets the user authorize; a copy, so a null intent throws NullPointerException.
     */
    public Intent d() {
        return new Intent(intent);
    }
}
