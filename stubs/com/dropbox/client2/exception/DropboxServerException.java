// Stand-in for the Dropbox Core SDK 1.x server error: an HTTP-like status code and the error text of the reply body.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    /** Status code, e.g. 404 (path not found) or 507 (storage full). */
    public final int error;
    public final Error body;

    public DropboxServerException(int error, String message) {
        super(message);
        this.error = error;
        this.body = new Error(message);
    }

    public static class Error {
        public final String error;

        public Error(String error) {
            this.error = error;
        }
    }
}
