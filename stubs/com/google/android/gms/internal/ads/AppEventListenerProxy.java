// Stand-in for the ad client's proxy of a remote app event listener (outside code that can't be had here); code 1 as AppEventListenerStub reads it.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;

public final class AppEventListenerProxy extends BaseProxy implements AppEventListener {

    AppEventListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAppEventListener");
    }

    @Override
    public void onAppEvent(String name, String info) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeString(name);
        data.writeString(info);
        transactAndReadExceptionReturnVoid(1, data);
    }
}
