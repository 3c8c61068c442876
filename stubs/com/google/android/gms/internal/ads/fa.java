// Stand-in for the ad client's lookup of a remote video controller (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class fa {

    /**
     * Null gives null; an object of this process is returned as it is, any other binder gets a
     * proxy that only carries it.
     */
    public static ez a(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        if (binder instanceof ez) {
            return (ez) binder;
        }
        return new ez() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
