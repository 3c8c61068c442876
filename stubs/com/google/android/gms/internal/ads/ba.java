// Stand-in for the ad client's logger (outside code that can't be had here): writes to the Android log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class ba {
    private static final String TAG = "Ads";

    public static void b(String message, Throwable thrown) {
        Log.e(TAG, message, thrown);
    }

    public static void c(String message, Throwable thrown) {
        Log.w(TAG, message, thrown);
    }

    public static void d(String message, Throwable thrown) {
        Log.w(TAG, message, thrown);
    }
}
