// Stand-in for the ad client's lookup of a remote wrapped context holder (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class ContextHolderCreator {

    /**
     * Null gives null; an object of this process is returned as it is, any other binder gets a
     * proxy that only carries it.
     */
    public static ContextWrapperHolder asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        if (binder instanceof ContextWrapperHolder) {
            return (ContextWrapperHolder) binder;
        }
        return new ContextWrapperHolder() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
