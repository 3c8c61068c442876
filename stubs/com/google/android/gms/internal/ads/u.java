// Stand-in for the ad client's reward item binder interface (outside code that can't be had here); v is its proxy.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface u extends IInterface {
    /**
     * The reward type.
     */
    String a() throws RemoteException;

    /**
     * The reward amount.
     */
    int b() throws RemoteException;
}
