/*
 * Gives the short vibration that answers a long press: track, trackAction and trackLongClick all
 * forward to recordLongPress, which vibrates for 30 milliseconds on the one lazily created
 * instance.
 */
package com.dralavia.periodcalendar.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * The short vibration that answers a long press.
 */
public class ActionTracker {

    private static ActionTracker instance;

    private ActionTracker() {
    }

    public static synchronized ActionTracker getInstance() {
        if (instance == null) {
            instance = new ActionTracker();
        }
        return instance;
    }

    public Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void recordLongPress(Context context) {
        Vibrator vibrator = getVibrator(context);
        // When getSystemService returns no vibrator, the press passes silently, so callers need no
        // check of their own.
        if (vibrator != null) {
            vibrator.vibrate(30);
        }
    }

    public void track(Context context) {
        recordLongPress(context);
    }

    public void trackAction(Context context) {
        recordLongPress(context);
    }

    public void trackLongClick(Context context) {
        recordLongPress(context);
    }
}
