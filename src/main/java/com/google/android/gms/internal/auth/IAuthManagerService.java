/*
 * Binder interface for the auth manager with one call, which takes an account, a string and a
 * bundle and returns a Bundle.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAuthManagerService extends IInterface {
    public Bundle getAccountBundle(Account account, String scopes, Bundle bundle) throws RemoteException;
}
