// Stand-in for the mobile-services client's resolved account given to IResolveAccountCallbacks (outside code that can't be had here); it carries no fields.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.a_2;

public class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new Parcelable.Creator<ResolveAccountResponse>() {
        @Override
        public ResolveAccountResponse createFromParcel(Parcel in) {
            in.setDataPosition(SafeParcelReader.b(in));
            return new ResolveAccountResponse();
        }

        @Override
        public ResolveAccountResponse[] newArray(int size) {
            return new ResolveAccountResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        a_2.a(out, a_2.a(out));
    }
}
