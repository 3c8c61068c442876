// Stand-in for the Dropbox Core SDK 1.x Android session: authentication completes at once with a local token.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    /**
     * Token of an authentication that was started but not yet finished. Static, because the app
     * finishes the authentication on a session other than the one that started it.
     */
    private static AccessTokenPair pending;

    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeys, AccessType type) {
    }

    /**
     * The user is authenticated at once with a new local token, which finishAuthentication then
     * takes over. AuthActivity is shown and closes at once, so the caller resumes as after the real
     * sign-in screen.
     */
    public void startAuthentication(Context context) {
        synchronized (AndroidAuthSession.class) {
            pending = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        }
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        synchronized (AndroidAuthSession.class) {
            return pending != null;
        }
    }

    public void finishAuthentication() throws IllegalStateException {
        synchronized (AndroidAuthSession.class) {
            if (pending == null) {
                throw new IllegalStateException("No authentication to finish");
            }
            accessTokenPair = pending;
            pending = null;
        }
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }
}
