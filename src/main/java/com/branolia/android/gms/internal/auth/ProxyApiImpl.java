package com.branolia.android.gms.internal.auth;

/**
 * Declares no members of its own.
 */
public final class ProxyApiImpl implements com.branolia.android.gms.auth.api.proxy.a_2 {

    
}
