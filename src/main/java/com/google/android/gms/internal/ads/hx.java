/*
 * Sending proxy for hv. Each method takes a request Parcel from g_(), writes its arguments and
 * sends it under a fixed code that hw switches on. Calls that return a value go through a(), then
 * read the reply Parcel and recycle it. Void calls go through b(), and no reply is read here. The
 * codes must stay in step with hw's handler, or calls reach the wrong method.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public final class hx
  extends cp
  implements hv
{
  /**
   * Package-private; built by hw.a, ig and ij when the binder is not local.
   */
  hx(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
  }
  
  @Override
  public final boolean a(IObjectWrapper wrapper)
    throws RemoteException
  {
    Parcel data = g_();
    cr.a(data, wrapper);
    // Code 10; the reply holds the boolean that hw hands to cr.a.
    Parcel reply = a(10, data);
    boolean result = cr.a(reply);
    // The value is read before recycling, because a recycled Parcel may already be reused.
    reply.recycle();
    return result;
  }
  
  @Override
  public final void e()
    throws RemoteException
  {
    // Code 8, with no arguments and no result.
    b(8, g_());
  }
  
  @Override
  public final List<String> a()
    throws RemoteException
  {
    Parcel reply = a(3, g_());
    // Code 3; if a null list was written, createStringArrayList gives null.
    ArrayList<String> list = reply.createStringArrayList();
    reply.recycle();
    return list;
  }
  
  @Override
  public final IObjectWrapper f()
    throws RemoteException
  {
    Parcel reply = a(9, g_());
    IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return wrapper;
  }
  
  @Override
  public final String b()
    throws RemoteException
  {
    Parcel reply = a(4, g_());
    String result = reply.readString();
    reply.recycle();
    return result;
  }
  
  @Override
  public final IObjectWrapper g()
    throws RemoteException
  {
    Parcel reply = a(11, g_());
    IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return wrapper;
  }
  
  @Override
  public final hb b(String value)
    throws RemoteException
  {
    Parcel data = g_();
    data.writeString(value);
    Parcel reply = a(2, data);
    // Same choice as in hu: a local hb is used directly, any other binder gets an hd proxy, and a
    // null binder gives a null image.
    IBinder binder = reply.readStrongBinder();
    hb image;
    if (binder == null)
    {
      image = null;
    }
    else
    {
      IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
      image = iface instanceof hb ? (hb)iface : new hd(binder);
    }
    reply.recycle();
    return image;
  }
  
  @Override
  public final String a(String value)
    throws RemoteException
  {
    Parcel data = g_();
    data.writeString(value);
    Parcel reply = a(1, data);
    String result = reply.readString();
    reply.recycle();
    return result;
  }
  
  @Override
  public final ez d()
    throws RemoteException
  {
    Parcel reply = a(7, g_());
    // Code 7; the reply binder is handed to fa.a to get the ez result.
    ez result = fa.a(reply.readStrongBinder());
    reply.recycle();
    return result;
  }
  
  @Override
  public final void c(String value)
    throws RemoteException
  {
    Parcel data = g_();
    data.writeString(value);
    // Code 5, sent through b(), so no value comes back.
    b(5, data);
  }
  
  @Override
  public final void c()
    throws RemoteException
  {
    // Code 6, with no arguments.
    b(6, g_());
  }
}
