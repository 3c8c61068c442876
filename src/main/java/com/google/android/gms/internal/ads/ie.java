/*
 * Proxy side of the content ad loaded listener: a(hs) parcels the ad and sends transaction 1,
 * which id reads back into an hs.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ie
  extends cp
  implements ic
{
  /**
   * id.a(IBinder) builds one of these when the binder has no local ic.
   */
  ie(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
  }
  
  @Override
  public final void a(hs ad)
    throws RemoteException
  {
    // Code 1 must match the single case in id.a.
    Parcel data = g_();
    cr.a(data, ad);
    b(1, data);
  }
}
