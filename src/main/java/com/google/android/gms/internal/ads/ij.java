/*
 * Receiving stub for ii. a() turns a binder into an ii, using the local object when one exists and
 * otherwise wrapping the binder in ik. The handler decodes code 1 into a call to a(hv).
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ij
  extends cq
  implements ii
{
  public ij()
  {
    super("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
  }
  
  public static ii a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
    if ((iface instanceof ii)) {
      return (ii)iface;
    }
    return new ik(binder);
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      // The ad binder becomes the local hv when it is in this process, or an hx proxy otherwise. A
      // null binder is passed on as a null ad.
      IBinder binder = data.readStrongBinder();
      hv ad;
      if (binder == null)
      {
        ad = null;
      }
      else
      {
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
        ad = iface instanceof hv ? (hv)iface : new hx(binder);
      }
      a(ad);
      reply.writeNoException();
      return true;
    }
    // Any code other than 1 is reported as not handled.
    return false;
  }
}
