/*
 * Base for service-side Binder objects that registers itself under an interface descriptor and
 * routes incoming transactions. onTransact sends system codes to Binder's own handling. For
 * application codes it checks the descriptor and then hands the call to dispatchTransaction, which
 * subclasses override; the base version handles nothing.
 */
package com.google.android.gms.internal.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {

    private static ManagerHandle registry;

  protected BaseStub(String descriptor){
    attachInterface(this, descriptor);
  }

    @Override
  public IBinder asBinder() {
    return this;
  }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          boolean handled;
          // 16777215 is IBinder.LAST_CALL_TRANSACTION, and codes above it are system transactions,
          // so Binder's own handling is tried first.
          if (code > 16777215) {
              handled = super.onTransact(code, data, reply, flags);
          } else {
              // enforceInterface throws SecurityException when the caller's descriptor token
              // differs from the attached one, so such calls never reach dispatchTransaction.
              data.enforceInterface(getInterfaceDescriptor());
              handled=false;
          }
          if (handled) {
              return true;
          } else {
             return dispatchTransaction(code, data, reply, flags);
          }
      }
      
  /**
   * Returning false reports the code as unhandled; subclasses return true for the codes they
   * serve.
   */
  protected boolean dispatchTransaction(int op, Parcel data, Parcel reply, int flags) throws RemoteException {
      return false;
  }
}
