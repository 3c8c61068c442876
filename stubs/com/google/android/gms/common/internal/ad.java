// Stand-in for the mobile-services client's null check under its short name (outside code that can't be had here): Preconditions.checkNotNull.
package com.google.android.gms.common.internal;

public class ad extends Preconditions {

    public static <T> T a(T reference) {
        return checkNotNull(reference);
    }
}
