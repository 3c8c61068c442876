// Stand-in for the ad client's ad overlay creator binder interface (outside code that can't be had here); f is its proxy.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface e extends IInterface {
    /**
     * The binder of a new overlay for the wrapped activity.
     */
    IBinder a(IObjectWrapper activity) throws RemoteException;
}
