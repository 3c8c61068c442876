// Stand-in for the mobile-services client's saved credential (outside code that can't be had here); it carries no fields.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class Credential extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Credential> CREATOR = new Parcelable.Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            in.setDataPosition(SafeParcelReader.b(in));
            // Always an empty credential here, unlike the library's, which reads its id, name and
            // other fields.
            return new Credential();
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        a_2.a(out, a_2.a(out));
    }
}
