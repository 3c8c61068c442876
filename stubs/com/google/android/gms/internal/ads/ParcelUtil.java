// Stand-in for the ad client's binder parcel helpers (outside code that can't be had here): the codec of cr under the names its callers use.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtil {

    public static void write(Parcel out, Parcelable value) {
        cr.a(out, value);
    }

    public static void write(Parcel out, IInterface value) {
        cr.a(out, value);
    }

    public static void write(Parcel out, boolean value) {
        cr.a(out, value);
    }

    /**
     * A return value: the layout of write(Parcel, Parcelable), written with the return-value flag.
     */
    public static void writeNullable(Parcel out, Parcelable value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            value.writeToParcel(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
    }

    public static boolean read(Parcel in) {
        return cr.a(in);
    }

    public static <T extends Parcelable> T read(Parcel in, Parcelable.Creator<T> creator) {
        return cr.a(in, creator);
    }
}
