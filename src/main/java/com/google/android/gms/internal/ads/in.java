/*
 * Sending proxy for il. It passes the ed and then the wrapper to cr.a and sends them under code 1,
 * the order im reads them back in.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class in
  extends cp
  implements il
{
  in(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
  }
  
  @Override
  public final void a(ed ad, IObjectWrapper wrapper)
    throws RemoteException
  {
    Parcel data = g_();
    cr.a(data, ad);
    cr.a(data, wrapper);
    b(1, data);
  }
}
