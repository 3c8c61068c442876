// Stand-in for the Dropbox Core SDK 1.x SSL failure; the local folder never throws it.
package com.dropbox.client2.exception;

public class DropboxSSLException extends DropboxException {

    public DropboxSSLException(String message) {
        super(message);
    }
}
