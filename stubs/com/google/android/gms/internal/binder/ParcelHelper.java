// Stand-in for the mobile-services client's binder parcel helpers (outside code that can't be had here): the codec of internal.ads.cr under the names its callers use.
package com.google.android.gms.internal.binder;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.ParcelUtil;
import com.google.android.gms.internal.ads.cr;

public class ParcelHelper {

    public static <T extends Parcelable> T createFromParcel(Parcel in, Parcelable.Creator<T> creator) {
        return cr.a(in, creator);
    }

    public static void writeParcelable(Parcel out, Parcelable value) {
        cr.a(out, value);
    }

    public static void writeReturnValue(Parcel out, Parcelable value) {
        ParcelUtil.writeNullable(out, value);
    }

    public static void writeStrongInterface(Parcel out, IInterface value) {
        cr.a(out, value);
    }

    public static boolean readBoolean(Parcel in) {
        return cr.a(in);
    }

    public static void writeBoolean(Parcel out, boolean value) {
        cr.a(out, value);
    }
}
