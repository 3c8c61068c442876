// Stand-in for the Dropbox Core SDK 1.x session interface (the local Dropbox folder of DropboxAPI).
package com.dropbox.client2.session;

public interface Session {

    /**
     * True once the session holds an access token pair.
     */
    boolean isLinked();

    enum AccessType {
        APP_FOLDER
    }
}
