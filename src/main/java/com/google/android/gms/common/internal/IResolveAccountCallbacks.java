/*
 * Binder callback interface with a single notification, onAccountResolved, sent as transaction
 * code 2 with a ResolveAccountResponse Parcelable. The Proxy writes the response and sends it.
 * Stub.dispatchTransaction rebuilds it with its CREATOR and calls the local implementation.
 * asInterface returns the in-process object when the binder is local, otherwise a Proxy.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.BaseProxy;
import com.google.android.gms.internal.auth.BaseStub;
import com.google.android.gms.internal.binder.ParcelHelper;

public interface IResolveAccountCallbacks extends IInterface {
    void onAccountResolved(ResolveAccountResponse resolveAccountResponse) throws RemoteException;

    public static abstract class Stub extends BaseStub implements IResolveAccountCallbacks {

        public static class Proxy extends BaseProxy implements IResolveAccountCallbacks {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IResolveAccountCallbacks");
            }

            @Override
            public void onAccountResolved(ResolveAccountResponse resolveAccountResponse) throws RemoteException {
                Parcel data = obtainData();
                // Written with ParcelHelper.writeParcelable so that ParcelHelper.createFromParcel
                // in dispatchTransaction can read it back in the same format.
                ParcelHelper.writeParcelable(data, resolveAccountResponse);
                transactVoid(2, data);
            }
        }

        protected Stub() {
            super("com.google.android.gms.common.internal.IResolveAccountCallbacks");
        }

        /**
         * A null binder gives null, so callers must handle a missing callback.
         */
        public static IResolveAccountCallbacks asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IResolveAccountCallbacks");
            if (queryLocalInterface instanceof IResolveAccountCallbacks) {
                return (IResolveAccountCallbacks) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only code 2 is handled. Other codes return false and leave the reply untouched.
            if (code != 2) {
                return false;
            }
            onAccountResolved(ParcelHelper.createFromParcel(data, ResolveAccountResponse.CREATOR));
            reply.writeNoException();
            return true;
        }
    }
}
