package com.google.android.gms.common.internal.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface that the service uses to report a single int status code.
 */
public abstract interface f
  extends IInterface
{
  public abstract void a(int statusCode)
    throws RemoteException;
  
  public static abstract class a_2
    extends com.google.android.gms.internal.c.b
    implements f
  {
    public a_2()
    {
      super("com.google.android.gms.common.internal.service.ICommonCallbacks");
    }
    
    /**
     * A null binder gives null. A local object implementing f is returned directly; other binders
     * are wrapped in an a_3 proxy.
     */
    public static f a(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonCallbacks");
      if ((localInterface instanceof f)) {
        return (f)localInterface;
      }
      return new a_3(binder);
    }
    
    @Override
    protected boolean a(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Code 1 carries exactly one int. It must be read in the same order a_3.a writes it.
      if (code == 1)
      {
        a(data.readInt());
        reply.writeNoException();
        return true;
      }
      // Any other code is refused, and reply is left empty.
      return false;
    }
    
    public static class a_3
      extends com.google.android.gms.internal.c.a_2
      implements f
    {
      a_3(IBinder binder)
      {
        super(binder, "com.google.android.gms.common.internal.service.ICommonCallbacks");
      }
      
      @Override
      public void a(int statusCode)
        throws RemoteException
      {
        Parcel data = d();
        data.writeInt(statusCode);
        // Transaction code 1 must match the code the stub handles.
        b(1, data);
      }
    }
  }
}
