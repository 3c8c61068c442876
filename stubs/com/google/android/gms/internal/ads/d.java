// Stand-in for the ad client's proxy of a remote ad overlay (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class d extends cp implements b {

    d(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.overlay.client.IAdOverlay");
    }
}
