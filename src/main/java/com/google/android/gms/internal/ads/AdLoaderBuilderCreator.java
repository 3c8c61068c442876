/*
 * Declares one remote call that takes a wrapped object, a string, an ad identifier and an int, and
 * returns the new builder's binder.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdLoaderBuilderCreator extends IInterface {
    IBinder createAdLoaderBuilder(IObjectWrapper iObjectWrapper, String str, AdIdentifier adIdentifier, int i) throws RemoteException;
}
