/*
 * Binder interface with two calls: getWrapper (transaction 1) returns an IObjectWrapper sent as a
 * strong binder, and getSize (transaction 2) returns an int. The Proxy sends empty requests and
 * decodes each reply. Stub.dispatchTransaction runs the matching local method and writes the
 * result in the format the Proxy reads. asInterface chooses between the local object and a Proxy.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.binder.BaseProxy;
import com.google.android.gms.internal.auth.BaseStub;
import com.google.android.gms.internal.binder.ParcelHelper;

public interface ICertData extends IInterface {
    IObjectWrapper getWrapper() throws RemoteException;

    int getSize() throws RemoteException;

    public static abstract class Stub extends BaseStub implements ICertData {

        public static class Proxy extends BaseProxy implements ICertData {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.ICertData");
            }

            @Override
            public IObjectWrapper getWrapper() throws RemoteException {
                Parcel reply = transactForReply(1, obtainData());
                // The wrapper travels as a binder, so it is rebuilt through asInterface, which
                // returns a local object or a proxy as appropriate.
                IObjectWrapper result = IObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
                reply.recycle();
                return result;
            }

            @Override
            public int getSize() throws RemoteException {
                Parcel reply = transactForReply(2, obtainData());
                // The reply holds just the int written by dispatchTransaction for code 2.
                int readInt = reply.readInt();
                reply.recycle();
                return readInt;
            }
        }

        public Stub() {
            super("com.google.android.gms.common.internal.ICertData");
        }

        public static ICertData asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
            if (queryLocalInterface instanceof ICertData) {
                return (ICertData) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 returns the wrapper, code 2 returns the size, and any other code returns
            // false without writing a reply.
            if (code != 1) {
                if (code != 2) {
                    return false;
                }
                int size = getSize();
                reply.writeNoException();
                reply.writeInt(size);
            } else {
                IObjectWrapper wrapper = getWrapper();
                reply.writeNoException();
                // Written as a strong interface so the Proxy's readStrongBinder on code 1 can read
                // it back.
                ParcelHelper.writeStrongInterface(reply, wrapper);
            }
            return true;
        }
    }
}
