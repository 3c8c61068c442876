// Stand-in for the mobile-services client's binder proxy base under its short name (outside code that can't be had here): internal.auth.BaseProxy plus one-way calls.
package com.google.android.gms.internal.c;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.auth.BaseProxy;

public class a_2 extends BaseProxy {

    protected a_2(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }

    protected final Parcel d() {
        return createRequestParcel();
    }

    protected final Parcel a(int code, Parcel data) throws RemoteException {
        return transactParcel(code, data);
    }

    protected final void b(int code, Parcel data) {
        transactVoid(code, data);
    }

    /**
     * One-way call: no reply is waited for. The request is always recycled; a failure leaves
     * unchecked, as in transactVoid.
     */
    protected final void c(int code, Parcel data) {
        try {
            asBinder().transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw a_2.<RuntimeException>rethrow(e);
        } finally {
            data.recycle();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
