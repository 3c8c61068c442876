/*
 * Proxy side of the custom template ad loaded listener: a(hv) puts the ad into a parcel and sends
 * it as transaction 1 to ij.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ik
  extends cp
  implements ii
{
  ik(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
  }
  
  @Override
  public final void a(hv ad)
    throws RemoteException
  {
    // Code 1 must match the single case in ij.a.
    Parcel data = g_();
    cr.a(data, ad);
    // Uses b, not a, so the call returns without reading a reply.
    b(1, data);
  }
}
