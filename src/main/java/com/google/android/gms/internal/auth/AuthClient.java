/*
 * Fills in the hooks of the common Binder client base class l for the auth service. The
 * constructor passes the constant 16 to the base and creates an empty extras Bundle. a() turns a
 * bound binder into an IAuthService or an AuthServiceProxy, matched by the descriptor that b()
 * also returns, and j() checks the client settings.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

public final class AuthClient extends com.google.android.gms.common.internal.l {

    /**
     * Created once in the constructor and returned by y() by reference, so a change made through
     * one y() result shows up in every later one.
     */
    private final Bundle extras;

    public AuthClient(Context context, Looper looper, com.google.android.gms.common.internal.g clientSettings,
            com.google.android.gms.auth.api.f apiOptions, com.google.android.gms.common.api.d.b connectedListener,
            com.google.android.gms.common.api.d.c connectionFailedListener) {
        super(context, looper, 16, clientSettings, connectedListener, connectionFailedListener);
        // Only a null apiOptions lets construction finish; any non-null value throws
        // NoSuchMethodError before extras is set.
        if(apiOptions!=null) {
            throw new NoSuchMethodError();
        }else {
            extras=new Bundle();
        }
    }

    @Override
    protected final IInterface a(IBinder iBinder) {
        // A null binder gives null; a same-process binder yields the local IAuthService, otherwise
        // an AuthServiceProxy wraps it.
        if(iBinder==null) {
            return null;
        } else {
            // Must match b() and the AuthServiceProxy descriptor, or the same-process lookup never
            // matches.
            IInterface iInterface =iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
            if(iInterface instanceof IAuthService){
                return (IAuthService)iInterface;
            }else {
                return new AuthServiceProxy(iBinder);
            }
        }
    }

    @Override
    protected final String b() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    public final int f() {
        return 12451000;
    }

    @Override
    protected final String f_() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    protected final Bundle y() {
        // The same Bundle instance is returned on every call.
        return this.extras;
    }

    @Override
        public final boolean j() {
                com.google.android.gms.common.internal.g clientSettings = D();
                // True only when clientSettings.a() is neither null nor empty and the lookup for
                // auth.api.d.a gives a non-empty result; an empty first value returns false
                // without making the second lookup.
                return !TextUtils.isEmpty(clientSettings.a()) && !clientSettings.a(com.google.android.gms.auth.api.d.a).isEmpty();
        }

}
