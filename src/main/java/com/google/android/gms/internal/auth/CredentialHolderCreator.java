/*
 * Rebuilds a CredentialHolder from a parcel by walking field headers up to an end position and
 * decoding field 1 as a Credential through Credential.CREATOR.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CredentialHolderCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        Credential c = null;
        // The loop keeps reading headers until the data position reaches end.
        int end = SafeParcelReader.b(in);
        while (in.dataPosition() < end) {
            int i = SafeParcelReader.a(in);
            // Only field 1 is decoded; every other field number goes to SafeParcelReader.b
            // together with its header.
            if (SafeParcelReader.a(i) != 1) {
                SafeParcelReader.b(in, i);
            } else {
                c = SafeParcelReader.a(in, i, Credential.CREATOR);
            }
        }
        // This call runs after the loop with the same end value.
        SafeParcelReader.E(in, end);
        // If field 1 never appeared, the holder is built with a null credential.
        return new CredentialHolder(c);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CredentialHolder[size];
    }
}
