// Stand-in for the install/usage tracking SDK: plain, it tracks nothing.
package com.periodapp;

import android.app.Activity;

public class TrackReceiver {

    public static void start(Activity activity) {
    }
}
