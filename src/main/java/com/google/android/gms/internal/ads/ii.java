/*
 * Callback that carries a single hv ad across a binder; ij is its receiving stub.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

// Binder interface IOnCustomTemplateAdLoadedListener
public abstract interface ii
  extends IInterface
{
  public abstract void a(hv ad)
    throws RemoteException;
}
