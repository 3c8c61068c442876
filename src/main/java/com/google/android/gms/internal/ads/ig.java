/*
 * Receiving stub for if_. a() turns a binder into an if_, using the local object when one exists
 * and otherwise wrapping the binder in ih. The handler decodes code 1 into a call to a(hv,
 * String).
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ig
  extends cq
  implements if_
{
  public ig()
  {
    super("com.google.android.gms.ads.internal.formats.client.IOnCustomClickListener");
  }
  
  public static if_ a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnCustomClickListener");
    if ((iface instanceof if_)) {
      return (if_)iface;
    }
    return new ih(binder);
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      // The ad binder is read before the string, which is the order ih writes them in. A null
      // binder gives a null ad, and any other non-local binder gets an hx proxy.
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
      a(ad, data.readString());
      reply.writeNoException();
      return true;
    }
    // Any code other than 1 is reported as not handled.
    return false;
  }
}
