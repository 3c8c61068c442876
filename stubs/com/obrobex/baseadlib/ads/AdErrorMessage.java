// Stand-in for the ad library's mediation error message.
package com.obrobex.baseadlib.ads;

public class AdErrorMessage {
    private final String message;

    public AdErrorMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
