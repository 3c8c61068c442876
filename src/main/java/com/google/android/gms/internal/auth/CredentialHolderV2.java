/*
 * Second safe-parcelable wrapper around a single Credential, with the same layout as
 * CredentialHolder: the credential is written as field 1, and CredentialHolderV2Creator, exposed
 * as CREATOR, reads that field back into a new instance.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class CredentialHolderV2 extends AbstractSafeParcelable {
    
    public static final Parcelable.Creator<CredentialHolderV2> CREATOR = new CredentialHolderV2Creator();
    
    private final Credential credential;

    public CredentialHolderV2(Credential credential) {
        this.credential = credential;
    }

        @Override
	public final void writeToParcel(Parcel out, int flags) {
		// The begin value links this opening call to the closing call below, so field writes must
		// stay between them.
		int begin = a_2.a(out);
		// Number 1 here has to match the case that CredentialHolderV2Creator decodes as a
		// Credential.
		a_2.a(out, 1, this.credential, flags, false);
		a_2.a(out, begin);
	}
}
