/*
 * Callback that carries a single hs ad across a binder; id is its receiving stub.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

// Binder interface IOnContentAdLoadedListener
public abstract interface ic
  extends IInterface
{
  public abstract void a(hs ad)
    throws RemoteException;
}
