/*
 * Implementation of the proxy API interface, with no members declared here.
 */
package com.google.android.gms.internal.auth;

public final class ProxyApiImpl implements com.google.android.gms.auth.api.proxy.a_2 {

    
}
