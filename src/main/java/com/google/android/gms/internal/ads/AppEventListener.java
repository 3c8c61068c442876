/*
 * Remote callback that delivers an app event carried as two strings.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface AppEventListener extends IInterface {
    void onAppEvent(String str, String str2) throws RemoteException;
}
