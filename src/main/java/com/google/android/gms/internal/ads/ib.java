/*
 * Proxy side of the app install ad loaded listener: a(hp) writes the ad into a parcel and sends it
 * as transaction 1 to an ia stub.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ib
  extends cp
  implements hz
{
  ib(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
  }
  
  @Override
  public final void a(hp ad)
    throws RemoteException
  {
    // Code 1 must match the single case in ia.a.
    Parcel data = g_();
    cr.a(data, ad);
    // Goes through b rather than a, so no reply is read back.
    b(1, data);
  }
}
