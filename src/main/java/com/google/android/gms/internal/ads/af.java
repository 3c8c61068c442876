/*
 * Turns each listener callback into a binder transaction for the ae stub. Every method takes a
 * fresh parcel from g_, writes its one argument if it has one, and sends it with b under a fixed
 * code. None of them returns a value from the remote side.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy for IRewardedVideoAdListener. Its codes must match the switch in ae, for example 7 with
 * the error code as one int and 5 with the reward item.
 */
public final class af extends cp implements ad {
    af(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdListener");
    }

    @Override
    public final void a() throws RemoteException {
        b(1, g_());
    }

    @Override
    public final void a(int errorCode) throws RemoteException {
        Parcel obtainParcel = g_();
        // The error code goes out as a raw int, and ae's case 7 hands it on unchanged after
        // readInt, so no range is checked on either side.
        obtainParcel.writeInt(errorCode);
        b(7, obtainParcel);
    }

    @Override
    public final void a(u reward) throws RemoteException {
        Parcel obtainParcel = g_();
        // ae's case 5 reads this back as a strong binder and wraps it in v unless it is local, and
        // a null reward arrives as a(null).
        cr.a(obtainParcel, reward);
        b(5, obtainParcel);
    }

    @Override
    public final void b() throws RemoteException {
        b(2, g_());
    }

    @Override
    public final void c() throws RemoteException {
        b(3, g_());
    }

    @Override
    public final void d() throws RemoteException {
        b(4, g_());
    }

    @Override
    public final void e() throws RemoteException {
        // e takes 6 and f takes 8 because 5 and 7 belong to the calls with arguments, and ae
        // dispatches 6 to e and 8 to f.
        b(6, g_());
    }

    @Override
    public final void f() throws RemoteException {
        b(8, g_());
    }
}
