package com.branolia.android.gms.internal.auth;

import com.branolia.android.gms.common.server.response.FastSafeParcelableJsonResponse;

/**
 * Adds only a private log tag to FastSafeParcelableJsonResponse.
 */
public abstract class AbstractAuthResponse extends FastSafeParcelableJsonResponse{
    
    private static String logTag="AUTH";
    
}
