/*
 * Proxy side of the unified native ad loaded listener: a(ir) parcels the ad and sends it as
 * transaction 1 to ip.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class iq
  extends cp
  implements io_2
{
  /**
   * ip.a(IBinder) creates one of these when the binder has no local io_2.
   */
  iq(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
  }
  
  @Override
  public final void a(ir ad)
    throws RemoteException
  {
    // Code 1 must match the single case in ip.a.
    Parcel data = g_();
    cr.a(data, ad);
    b(1, data);
  }
}
