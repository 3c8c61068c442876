/*
 * Implementation of the credentials API interface; it declares no members of its own.
 */
package com.google.android.gms.internal.auth;

public final class CredentialsApiImpl implements com.google.android.gms.auth.api.credentials.a_2 {

    
}
