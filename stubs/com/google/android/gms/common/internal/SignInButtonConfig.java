// Stand-in for the mobile-services client's sign-in button settings sent to ISignInButtonCreator (outside code that can't be had here); it carries no fields.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.a_2;

public class SignInButtonConfig extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInButtonConfig> CREATOR = new Parcelable.Creator<SignInButtonConfig>() {
        @Override
        public SignInButtonConfig createFromParcel(Parcel in) {
            in.setDataPosition(SafeParcelReader.b(in));
            return new SignInButtonConfig();
        }

        @Override
        public SignInButtonConfig[] newArray(int size) {
            return new SignInButtonConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        a_2.a(out, a_2.a(out));
    }
}
