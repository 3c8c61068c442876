// Stand-in for the ad client's lookup of a remote view holder (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class ViewHolderCreator {

    /**
     * Null gives null; an object of this process is returned as it is, any other binder gets a
     * proxy that only carries it.
     */
    public static ViewHolder asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        if (binder instanceof ViewHolder) {
            return (ViewHolder) binder;
        }
        return new ViewHolder() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
