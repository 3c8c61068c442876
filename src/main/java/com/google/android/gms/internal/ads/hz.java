/*
 * Callback that carries a single hp ad across a binder; ia is its receiving stub.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

// Binder interface IOnAppInstallAdLoadedListener
public abstract interface hz
  extends IInterface
{
  public abstract void a(hp ad)
    throws RemoteException;
}
