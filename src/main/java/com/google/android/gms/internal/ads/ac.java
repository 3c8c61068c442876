/*
 * Client-side binder proxy for the rewarded video ad creator: a() writes the wrapped context, the
 * ad identifier and a fixed int, sends code 1 and returns the binder read from the reply, which ah
 * then wraps as a y.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class ac extends cp implements ab {
    ac(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdCreator");
    }

    @Override
    public final IBinder a(IObjectWrapper context, jc adIdentifier, int clientVersion) throws RemoteException {
        Parcel obtainParcel = g_();
        cr.a(obtainParcel, context);
        cr.a(obtainParcel, adIdentifier);
        obtainParcel.writeInt(12451000);
        Parcel transactAndRead = a(1, obtainParcel);
        IBinder readStrongBinder = transactAndRead.readStrongBinder();
        transactAndRead.recycle();
        return readStrongBinder;
    }
}
