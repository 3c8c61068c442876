// Stand-in for the ad client's native content ad binder interface (outside code that can't be had here); ht is its proxy, hu presents it.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public interface hs extends IInterface {
    IObjectWrapper a() throws RemoteException;

    String b() throws RemoteException;

    /**
     * The image binders.
     */
    List c() throws RemoteException;

    String d() throws RemoteException;

    /**
     * The logo.
     */
    hb e() throws RemoteException;

    String f() throws RemoteException;

    String g() throws RemoteException;

    void h() throws RemoteException;

    ez i() throws RemoteException;

    /**
     * The AdChoices info.
     */
    IInterface j() throws RemoteException;
}
