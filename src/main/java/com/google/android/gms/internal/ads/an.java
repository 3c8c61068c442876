/*
 * Encodes each mediated rewarded video event as a binder transaction that am's switch decodes. All
 * twelve methods follow the same steps: take a fresh parcel from g_, write the wrapped controller
 * or the bundle through cr.a, add an int or a reward item where the call has one, and send it with
 * b. Each uses a code from 1 to 12, and each code is used exactly once. No method reads a reply.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Proxy for IMediationRewardedVideoAdListener. Each method writes the controller first, then any
 * extra argument, under the code that am dispatches on.
 */
public final class an extends cp implements al {
    an(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.mediation.client.IMediationRewardedVideoAdListener");
    }

    @Override
    public final void a(Bundle bundle) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, bundle);
        // Code 12 carries only the bundle.
        b(12, obtainParcel);
    }

    @Override
    public final void a(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        // am's case 1 reads this argument back with readStrongBinder and then converts it through
        // IObjectWrapper.Stub.asInterface.
        cr.a(obtainParcel, wrappedMediationAdController);
        b(1, obtainParcel);
    }

    @Override
    public final void a(IObjectWrapper wrappedMediationAdController, int errorCode) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        // The int has to be written after the controller, because am reads the binder first and
        // then calls readInt. Reversing these two writes would misread both values.
        obtainParcel.writeInt(errorCode);
        // Codes 2 and 9 have the same payload, so only the code distinguishes a from b.
        b(2, obtainParcel);
    }

    @Override
    public final void a(IObjectWrapper wrappedMediationAdController, zzaig rewardItem) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        // The reward item follows the controller, matching the reading order in case 7 of am.
        cr.a(obtainParcel, rewardItem);
        b(7, obtainParcel);
    }

    @Override
    public final void b(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        b(3, obtainParcel);
    }

    @Override
    public final void b(IObjectWrapper wrappedMediationAdController, int errorCode) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        obtainParcel.writeInt(errorCode);
        // Code 9 reaches b(IObjectWrapper, int) in am, not a(IObjectWrapper, int). For example, an
        // error code 3 sent here arrives at b with 3 as its second argument.
        b(9, obtainParcel);
    }

    @Override
    public final void c(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        b(4, obtainParcel);
    }

    @Override
    public final void d(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        b(5, obtainParcel);
    }

    @Override
    public final void e(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        b(6, obtainParcel);
    }

    @Override
    public final void f(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        b(8, obtainParcel);
    }

    @Override
    public final void g(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        b(10, obtainParcel);
    }

    @Override
    public final void h(IObjectWrapper wrappedMediationAdController) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, wrappedMediationAdController);
        // g and h map to 10 and 11 in am's switch. Changing either code without editing that
        // switch sends the event to a different callback, or to the default case, which returns
        // false.
        b(11, obtainParcel);
    }
}
