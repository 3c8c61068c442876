// Stand-in for the Dropbox Core SDK 1.x access token pair (a token of the local Dropbox folder).
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
