/*
 * Declares a remote call that takes a wrapped object and returns a binder created from it.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ContextBinderCreator extends IInterface {
    IBinder create(IObjectWrapper iObjectWrapper) throws RemoteException;
}
