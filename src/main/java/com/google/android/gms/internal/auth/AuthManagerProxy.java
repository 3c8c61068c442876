/*
 * Client-side Binder proxy for the auth manager service. getAccountBundle packs an account, a name
 * string and a bundle into a request parcel, sends it as transaction 5, and reads a Bundle back
 * from the reply. BaseProxy supplies the request parcel and the transaction.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AuthManagerProxy extends BaseProxy implements IAuthManagerService{
    /**
     * The remote stub must recognise this transaction code for getAccountBundle, so changing it
     * breaks the call.
     */
    final public static int CODE_GET_ACCOUNT_BUNDLE = 5;

    AuthManagerProxy(IBinder binder) {
        // This is the same descriptor string that AuthManagerStub attaches, and the two must stay
        // identical.
        super(binder,"com.google.android.auth.IAuthManagerService");
      }
    @Override
    public final Bundle getAccountBundle(Account account, String accountName, Bundle bundle) throws RemoteException {
        Parcel request=createRequestParcel();
        // A Parcel is read back in the order it was written, so the order account, name, bundle
        // must match the order the receiver reads them.
        q.a(request,account);
        request.writeString(accountName);
        q.a(request,bundle);
        Parcel reply = transactParcel(CODE_GET_ACCOUNT_BUNDLE, request);
        Bundle responseBundle = q.a(reply,Bundle.CREATOR);
        // The Bundle has already been read out, so the reply parcel can go back to the pool here.
        reply.recycle();
        return responseBundle;
    }
}
