/*
 * Receiving stub for io_2. a() turns a binder into an io_2, using the local object when one exists
 * and otherwise wrapping the binder in iq. The handler decodes code 1 into a call to a(ir).
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ip
  extends cq
  implements io_2
{
  public ip()
  {
    super("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
  }
  
  public static io_2 a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
    if ((iface instanceof io_2)) {
      return (io_2)iface;
    }
    return new iq(binder);
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      // The ad binder becomes the local ir when it is in this process, or an is proxy otherwise. A
      // null binder is passed on as a null ad.
      IBinder binder = data.readStrongBinder();
      ir ad;
      if (binder == null)
      {
        ad = null;
      }
      else
      {
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
        ad = iface instanceof ir ? (ir)iface : new is(binder);
      }
      a(ad);
      reply.writeNoException();
      return true;
    }
    // Any code other than 1 is reported as not handled.
    return false;
  }
}
