/*
 * Listener interface for mediated rewarded video events; am maps transaction codes to these
 * methods, and most of them receive the mediation ad controller as an IObjectWrapper.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Listener for events of a mediated rewarded video ad, passed over binder.
 */
public interface al extends IInterface {
    /**
     * Receives only a Bundle, sent under code 12.
     */
    void a(Bundle bundle) throws RemoteException;

    void a(IObjectWrapper wrappedMediationAdController) throws RemoteException;

    /**
     * The methods that take an int receive it after the wrapper, under codes 2 and 9.
     */
    void a(IObjectWrapper wrappedMediationAdController, int errorCode) throws RemoteException;

    /**
     * Code 7 sends the zzaig reward item after the wrapper.
     */
    void a(IObjectWrapper wrappedMediationAdController, zzaig rewardItem) throws RemoteException;

    void b(IObjectWrapper wrappedMediationAdController) throws RemoteException;

    void b(IObjectWrapper wrappedMediationAdController, int errorCode) throws RemoteException;

    void c(IObjectWrapper wrappedMediationAdController) throws RemoteException;

    void d(IObjectWrapper wrappedMediationAdController) throws RemoteException;

    void e(IObjectWrapper wrappedMediationAdController) throws RemoteException;

    void f(IObjectWrapper wrappedMediationAdController) throws RemoteException;

    void g(IObjectWrapper wrappedMediationAdController) throws RemoteException;

    void h(IObjectWrapper wrappedMediationAdController) throws RemoteException;
}
