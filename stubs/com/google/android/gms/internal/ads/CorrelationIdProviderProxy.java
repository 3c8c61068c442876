// Stand-in for the ad client's proxy of a remote correlation id provider (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class CorrelationIdProviderProxy extends BaseProxy implements CorrelationIdProvider {

    CorrelationIdProviderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.ICorrelationIdProvider");
    }
}
