// Stand-in for the mobile-services client's status result (outside code that can't be had here): a status code.
package com.google.android.gms.common.api;

public final class Status implements h {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
