/*
 * Client-side Binder proxy bound to the auth API service descriptor; it adds no calls of its own.
 */
package com.google.android.gms.internal.auth;

import android.os.IBinder;

public final class AuthServiceProxy extends BaseProxy implements IAuthService{
    AuthServiceProxy(IBinder binder) {
        super(binder,"com.google.android.gms.auth.api.internal.IAuthService");
      }
}
