// Stand-in for the ad client's proxy of a remote ad loader (outside code that can't be had here).
package com.branolia.android.gms.internal.ads;

import android.os.IBinder;

public final class AdLoaderProxy extends BaseProxy implements AdLoader {

    AdLoaderProxy(IBinder binder) {
        super(binder, "com.branolia.android.gms.ads.internal.client.IAdLoader");
    }
}
