/*
 * Callback that carries an ed object and an IObjectWrapper across a binder; im receives them and
 * in sends them.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

// Binder interface IOnPublisherAdViewLoadedListener
public abstract interface il
  extends IInterface
{
  public abstract void a(ed ad, IObjectWrapper wrapper)
    throws RemoteException;
}
