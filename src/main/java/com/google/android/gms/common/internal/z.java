/*
 * Binder interface named ISignInButtonCreator, with a server stub and a client proxy that agree on
 * two transaction codes. The proxy writes its arguments into a parcel and sends code 1 or 2. The
 * stub reads the arguments in the same order and calls the matching abstract method. Both calls
 * return a dynamic wrapper, carried back as a strong binder.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface z
  extends IInterface
{
  public static abstract class a_2
    extends com.google.android.gms.internal.c.b
    implements z
  {
    /**
     * Null stays null. A z object in the same process is returned directly, without marshalling.
     * Any other binder is wrapped in a proxy.
     */
    public static z a(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
      if ((localInterface instanceof z)) {
        return (z)localInterface;
      }
      return new a_3(binder);
    }
    
    /**
     * Code 1 reads a binder and two ints, and code 2 reads a binder and a SignInButtonConfig. Each
     * is read in the exact order the proxy writes it. An unknown code returns false so the base
     * class can handle it.
     */
    @Override
    protected boolean a(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      com.google.android.gms.dynamic.a_2 result;
      switch (code)
      {
      case 1: 
        result = a(com.google.android.gms.dynamic.a_2.a_3.a(data.readStrongBinder()), data.readInt(), data.readInt());
        break;
      case 2: 
        result = a(com.google.android.gms.dynamic.a_2.a_3.a(data.readStrongBinder()), com.google.android.gms.internal.c.c.a(data, SignInButtonConfig.CREATOR));
        break;
      default: 
        return false;
      }
      reply.writeNoException();
      com.google.android.gms.internal.c.c.a(reply, result);
      return true;
    }
    
    protected a_2()
    {
      // This descriptor must equal the one used in queryLocalInterface and in the proxy, or local
      // lookup and interface checks fail.
      super("com.google.android.gms.common.internal.ISignInButtonCreator");
    }
    
    /**
     * Each call takes a parcel from d(), writes the arguments, sends the transaction, and unwraps
     * the binder in the reply.
     */
    public static class a_3
      extends com.google.android.gms.internal.c.a_2
      implements z
    {
      a_3(IBinder binder)
      {
        super(binder, "com.google.android.gms.common.internal.ISignInButtonCreator");
      }
      
      @Override
      public com.google.android.gms.dynamic.a_2 a(com.google.android.gms.dynamic.a_2 wrapper, int first, int second)
        throws RemoteException
      {
        Parcel data = d();
        com.google.android.gms.internal.c.c.a(data, wrapper);
        data.writeInt(first);
        data.writeInt(second);
        // Code 1 makes the stub read a binder followed by two ints, matching the write order
        // above.
        Parcel reply = a(1, data);
        com.google.android.gms.dynamic.a_2 result = com.google.android.gms.dynamic.a_2.a_3.a(reply.readStrongBinder());
        // The reply is recycled only after its binder has been read out.
        reply.recycle();
        return result;
      }
      
      @Override
      public com.google.android.gms.dynamic.a_2 a(com.google.android.gms.dynamic.a_2 wrapper, SignInButtonConfig config)
        throws RemoteException
      {
        Parcel data = d();
        com.google.android.gms.internal.c.c.a(data, wrapper);
        com.google.android.gms.internal.c.c.a(data, config);
        // Code 2 makes the stub read the config with SignInButtonConfig.CREATOR.
        Parcel reply = a(2, data);
        com.google.android.gms.dynamic.a_2 result = com.google.android.gms.dynamic.a_2.a_3.a(reply.readStrongBinder());
        reply.recycle();
        return result;
      }
    }
  }
  
  public abstract com.google.android.gms.dynamic.a_2 a(com.google.android.gms.dynamic.a_2 wrapper, int first, int second)
    throws RemoteException;
  
  public abstract com.google.android.gms.dynamic.a_2 a(com.google.android.gms.dynamic.a_2 wrapper, SignInButtonConfig config)
    throws RemoteException;
}
