// Stand-in for the ad library's logger: writes to the Android log.
package com.obrobex.baseadlib.log;

import android.content.Context;
import android.util.Log;

public class AdLogger {
    private static AdLogger instance;

    public static synchronized AdLogger getInstance() {
        if (instance == null) {
            instance = new AdLogger();
        }
        return instance;
    }

    public void log(Context context, String message) {
        Log.i("AdLogger", message);
    }

    public void log(Context context, Throwable throwable) {
        Log.e("AdLogger", "ad error", throwable);
    }
}
