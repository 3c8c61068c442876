/*
 * Abstract base for auth responses that inherits the fast safe-parcelable JSON response behaviour
 * and adds nothing public.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.server.response.FastSafeParcelableJsonResponse;

public abstract class AbstractAuthResponse extends FastSafeParcelableJsonResponse{
    
    private static String logTag="AUTH";
    
}
