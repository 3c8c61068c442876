// Stand-in for the ad client's proxy of a remote native ad image (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class hd extends cp implements hb {

    hd(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.formats.client.INativeAdImage");
    }
}
