// Stand-in for the ads API's banner size helper (outside code that can't be had here): the height of a full-width banner on this screen.
package com.google.android.gms.ads.d;

import android.content.Context;
import android.util.DisplayMetrics;

public final class g {

    /**
     * In pixels: 32 dp on screens up to 400 dp high, 50 dp up to 720 dp, 90 dp above.
     */
    public static int a(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return Math.round(bannerDp * metrics.density);
    }
}
