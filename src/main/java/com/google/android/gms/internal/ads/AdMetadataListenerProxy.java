/*
 * Proxy that turns onAdMetadataChanged into transaction code 1, carrying only the interface token.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.RemoteException;

public final class AdMetadataListenerProxy extends BaseProxy implements AdMetadataListener {
    AdMetadataListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }

    @Override
    public final void onAdMetadataChanged() throws RemoteException {
        // Code 1 is the single code that AdMetadataListenerStub accepts.
        transactAndReadExceptionReturnVoid(1, obtainAndWriteInterfaceToken());
    }
}
