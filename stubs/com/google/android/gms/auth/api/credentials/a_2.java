// Stand-in for the mobile-services client's credentials API (outside code that can't be had here); internal.auth.CredentialsApiImpl implements it.
package com.google.android.gms.auth.api.credentials;

public interface a_2 {
}
