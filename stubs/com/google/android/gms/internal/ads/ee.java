// Stand-in for the ad client's lookup of a remote publisher ad view (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class ee {

    /**
     * Null gives null; an object of this process is returned as it is, any other binder gets a
     * proxy that only carries it.
     */
    public static ed a(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        if (binder instanceof ed) {
            return (ed) binder;
        }
        return new ed() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
