/*
 * Declares one remote call that builds an ad manager from a wrapped object, a size parcel, a
 * string, an identifier and two ints, and returns its binder.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdManagerCreator extends IInterface {
    IBinder createAdManager(IObjectWrapper iObjectWrapper, AdSizeParcel adSizeParcel, String str, AdIdentifier adIdentifier, int i, int i2) throws RemoteException;
}
