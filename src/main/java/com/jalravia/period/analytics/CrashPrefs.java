package com.jalravia.period.analytics;

import android.content.Context;

import com.jalravia.period.database.ExtraSettings;

/**
 * The count of uncaught crashes, kept with this device's settings.
 */
public class CrashPrefs {

    public static int getErrorCount(Context context) {
        return ExtraSettings.getPreferences(context).getInt("error_count", 0);
    }

    public static void setErrorCount(Context context, int count) {
        ExtraSettings.getPreferences(context).edit().putInt("error_count", count).apply();
    }
}
