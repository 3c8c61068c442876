// Stand-in for the ad client's ad request parcel under its short name (outside code that can't be had here); it carries no fields.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class zzjj extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzjj> CREATOR = new Parcelable.Creator<zzjj>() {
        @Override
        public zzjj createFromParcel(Parcel in) {
            in.setDataPosition(SafeParcelReader.b(in));
            return new zzjj();
        }

        @Override
        public zzjj[] newArray(int size) {
            return new zzjj[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        a_2.a(out, a_2.a(out));
    }
}
