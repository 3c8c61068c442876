// Stand-in for the ad library's tracking switch: events are held back in test mode (debuggable builds).
package com.obrobex.baseadlib;

import android.content.Context;

import com.obrobex.baseadlib.util.AdUtils;

public class a_2 {

    /**
     * True when tracking must be skipped.
     */
    public static boolean a(Context context) {
        return AdUtils.isTestMode(context);
    }
}
