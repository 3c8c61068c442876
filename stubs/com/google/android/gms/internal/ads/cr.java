// Stand-in for the mobile-services client's binder parcel codec (outside code that can't be had here): nullable parcelables, interfaces and booleans.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class cr {

    /**
     * 0 for null, else 1 and the value.
     */
    public static void a(Parcel out, Parcelable value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            value.writeToParcel(out, 0);
        }
    }

    public static void a(Parcel out, IInterface value) {
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void a(Parcel out, boolean value) {
        out.writeInt(value ? 1 : 0);
    }

    public static boolean a(Parcel in) {
        return in.readInt() != 0;
    }

    /**
     * Reads what a(Parcel, Parcelable) wrote.
     */
    public static <T extends Parcelable> T a(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }
}
