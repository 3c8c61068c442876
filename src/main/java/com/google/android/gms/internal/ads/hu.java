/*
 * Adapts a remote hs ad to the formats.e API. The constructor reads the image list, the logo image
 * and the hs.j() result once and caches them. The text getters call hs again on every call. Each
 * remote call catches RemoteException, passes it to ba.b and returns null instead of throwing. h()
 * refreshes the shared video controller each time it is read.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;
import java.util.List;

@t
public final class hu
  extends com.google.android.gms.ads.formats.e
{
  /**
   * The same controller instance is returned by every h() call and updated in place.
   */
  private final com.google.android.gms.ads.i d = new com.google.android.gms.ads.i();
  /**
   * Filled only in the constructor; c() returns this list itself, not a copy.
   */
  private final List<com.google.android.gms.ads.formats.a_2.b> b = new ArrayList<>();
  private final hs a;
  private final he c;
  /**
   * Null when hs.j() returns null or throws.
   */
  private final com.google.android.gms.ads.formats.a_2.a_3 e;
  
  public hu(hs nativeAd)
  {
    this.a = nativeAd;
    ha adChoices = null;
    try
    {
      // A RemoteException part way through stops the loop, but images added before it stay in the
      // list.
      List images = this.a.c();
      if (images != null)
      {
        // Each entry is expected to be the binder of an INativeAdImage
        for (Object item : images)
        {
          hb image;
          if (item instanceof IBinder)
          {
            IBinder binder = (IBinder)item;
            if (binder != null)
            {
              // A local hb is used directly; any other binder is wrapped in an hd proxy.
              IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
              if (iface instanceof hb) {
                image = (hb)iface;
              } else {
                image = new hd(binder);
              }
            }
            else
            {
              image = null;
            }
          }
          else
          {
            image = null;
          }
          // Entries that are not binders are skipped, so the list can be shorter than the remote
          // one: three entries, one of them a String, give two images.
          if (image != null) {
            this.b.add(new he(image));
          }
        }
      }
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
    }
    he logo;
    try
    {
      hb image = this.a.e();
      if (image != null) {
        logo = new he(image);
      } else {
        logo = null;
      }
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      logo = null;
    }
    this.c = logo;
    try
    {
      if (this.a.j() != null) {
        adChoices = new ha(this.a.j());
      }
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
    }
    this.e = adChoices;
  }
  
  private final IObjectWrapper j()
  {
    try
    {
      // Reaches the base class through a(); null when the call fails.
      return this.a.a();
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      return null;
    }
  }
  
  @Override
  protected final Object a()
  {
    return j();
  }
  
  @Override
  public final CharSequence b()
  {
    try
    {
      return this.a.b();
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      return null;
    }
  }
  
  @Override
  public final List<com.google.android.gms.ads.formats.a_2.b> c()
  {
    return this.b;
  }
  
  @Override
  public final CharSequence d()
  {
    try
    {
      return this.a.d();
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      return null;
    }
  }
  
  @Override
  public final com.google.android.gms.ads.formats.a_2.b e()
  {
    return this.c;
  }
  
  @Override
  public final CharSequence f()
  {
    try
    {
      return this.a.f();
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      return null;
    }
  }
  
  @Override
  public final CharSequence g()
  {
    try
    {
      return this.a.g();
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      return null;
    }
  }
  
  @Override
  public final com.google.android.gms.ads.i h()
  {
    try
    {
      // A null result leaves the controller as it was last set, so h() never returns null.
      if (this.a.i() != null) {
        this.d.a(this.a.i());
      }
    }
    catch (RemoteException ex)
    {
      ba.b("Exception occurred while getting video controller", ex);
    }
    return this.d;
  }
  
  @Override
  public final void i()
  {
    try
    {
      // A failure is only passed to ba.b, so the caller gets no sign that the call failed.
      this.a.h();
      return;
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      return;
    }
  }
}
