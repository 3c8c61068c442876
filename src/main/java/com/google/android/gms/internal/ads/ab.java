package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Factory for creating remote rewarded video ads.
 */
public interface ab extends IInterface {
    /**
     * Creates a rewarded video ad and returns its binder.
     */
    IBinder a(IObjectWrapper context, jc adIdentifier, int clientVersion) throws RemoteException;
}
