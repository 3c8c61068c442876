// Stand-in for the ad client's proxy of a remote native app install ad (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class hq extends cp implements hp {

    hq(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.formats.client.INativeAppInstallAd");
    }
}
