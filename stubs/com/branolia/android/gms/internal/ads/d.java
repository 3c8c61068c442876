// Stand-in for the ad client's proxy of a remote ad overlay (outside code that can't be had here).
package com.branolia.android.gms.internal.ads;

import android.os.IBinder;

public final class d extends cp implements b {

    d(IBinder binder) {
        super(binder, "com.branolia.android.gms.ads.internal.overlay.client.IAdOverlay");
    }
}
