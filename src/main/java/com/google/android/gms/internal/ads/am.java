/*
 * Receiving side of the mediated rewarded video listener binder: the dispatcher reads each call's
 * arguments in order and calls the matching al method, which a subclass implements. The static
 * a(IBinder) returns null for a null binder, the local al when it lives in the same process, and
 * an an proxy otherwise.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class am extends cq implements al {
    protected am() {
        super("com.google.android.gms.ads.internal.reward.mediation.client.IMediationRewardedVideoAdListener");
    }

    public static al a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.reward.mediation.client.IMediationRewardedVideoAdListener");
        if (queryLocalInterface instanceof al) {
            return (al) queryLocalInterface;
        }
        return new an(iBinder);
    }

    @Override
    protected final boolean a(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1:
                // Arguments must be read in the order they were written: the wrapper binder first,
                // then any int or zzaig.
                a(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 2:
                // Codes 2 and 9 both carry a wrapper plus an int but reach different methods, a
                // and b.
                a(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                break;
            case 3:
                b(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 4:
                c(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 5:
                d(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 6:
                e(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 7:
                a(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), cr.a(parcel, zzaig.CREATOR));
                break;
            case 8:
                f(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 9:
                b(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                break;
            case 10:
                g(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 11:
                h(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                break;
            case 12:
                // Code 12 is the only call with no controller; it carries just a Bundle.
                a(cr.a(parcel, Bundle.CREATOR));
                break;
            // Unknown codes return false and write no reply, leaving the transaction unhandled.
            default:
                return false;
        }
        // Handled calls write a no-exception header, so the caller does not raise a remote
        // exception.
        parcel2.writeNoException();
        return true;
    }
}
