// Stand-in for the ad client's proxy of a remote ad listener (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class AdListenerProxy extends BaseProxy implements AdListener {

    AdListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdListener");
    }
}
