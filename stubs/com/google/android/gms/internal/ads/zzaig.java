// Stand-in for the ad client's reward item parcel of mediated rewarded videos (outside code that can't be had here); it carries no fields.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class zzaig extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzaig> CREATOR = new Parcelable.Creator<zzaig>() {
        @Override
        public zzaig createFromParcel(Parcel in) {
            in.setDataPosition(SafeParcelReader.b(in));
            return new zzaig();
        }

        @Override
        public zzaig[] newArray(int size) {
            return new zzaig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        a_2.a(out, a_2.a(out));
    }
}
