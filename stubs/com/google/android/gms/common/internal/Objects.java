// Stand-in for the mobile-services client's equality helpers (outside code that can't be had here), on java.util.Objects.
package com.google.android.gms.common.internal;

public final class Objects {

    public static boolean equal(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static int hashCode(Object... values) {
        return java.util.Objects.hash(values);
    }
}
