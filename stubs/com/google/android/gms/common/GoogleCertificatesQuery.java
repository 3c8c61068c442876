// Stand-in for the mobile-services client's certificate query sent to IGoogleCertificatesApi (outside code that can't be had here); it carries no fields.
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.a_2;

public class GoogleCertificatesQuery extends AbstractSafeParcelable {
    public static final Parcelable.Creator<GoogleCertificatesQuery> CREATOR = new Parcelable.Creator<GoogleCertificatesQuery>() {
        @Override
        public GoogleCertificatesQuery createFromParcel(Parcel in) {
            in.setDataPosition(SafeParcelReader.b(in));
            return new GoogleCertificatesQuery();
        }

        @Override
        public GoogleCertificatesQuery[] newArray(int size) {
            return new GoogleCertificatesQuery[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        a_2.a(out, a_2.a(out));
    }
}
