/*
 * Client-side proxy that packs the arguments of createAdLoaderBuilder into a Binder transaction on
 * the IAdLoaderBuilderCreator interface. It returns the raw binder from the reply unchanged. The
 * arguments are written in a fixed order that the remote side reads back, so reordering any write
 * breaks the call.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class AdLoaderBuilderCreatorProxy extends BaseProxy implements AdLoaderBuilderCreator {
    AdLoaderBuilderCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
    }

    @Override
    public final IBinder createAdLoaderBuilder(IObjectWrapper iObjectWrapper, String str, AdIdentifier adIdentifier, int i) throws RemoteException {
        // The request parcel begins with the interface token set in the constructor, and the
        // arguments follow it.
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, iObjectWrapper);
        obtainAndWriteInterfaceToken.writeString(str);
        ParcelUtil.write(obtainAndWriteInterfaceToken, adIdentifier);
        // A fixed client version code is sent in place of the caller's value.
        obtainAndWriteInterfaceToken.writeInt(12451000);
        // Sends the call as transaction code 1 on this interface.
        Parcel transactAndReadException = transactAndReadException(1, obtainAndWriteInterfaceToken);
        // The binder may be null, and it is read before the reply parcel is recycled.
        IBinder readStrongBinder = transactAndReadException.readStrongBinder();
        transactAndReadException.recycle();
        return readStrongBinder;
    }
}
