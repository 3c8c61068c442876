/*
 * Service-side dispatcher for the app event callback, with asInterface to turn a binder into an
 * AppEventListener.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppEventListenerStub extends com.google.android.gms.internal.auth.BaseStub implements AppEventListener {
    /**
     * Null gives null and a same-process object is returned directly; otherwise
     * AppEventListenerProxy wraps the binder.
     */
    public static AppEventListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
        return queryLocalInterface instanceof AppEventListener ? (AppEventListener) queryLocalInterface : new AppEventListenerProxy(iBinder);
    }

    public AppEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAppEventListener");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only code 1 is handled.
        if (i != 1) {
            return false;
        }
        // The two strings are read left to right in argument order, so the sender must write them
        // in the same order; either one may be null.
        onAppEvent(parcel.readString(), parcel.readString());
        parcel2.writeNoException();
        return true;
    }
}
