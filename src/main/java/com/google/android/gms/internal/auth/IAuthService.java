/*
 * Marker Binder interface for the auth API service; it declares no methods.
 */
package com.google.android.gms.internal.auth;

import android.os.IInterface;

public interface IAuthService extends IInterface {

}
