// Stand-in for the mobile-services client's safe-parcel writer (outside code that can't be had here).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes fields as a header int (size in the high 16 bits, field id in the low 16) followed by the
 * value. A size of 0xFFFF means the real size follows as its own int; that form is used for values
 * whose size is only known once written. An object is such a field with id OBJECT_ID, which
 * SafeParcelReader.b checks.
 */
public class a_2 {
    static final int OBJECT_ID = 20293;
    static final int LONG_SIZE = 0xFFFF;

    /**
     * Opens an object; the returned position goes to a(Parcel, int) after the last field.
     */
    public static int a(Parcel out) {
        return begin(out, OBJECT_ID);
    }

    /**
     * Closes the object or field opened at start by writing its size.
     */
    public static void a(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    public static void a(Parcel out, int id, int value) {
        out.writeInt((4 << 16) | id);
        out.writeInt(value);
    }

    /**
     * A null value is left out, or written as an empty field when writeNull is set.
     */
    public static void a(Parcel out, int id, String value, boolean writeNull) {
        if (value == null) {
            empty(out, id, writeNull);
            return;
        }
        int start = begin(out, id);
        out.writeString(value);
        a(out, start);
    }

    public static void a(Parcel out, int id, byte[] value, boolean writeNull) {
        if (value == null) {
            empty(out, id, writeNull);
            return;
        }
        int start = begin(out, id);
        out.writeByteArray(value);
        a(out, start);
    }

    public static void a(Parcel out, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            empty(out, id, writeNull);
            return;
        }
        int start = begin(out, id);
        value.writeToParcel(out, flags);
        a(out, start);
    }

    private static int begin(Parcel out, int id) {
        out.writeInt((LONG_SIZE << 16) | id);
        out.writeInt(0);
        return out.dataPosition();
    }

    private static void empty(Parcel out, int id, boolean writeNull) {
        if (writeNull) {
            out.writeInt(id);
        }
    }
}
