// Stand-in for the ads API's ad request (outside code that can't be had here); c.a_2 builds it.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.fg;

public final class AdRequest {
    private final fg request;

    public AdRequest(fg request) {
        this.request = request;
    }

    public fg a() {
        return request;
    }
}
