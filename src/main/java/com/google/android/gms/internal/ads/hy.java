/*
 * Wraps an hv ad for the formats.f API and keeps at most one wrapper per ad binder in a weak-keyed
 * cache. Building a wrapper asks the ad for a Context, creates a MediaView on it and offers the
 * view through hv.a(IObjectWrapper). The view is kept only if that call returns true.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.WeakHashMap;

@t
public final class hy
  implements com.google.android.gms.ads.formats.f
{
  // One wrapper per ad binder
  private static WeakHashMap<IBinder, hy> a = new WeakHashMap<>();
  private final hv b_3;
  private final com.google.android.gms.ads.i d = new com.google.android.gms.ads.i();
  /**
   * Null when no Context was available, the offer failed or the ad declined the view.
   */
  private final MediaView c;
  
  private hy(hv ad)
  {
    this.b_3 = ad;
    MediaView view = null;
    Context context;
    try
    {
      // NullPointerException is caught along with RemoteException; both leave the context null, so
      // no MediaView is created.
      context = (Context)ObjectWrapper.unwrap(ad.f());
    }
    catch (NullPointerException | RemoteException ex)
    {
      ba.b("", ex);
      context = null;
    }
    if (context != null)
    {
      MediaView mediaView = new MediaView(context);
      try
      {
        if (this.b_3.a(ObjectWrapper.wrap(mediaView))) {
          view = mediaView;
        }
      }
      catch (RemoteException ex)
      {
        ba.b("", ex);
      }
    }
    this.c = view;
  }
  
  public static hy a(hv ad)
  {
    // Locking the shared map makes lookup and insert one step, so two threads never build two
    // wrappers for the same binder.
    synchronized (a)
    {
      hy cached = a.get(ad.asBinder());
      if (cached != null) {
        return cached;
      }
      hy created = new hy(ad);
      a.put(ad.asBinder(), created);
      return created;
    }
  }
  
  @Override
  public final String a()
  {
    try
    {
      // Forwarded on each call, not cached.
      return this.b_3.b();
    }
    catch (RemoteException ex)
    {
      ba.b("", ex);
      return null;
    }
  }
  
  public final hv b()
  {
    return this.b_3;
  }
}
