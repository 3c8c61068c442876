// Stand-in for the ad client's proxy of a remote reward item (outside code that can't be had here): code 1 gives the type, 2 the amount.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class v extends cp implements u {

    v(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.reward.client.IRewardItem");
    }

    @Override
    public String a() throws RemoteException {
        Parcel reply = a(1, g_());
        String type = reply.readString();
        reply.recycle();
        return type;
    }

    @Override
    public int b() throws RemoteException {
        Parcel reply = a(2, g_());
        int amount = reply.readInt();
        reply.recycle();
        return amount;
    }
}
