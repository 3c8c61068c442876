// Stand-in for the ad client's ad request parcel (outside code that can't be had here); it carries no fields.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class AdRequestParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new Parcelable.Creator<AdRequestParcel>() {
        @Override
        public AdRequestParcel createFromParcel(Parcel in) {
            in.setDataPosition(SafeParcelReader.b(in));
            return new AdRequestParcel();
        }

        @Override
        public AdRequestParcel[] newArray(int size) {
            return new AdRequestParcel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        a_2.a(out, a_2.a(out));
    }
}
