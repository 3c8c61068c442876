/*
 * Builds ACTION_VIEW intents for store and web links, with FLAG_ACTIVITY_NEW_TASK set so they can
 * be started from a non-Activity context. If building an intent throws, the error is reported and
 * a fixed store page URL is used instead.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayUtils {

    /**
     * Restricting the intent to the com.android.vending package makes startActivity throw
     * ActivityNotFoundException where that app is absent. The fallback intent carries no package
     * restriction.
     */
    public static Intent getPlayStoreIntent(Context context, String storeUrl) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "GooglePlayUtil", 0, e, "");
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.test"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static Intent getViewIntent(Context context, String url) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "GooglePlayUtil", 1, e, "");
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.test"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
}
