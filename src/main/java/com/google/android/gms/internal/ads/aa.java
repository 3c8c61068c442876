/*
 * Client-side binder proxy for the remote rewarded video ad: each method marshals its arguments
 * into a parcel from g_() and sends it under a fixed transaction code. Calls with no result go
 * through b(code, parcel), while b(), f() and g() use a(code, parcel), read one value from the
 * reply parcel and then recycle it. The codes must match the numbering used by the remote
 * implementation, so renumbering any of them sends the call to a different remote method.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class aa extends cp implements y {
    aa(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedVideoAd");
    }

    @Override
    public final void a() throws RemoteException {
        // Code 2 sends no arguments beyond what g_() writes, as do codes 6, 7 and 8 below.
        b(2, g_());
    }

    @Override
    public final void a(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, iObjectWrapper);
        // The three IObjectWrapper methods send under codes 9, 10 and 11 and differ only by code,
        // so swapping the codes calls a different remote method.
        b(9, obtainParcel);
    }

    @Override
    public final void a(ad listener) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, listener);
        // ak registers its ai forwarder through this call, so remote listener events come back
        // through ae's dispatcher.
        b(3, obtainParcel);
    }

    @Override
    public final void a(ei adRequestListener) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, adRequestListener);
        b(14, obtainParcel);
    }

    @Override
    public final void a(w callback) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, callback);
        b(16, obtainParcel);
    }

    @Override
    public final void a(zzahk request) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, request);
        // ak sends each load request here as a zzahk holding the built request and the ad string.
        b(1, obtainParcel);
    }

    @Override
    public final void a(String userId) throws RemoteException {
        Parcel obtainParcel = g_();
        obtainParcel.writeString(userId);
        b(13, obtainParcel);
    }

    @Override
    public final void a(boolean immersive) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, immersive);
        b(34, obtainParcel);
    }

    @Override
    public final void b(IObjectWrapper context) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, context);
        b(10, obtainParcel);
    }

    @Override
    public final boolean b() throws RemoteException {
        Parcel transactAndRead = a(5, g_());
        // The value is read before recycling, because a recycled parcel goes back to the pool and
        // must not be read again.
        boolean isLoaded = cr.a(transactAndRead);
        transactAndRead.recycle();
        return isLoaded;
    }

    @Override
    public final void c() throws RemoteException {
        b(6, g_());
    }

    @Override
    public final void c(IObjectWrapper context) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, context);
        b(11, obtainParcel);
    }

    @Override
    public final void d() throws RemoteException {
        b(7, g_());
    }

    @Override
    public final void e() throws RemoteException {
        b(8, g_());
    }

    @Override
    public final String f() throws RemoteException {
        Parcel transactAndRead = a(12, g_());
        String readString = transactAndRead.readString();
        transactAndRead.recycle();
        return readString;
    }

    @Override
    public final Bundle g() throws RemoteException {
        Parcel transactAndRead = a(15, g_());
        // cr.a reads the bundle through Bundle.CREATOR, and the bundle is returned after the reply
        // is recycled.
        Bundle bundle = cr.a(transactAndRead, Bundle.CREATOR);
        transactAndRead.recycle();
        return bundle;
    }
}
