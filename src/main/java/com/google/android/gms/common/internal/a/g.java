package com.google.android.gms.common.internal.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Service interface: a single call that passes the callbacks object to receive the status.
 */
public abstract interface g
  extends IInterface
{
  public abstract void a(f callbacks);
  
  public static abstract class a_2
    extends com.google.android.gms.internal.c.b
    implements g
  {
    /**
     * Null in, null out. A local g is returned directly; otherwise an a_3 proxy is built.
     */
    public static g a(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
      if ((localInterface instanceof g)) {
        return (g)localInterface;
      }
      return new a_3(binder);
    }
    
    @Override
    protected boolean a(int code, Parcel data, Parcel reply, int flags)
    {
      if (code == 1)
      {
        // Code 1 rebuilds the callbacks from the received binder and writes nothing to reply.
        a(f.a_2.a(data.readStrongBinder()));
        return true;
      }
      return false;
    }
    
    protected a_2()
    {
      super("com.google.android.gms.common.internal.service.ICommonService");
    }
    
    public static class a_3
      extends com.google.android.gms.internal.c.a_2
      implements g
    {
      a_3(IBinder binder)
      {
        super(binder, "com.google.android.gms.common.internal.service.ICommonService");
      }
      
      @Override
      public void a(f callbacks)
      {
        Parcel data = d();
        com.google.android.gms.internal.c.c.a(data, callbacks);
        // Code 1 must match the case in a_2.a that reads the callbacks binder.
        c(1, data);
      }
    }
  }
}
