// Stand-in for the mobile-services client's safe-parcel reader (outside code that can't be had here).
package com.google.android.gms.common.internal.safeparcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what a_2 writes: field headers, their sizes and values. An empty field reads as null.
 */
public class SafeParcelReader {

    /**
     * Reads the object header and returns the position where the object ends.
     */
    public static int b(Parcel in) {
        int header = a(in);
        if (a(header) != a_2.OBJECT_ID) {
            throw new BadParcelableException("Expected object header, got field " + a(header));
        }
        int size = size(in, header);
        int start = in.dataPosition();
        int end = start + size;
        if (size < 0 || end > in.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int a(Parcel in) {
        return in.readInt();
    }

    /**
     * The field id of a header.
     */
    public static int a(int header) {
        return header & 0xFFFF;
    }

    /**
     * Skips the field.
     */
    public static void b(Parcel in, int header) {
        int size = size(in, header);
        in.setDataPosition(in.dataPosition() + size);
    }

    public static int d(Parcel in, int header) {
        int size = size(in, header);
        if (size != 4) {
            throw new BadParcelableException("Expected size 4 got " + size + " for field " + a(header));
        }
        return in.readInt();
    }

    public static String n(Parcel in, int header) {
        int size = size(in, header);
        if (size == 0) {
            return null;
        }
        int start = in.dataPosition();
        String value = in.readString();
        in.setDataPosition(start + size);
        return value;
    }

    public static byte[] q(Parcel in, int header) {
        int size = size(in, header);
        if (size == 0) {
            return null;
        }
        int start = in.dataPosition();
        byte[] value = in.createByteArray();
        in.setDataPosition(start + size);
        return value;
    }

    public static <T> T a(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = size(in, header);
        if (size == 0) {
            return null;
        }
        int start = in.dataPosition();
        T value = creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }

    /**
     * Checks that reading stopped exactly at the object's end.
     */
    public static void E(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    private static int size(Parcel in, int header) {
        int size = header >>> 16;
        return size == a_2.LONG_SIZE ? in.readInt() : size;
    }
}
