// Stand-in for the ad client's proxy of a remote ad loader (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class AdLoaderProxy extends BaseProxy implements AdLoader {

    AdLoaderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdLoader");
    }
}
