package com.branolia.android.gms.internal.auth;

/**
 * Declares no members of its own.
 */
public final class CredentialsApiImpl implements com.branolia.android.gms.auth.api.credentials.a_2 {

    
}
