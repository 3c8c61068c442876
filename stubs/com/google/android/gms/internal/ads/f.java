// Stand-in for the ad client's proxy of a remote ad overlay creator (outside code that can't be had here): code 1 creates.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class f extends cp implements e {

    f(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
    }

    @Override
    public IBinder a(IObjectWrapper activity) throws RemoteException {
        Parcel data = g_();
        cr.a(data, activity);
        Parcel reply = a(1, data);
        IBinder overlay = reply.readStrongBinder();
        reply.recycle();
        return overlay;
    }
}
