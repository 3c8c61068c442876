// Stand-in for the Dropbox Core SDK 1.x exception thrown when the session holds no access token.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("Session is not linked");
    }
}
