/*
 * Binder interface with a single call, getAccount, sent as transaction code 2. Stub.asInterface
 * returns the local implementation when the binder lives in this process, and otherwise wraps it
 * in a Proxy. The Proxy sends an empty request and reads an Account from the reply. On the
 * receiving side, dispatchTransaction answers code 2 by calling getAccount and writing the result.
 * Both ends must use the same descriptor string and code.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.BaseProxy;
import com.google.android.gms.internal.auth.BaseStub;
import com.google.android.gms.internal.binder.ParcelHelper;

public interface IAccountAccessor extends IInterface {
    Account getAccount() throws RemoteException;

    public static abstract class Stub extends BaseStub implements IAccountAccessor {

        public static class Proxy extends BaseProxy implements IAccountAccessor {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IAccountAccessor");
            }

            @Override
            public Account getAccount() throws RemoteException {
                // The Account is read before the reply Parcel is recycled, since it cannot be read
                // afterwards.
                Parcel reply = transactForReply(2, obtainData());
                Account account = ParcelHelper.createFromParcel(reply, Account.CREATOR);
                reply.recycle();
                return account;
            }
        }

        protected Stub() {
            super("com.google.android.gms.common.internal.IAccountAccessor");
        }

        /**
         * A null binder gives null. A local object that is not an IAccountAccessor is still
         * wrapped in a Proxy.
         */
        public static IAccountAccessor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (queryLocalInterface instanceof IAccountAccessor) {
                return (IAccountAccessor) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any code other than 2 returns false and writes nothing to the reply, reporting the
            // code as not handled here.
            if (code != 2) {
                return false;
            }
            Account account = getAccount();
            reply.writeNoException();
            ParcelHelper.writeReturnValue(reply, account);
            return true;
        }
    }
}
