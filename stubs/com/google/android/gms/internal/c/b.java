// Stand-in for the mobile-services client's binder stub base under its short name (outside code that can't be had here): internal.auth.BaseStub whose dispatch hook is a.
package com.google.android.gms.internal.c;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.auth.BaseStub;

public class b extends BaseStub {

    protected b(String descriptor) {
        super(descriptor);
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return a(code, data, reply, flags);
    }

    /**
     * Handles one transaction; false leaves the code unhandled.
     */
    protected boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
