// Stand-in for the ad client's native ad image on a remote image (outside code that can't be had here).
package com.google.android.gms.internal.ads;

public final class he extends com.google.android.gms.ads.formats.a_2.b {
    private final hb image;

    public he(hb image) {
        this.image = image;
    }
}
