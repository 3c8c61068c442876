// Stand-in for the ad client's rewarded video listener binder interface (outside code that can't be had here); ae is its stub, af its proxy, ai forwards it.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface ad extends IInterface {
    /**
     * Loaded.
     */
    void a() throws RemoteException;

    /**
     * Opened.
     */
    void b() throws RemoteException;

    /**
     * Started.
     */
    void c() throws RemoteException;

    /**
     * Closed.
     */
    void d() throws RemoteException;

    /**
     * Rewarded.
     */
    void a(u reward) throws RemoteException;

    /**
     * Left the application.
     */
    void e() throws RemoteException;

    /**
     * Failed to load.
     */
    void a(int errorCode) throws RemoteException;

    /**
     * Completed.
     */
    void f() throws RemoteException;
}
