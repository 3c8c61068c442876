/*
 * Receiving stub for il. a() returns the local il or wraps the binder in an in proxy. The handler
 * turns code 1 into a call to a(ed, IObjectWrapper).
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class im
  extends cq
  implements il
{
  public static il a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
    if ((iface instanceof il)) {
      return (il)iface;
    }
    return new in(binder);
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      // Two binders are read in turn: the first goes to ee.a and the second becomes the wrapper.
      // This matches the order in writes them.
      a(ee.a(data.readStrongBinder()), IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    }
    return false;
  }
  
  protected im()
  {
    super("com.google.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
  }
}
