/*
 * Receiving stub for hz. a() turns a binder into an hz, using the local object when one exists and
 * otherwise wrapping the binder in ib. The handler decodes code 1 into a call to a(hp).
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ia
  extends cq
  implements hz
{
  public ia()
  {
    super("com.google.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
  }
  
  public static hz a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
    if ((iface instanceof hz)) {
      return (hz)iface;
    }
    return new ib(binder);
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      // The ad binder becomes the local hp when it is in this process, or an hq proxy otherwise. A
      // null binder is passed on as a null ad.
      IBinder binder = data.readStrongBinder();
      hp ad;
      if (binder == null)
      {
        ad = null;
      }
      else
      {
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAppInstallAd");
        ad = iface instanceof hp ? (hp)iface : new hq(binder);
      }
      a(ad);
      reply.writeNoException();
      return true;
    }
    // Any code other than 1 is reported as not handled.
    return false;
  }
}
