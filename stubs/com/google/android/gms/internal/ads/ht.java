// Stand-in for the ad client's proxy of a remote native content ad (outside code that can't be had here): codes 1 to 10 in the order of hs.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

/**
 * Proxies a remote native content ad: each method sends a request parcel under its own code, 1 to
 * 10 in the order of hs, and reads the reply, except h(), whose reply is not read.
 */
public final class ht extends cp implements hs {

    ht(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.formats.client.INativeContentAd");
    }

    @Override
    public IObjectWrapper a() throws RemoteException {
        Parcel reply = a(1, g_());
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }

    @Override
    public String b() throws RemoteException {
        return readString(2);
    }

    @Override
    public List c() throws RemoteException {
        Parcel reply = a(3, g_());
        List images = reply.readArrayList(getClass().getClassLoader());
        reply.recycle();
        return images;
    }

    @Override
    public String d() throws RemoteException {
        return readString(4);
    }

    @Override
    public hb e() throws RemoteException {
        Parcel reply = a(5, g_());
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
        return local instanceof hb ? (hb) local : new hd(binder);
    }

    @Override
    public String f() throws RemoteException {
        return readString(6);
    }

    @Override
    public String g() throws RemoteException {
        return readString(7);
    }

    @Override
    public void h() throws RemoteException {
        b(8, g_());
    }

    @Override
    public ez i() throws RemoteException {
        Parcel reply = a(9, g_());
        ez controller = fa.a(reply.readStrongBinder());
        reply.recycle();
        return controller;
    }

    @Override
    public IInterface j() throws RemoteException {
        Parcel reply = a(10, g_());
        final IBinder binder = reply.readStrongBinder();
        reply.recycle();
        if (binder == null) {
            return null;
        }
        return new IInterface() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }

    private String readString(int code) throws RemoteException {
        Parcel reply = a(code, g_());
        String value = reply.readString();
        reply.recycle();
        return value;
    }
}
