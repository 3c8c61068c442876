/*
 * Sending proxy for if_. It passes the ad to cr.a, then writes the string and sends both under
 * code 1. This is the order ig reads them in.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ih
  extends cp
  implements if_
{
  ih(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.formats.client.IOnCustomClickListener");
  }
  
  @Override
  public final void a(hv ad, String value)
    throws RemoteException
  {
    Parcel data = g_();
    cr.a(data, ad);
    data.writeString(value);
    b(1, data);
  }
}
