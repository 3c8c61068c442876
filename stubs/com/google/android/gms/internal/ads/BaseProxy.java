// Stand-in for the ad client's binder proxy base (outside code that can't be had here): internal.auth.BaseProxy under the names its callers use.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy extends com.google.android.gms.internal.auth.BaseProxy {

    protected BaseProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }

    protected final Parcel obtainAndWriteInterfaceToken() {
        return createRequestParcel();
    }

    protected final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
        return transactParcel(code, data);
    }

    protected final void transactAndReadExceptionReturnVoid(int code, Parcel data) {
        transactVoid(code, data);
    }
}
