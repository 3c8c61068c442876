// Stand-in for the ad client's proxy of a remote unified native ad (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class is extends cp implements ir {

    is(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
    }
}
