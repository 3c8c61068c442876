// Stand-in for the rewarded-video adapter's ad SDK set-up (outside code that can't be had here): no ad is ever served, so there is nothing to set up.
package com.obrobex.admobvideo;

import android.content.Context;

public class AdmobSetup {

    public static void setUp(Context context) {
    }
}
