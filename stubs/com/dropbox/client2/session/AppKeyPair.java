// Stand-in for the Dropbox Core SDK 1.x app key pair; the local Dropbox folder needs no app key.
package com.dropbox.client2.session;

public class AppKeyPair {

    public AppKeyPair(String key, String secret) {
    }
}
