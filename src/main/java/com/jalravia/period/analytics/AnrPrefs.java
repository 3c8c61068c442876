/*
 * Keeps ANR tracking state in the app's preferences: two counters that default to 0 and a
 * "#"-joined record of step names that defaults to an empty string. Each setter commits with
 * apply().
 */
package com.jalravia.period.analytics;

import android.content.Context;

import com.jalravia.period.database.AppSettings;

public class AnrPrefs {

    public static int getAnrTracker(Context context) {
        return AppSettings.getPrefs(context).getInt("anr_tracker", 0);
    }

    public static void setAnrTracker(Context context, int anr_tracker) {
        AppSettings.getPrefs(context).edit().putInt("anr_tracker", anr_tracker).apply();
    }

    public static int getAnrStep(Context context) {
        return AppSettings.getPrefs(context).getInt("anr_step", 0);
    }

    public static void setAnrStep(Context context, int anr_step) {
        AppSettings.getPrefs(context).edit().putInt("anr_step", anr_step).apply();
    }

    public static String getAlreadyAnrSteps(Context context) {
        return AppSettings.getPrefs(context).getString("already_anr_step", "");
    }

    public static void addAlreadyAnrStep(Context context, String step) {
        String anr_step = getAlreadyAnrSteps(context);
        // This is a plain substring test: with "#12" stored, adding "1" is skipped because "1"
        // already appears.
        if (!anr_step.contains(step)) {
            // The first add yields a leading separator, so an empty record plus step "a" becomes
            // "#a".
            anr_step += "#" + step;
            AppSettings.getPrefs(context).edit().putString("already_anr_step", anr_step).apply();
        }
    }
}
