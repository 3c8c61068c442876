// Stand-in for the ad client's rewarded video ad binder interface (outside code that can't be had here); aa is its proxy.
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface y extends IInterface {
    void a(zzahk request) throws RemoteException;

    void a() throws RemoteException;

    void a(ad listener) throws RemoteException;

    boolean b() throws RemoteException;

    void c() throws RemoteException;

    void d() throws RemoteException;

    void e() throws RemoteException;

    void a(IObjectWrapper context) throws RemoteException;

    void b(IObjectWrapper context) throws RemoteException;

    void c(IObjectWrapper context) throws RemoteException;

    String f() throws RemoteException;

    void a(String userId) throws RemoteException;

    void a(ei listener) throws RemoteException;

    Bundle g() throws RemoteException;

    void a(w callback) throws RemoteException;

    void a(boolean immersive) throws RemoteException;
}
