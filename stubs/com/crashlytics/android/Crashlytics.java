// Stand-in for the Crashlytics crash-reporting kit: plain, exceptions are only written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal exception", throwable);
    }
}
