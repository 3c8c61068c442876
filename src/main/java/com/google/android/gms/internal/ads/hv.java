/*
 * Declares the remote calls of the custom template ad. It has String lookups keyed by a String, an
 * hb lookup, a string list, calls that take or return IObjectWrapper or ez, and void calls. Every
 * method may throw RemoteException, because hw and hx carry each call across a binder.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

// Binder interface INativeCustomTemplateAd; hw is its stub, hx its proxy.
public abstract interface hv
  extends IInterface
{
  public abstract boolean a(IObjectWrapper wrapper)
    throws RemoteException;
  
  public abstract void e()
    throws RemoteException;
  
  public abstract List<String> a()
    throws RemoteException;
  
  public abstract IObjectWrapper f()
    throws RemoteException;
  
  public abstract String b()
    throws RemoteException;
  
  public abstract IObjectWrapper g()
    throws RemoteException;
  
  public abstract hb b(String value)
    throws RemoteException;
  
  public abstract String a(String value)
    throws RemoteException;
  
  public abstract ez d()
    throws RemoteException;
  
  public abstract void c(String value)
    throws RemoteException;
  
  public abstract void c()
    throws RemoteException;
}
