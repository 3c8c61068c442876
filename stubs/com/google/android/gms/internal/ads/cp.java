// Stand-in for the ad client's binder proxy base under its short name (outside code that can't be had here): internal.auth.BaseProxy under the names its callers use.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.auth.BaseProxy;

public class cp extends BaseProxy {

    protected cp(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }

    protected final Parcel g_() {
        return createRequestParcel();
    }

    protected final Parcel a(int code, Parcel data) throws RemoteException {
        return transactParcel(code, data);
    }

    protected final void b(int code, Parcel data) {
        transactVoid(code, data);
    }
}
