/*
 * Receiving stub for ic. a() turns a binder into an ic, using the local object when one exists and
 * otherwise wrapping the binder in ie. The handler decodes code 1 into a call to a(hs).
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class id
  extends cq
  implements ic
{
  public id()
  {
    super("com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
  }
  
  public static ic a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
    if ((iface instanceof ic)) {
      return (ic)iface;
    }
    return new ie(binder);
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      // The ad binder becomes the local hs when it is in this process, or an ht proxy otherwise. A
      // null binder is passed on as a null ad.
      IBinder binder = data.readStrongBinder();
      hs ad;
      if (binder == null)
      {
        ad = null;
      }
      else
      {
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeContentAd");
        ad = iface instanceof hs ? (hs)iface : new ht(binder);
      }
      a(ad);
      reply.writeNoException();
      return true;
    }
    // Any code other than 1 is reported as not handled.
    return false;
  }
}
