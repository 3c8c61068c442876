/*
 * Callback that carries an hv ad and a String across a binder; ig receives it and ih sends it.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

// Binder interface IOnCustomClickListener
public abstract interface if_
  extends IInterface
{
  public abstract void a(hv ad, String value)
    throws RemoteException;
}
