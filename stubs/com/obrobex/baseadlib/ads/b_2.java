// Stand-in for the ad library's load error handed to the app's "failed" callbacks.
package com.obrobex.baseadlib.ads;

public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
