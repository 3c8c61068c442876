/*
 * Client-side proxy that packs the arguments of createAdManager into a parcel for
 * IAdManagerCreator. It returns the binder from the reply unchanged. The write order is part of
 * the wire format the remote side reads, so fields cannot be reordered or dropped.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class AdManagerCreatorProxy extends BaseProxy implements AdManagerCreator {
    AdManagerCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdManagerCreator");
    }

    @Override
    public final IBinder createAdManager(IObjectWrapper iObjectWrapper, AdSizeParcel adSizeParcel, String str, AdIdentifier adIdentifier, int i, int i2) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, iObjectWrapper);
        ParcelUtil.write(obtainAndWriteInterfaceToken, adSizeParcel);
        obtainAndWriteInterfaceToken.writeString(str);
        ParcelUtil.write(obtainAndWriteInterfaceToken, adIdentifier);
        // A fixed client version code is sent in place of the caller's value.
        obtainAndWriteInterfaceToken.writeInt(12451000);
        // The second int is passed through unchanged, unlike the first.
        obtainAndWriteInterfaceToken.writeInt(i2);
        // Transaction code 2 on this interface.
        Parcel transactAndReadException = transactAndReadException(2, obtainAndWriteInterfaceToken);
        IBinder readStrongBinder = transactAndReadException.readStrongBinder();
        // The binder, which may be null, is read before the reply parcel is recycled.
        transactAndReadException.recycle();
        return readStrongBinder;
    }
}
