/*
 * Client-side Binder proxy tied to the credentials service descriptor; it defines no calls beyond
 * what BaseProxy provides.
 */
package com.google.android.gms.internal.auth;

import android.os.IBinder;

public final class CredentialsServiceProxy extends BaseProxy implements ICredentialsService{

    CredentialsServiceProxy(IBinder binder) {
      super(binder,"com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
