/*
 * Receiving side of the rewarded video ad listener binder: subclasses such as ai implement the
 * callbacks, and the dispatcher below turns incoming transaction codes into those calls. The
 * static a(IBinder) gives callers a listener for a binder, using the local object when it lives in
 * the same process and an af proxy otherwise.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ae extends cq implements ad {
    public ae() {
        super("com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdListener");
    }

    public static ad a(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdListener");
        if (queryLocalInterface instanceof ad) {
            return (ad) queryLocalInterface;
        }
        return new af(iBinder);
    }

    @Override
    protected final boolean a(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        u rewardItemBinder = null;
        switch (i) {
            case 1:
                a();
                break;
            case 2:
                b();
                break;
            case 3:
                c();
                break;
            case 4:
                d();
                break;
            case 5:
                IBinder readStrongBinder = parcel.readStrongBinder();
                // A null binder passes null to a(u); ai still wraps it in ag, whose getters then
                // return 0 and null.
                if (readStrongBinder != null) {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.reward.client.IRewardItem");
                    rewardItemBinder = queryLocalInterface instanceof u ? (u) queryLocalInterface : new v(readStrongBinder);
                }
                a(rewardItemBinder);
                break;
            case 6:
                e();
                break;
            case 7:
                a(parcel.readInt());
                break;
            case 8:
                f();
                break;
            // Unknown codes return false without writing a reply, so binder treats the transaction
            // as unhandled.
            default:
                return false;
        }
        parcel2.writeNoException();
        return true;
    }
}
