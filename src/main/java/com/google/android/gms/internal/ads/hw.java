/*
 * Receiving side of hv. a() turns a binder into an hv: it returns the local object when
 * queryLocalInterface finds one and otherwise builds an hx proxy. The transaction handler maps
 * codes 1 to 11 onto the hv methods and reads arguments from data in the order hx writes them.
 * Every handled call writes the no-exception header before its result.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public abstract class hw
  extends cq
  implements hv
{
  public static hv a(IBinder binder)
  {
    // A null binder gives null rather than a proxy.
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
    if ((iface instanceof hv)) {
      return (hv)iface;
    }
    return new hx(binder);
  }
  
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    IInterface iface;
    String result;
    List<String> list;
    boolean attached;
    switch (code)
    {
    default: 
      // Codes outside 1 to 11 are reported as not handled by returning false.
      return false;
    case 1: 
      result = a(data.readString());
      break;
    case 2: 
      // The hb result goes to cr.a only after the no-exception header.
      iface = b(data.readString());
      reply.writeNoException();
      cr.a(reply, iface);
      return true;
    case 3: 
      list = a();
      reply.writeNoException();
      reply.writeStringList(list);
      return true;
    case 4: 
      result = b();
      break;
    case 5: 
      c(data.readString());
      reply.writeNoException();
      return true;
    case 6: 
      c();
      reply.writeNoException();
      return true;
    case 7: 
      iface = d();
      reply.writeNoException();
      cr.a(reply, iface);
      return true;
    case 8: 
      e();
      reply.writeNoException();
      return true;
    case 9: 
      iface = f();
      reply.writeNoException();
      cr.a(reply, iface);
      return true;
    case 10: 
      // Code 10 reads one binder argument, turns it into an IObjectWrapper, and answers with the
      // boolean passed to cr.a.
      attached = a(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      cr.a(reply, attached);
      return true;
    case 11: 
      iface = g();
      reply.writeNoException();
      cr.a(reply, iface);
      return true;
    }
    // Codes 1 and 4 both answer with a single string
    reply.writeNoException();
    reply.writeString(result);
    return true;
  }
  
  protected hw()
  {
    // This is the same descriptor string that a() queries with.
    super("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
  }
}
