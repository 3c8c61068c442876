/*
 * Callback that carries a single ir ad across a binder; ip is its receiving stub.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

// Binder interface IOnUnifiedNativeAdLoadedListener
public abstract interface io_2
  extends IInterface
{
  public abstract void a(ir ad)
    throws RemoteException;
}
