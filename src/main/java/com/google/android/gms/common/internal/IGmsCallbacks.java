/*
 * Binder callback interface with three notifications, each led by an int. onBinderBundle (code 1)
 * adds a binder and a Bundle, onBundle (code 2) adds a Bundle, and onBinderInfo (code 3) adds a
 * binder and a ConnectionInfo. The Proxy writes the arguments in a fixed order, and
 * Stub.dispatchTransaction reads them back in that same order before calling the local method. The
 * reply carries no data.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.BaseProxy;
import com.google.android.gms.internal.auth.BaseStub;
import com.google.android.gms.internal.binder.ParcelHelper;

public interface IGmsCallbacks extends IInterface {
    void onBinderBundle(int i, IBinder iBinder, Bundle bundle) throws RemoteException;

    void onBinderInfo(int i, IBinder iBinder, ConnectionInfo connectionInfo) throws RemoteException;

    void onBundle(int i, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends BaseStub implements IGmsCallbacks {

        public static class Proxy extends BaseProxy implements IGmsCallbacks {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IGmsCallbacks");
            }

            @Override
            public void onBinderBundle(int i, IBinder iBinder, Bundle bundle) throws RemoteException {
                Parcel data = obtainData();
                // Write order (int, binder, Bundle) must match the reads for code 1 in
                // dispatchTransaction. Any change on one side misreads every later field.
                data.writeInt(i);
                data.writeStrongBinder(iBinder);
                ParcelHelper.writeParcelable(data, bundle);
                transactVoid(1, data);
            }

            @Override
            public void onBundle(int i, Bundle bundle) throws RemoteException {
                Parcel data = obtainData();
                data.writeInt(i);
                // This carries no binder, unlike codes 1 and 3, so the receiver reads the Bundle
                // straight after the int.
                ParcelHelper.writeParcelable(data, bundle);
                transactVoid(2, data);
            }

            @Override
            public void onBinderInfo(int i, IBinder iBinder, ConnectionInfo connectionInfo) throws RemoteException {
                Parcel data = obtainData();
                data.writeInt(i);
                data.writeStrongBinder(iBinder);
                ParcelHelper.writeParcelable(data, connectionInfo);
                transactVoid(3, data);
            }
        }

        public Stub() {
            super("com.google.android.gms.common.internal.IGmsCallbacks");
        }

        public static IGmsCallbacks asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsCallbacks");
            if (queryLocalInterface instanceof IGmsCallbacks) {
                return (IGmsCallbacks) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each branch reads its arguments in the Proxy's write order. Codes outside 1 to 3
            // return false before anything is written to the reply.
            if (code == 1) {
                onBinderBundle(data.readInt(), data.readStrongBinder(), ParcelHelper.createFromParcel(data, Bundle.CREATOR));
            } else if (code == 2) {
                onBundle(data.readInt(), ParcelHelper.createFromParcel(data, Bundle.CREATOR));
            } else if (code != 3) {
                return false;
            } else {
                onBinderInfo(data.readInt(), data.readStrongBinder(), ParcelHelper.createFromParcel(data, ConnectionInfo.CREATOR));
            }
            // Every handled code writes only the no-exception header; the callbacks return
            // nothing.
            reply.writeNoException();
            return true;
        }
    }
}
