package com.google.android.gms.internal.auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {

    private final IBinder remote;
    private final String interfaceDescriptor;

    protected BaseProxy(IBinder binder, String descriptor) {
      remote = binder;
      interfaceDescriptor=descriptor;
    }

    /**
     * The interface token goes first so the receiving stub's enforceInterface can check the
     * descriptor.
     */
    protected final Parcel createRequestParcel() {
      Parcel parcel=Parcel.obtain();
      parcel.writeInterfaceToken(interfaceDescriptor);
      return parcel;
    }

    /**
     * The request is always recycled; on success the caller owns the reply and must recycle it. On
     * a RuntimeException the reply is recycled before rethrowing.
     */
    protected final Parcel transactParcel(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, parcel, reply, 0);
            reply.readException();
        }catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return reply;
    }

    @Override
    public IBinder asBinder() {
      return remote;
    }
    
    /**
     * Both parcels are always recycled; any throwable, even a checked RemoteException, leaves
     * unchecked through rethrow.
     */
    protected final void transactVoid(int code, Parcel parcel) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, parcel, reply, 0);
                reply.readException();
            } finally {
                parcel.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
   }
}
