/*
 * Marker Binder interface for the credentials service, with no methods declared.
 */
package com.google.android.gms.internal.auth;

import android.os.IInterface;

public interface ICredentialsService extends IInterface {

}
