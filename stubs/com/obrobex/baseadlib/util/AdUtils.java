// Stand-in for the ad library's utilities: test mode is the app's debuggable build flag.
package com.obrobex.baseadlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AdUtils {

    public static boolean isTestMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
