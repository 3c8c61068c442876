/*
 * Keeps one process-wide interstitial loader that preloads a full-screen ad and shows it on
 * demand. loadFullScreenAd reuses a loaded ad until its cache time, read from RemoteConfig, has
 * passed since the load time stored in AppSettings. After that it releases the ad and builds a new
 * loader from an ADRequestList. The close and failure callbacks call releaseAd. showIfLoaded shows
 * the ad and stores the show time.
 */
package com.jalravia.period.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalravia.period.database.RemoteConfig;
import com.jalravia.period.database.AppSettings;
import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.b_2;

public class FullScreenAdLoader {
    private static FullScreenAdLoader instance;
    /**
     * Current loader, shared by every caller of the singleton; null means nothing is loaded or the
     * ad was released.
     */
    com.obrobex.baseadlib.ads.a.b adLoader = null;

    public static synchronized FullScreenAdLoader getInstance() {
        FullScreenAdLoader fullScreenAdLoader;
        synchronized (FullScreenAdLoader.class) {
            if (instance == null) {
                instance = new FullScreenAdLoader();
            }
            fullScreenAdLoader = instance;
        }
        return fullScreenAdLoader;
    }

    public void loadFullScreenAd(final Activity activity) {
        boolean z = true;
        if (AppSettings.isFullAdEnabled(activity) || System.currentTimeMillis() != AppSettings.getFullAdShowTime(activity)) {
            long currentTimeMillis = System.currentTimeMillis();
            // With a previous loader, its stored load time decides whether to keep it or replace
            // it.
            if (this.adLoader != null) {
                long c = RemoteConfig.getFullAdsCacheTime(activity);
                long be = AppSettings.getFullAdLoadTime(activity);
                // A loaded ad is kept until its cache time runs out.
                if (be != 0 && currentTimeMillis <= be + c) {
                    // Example: with the default cache of 3300000 ms and a load at time T, calls up
                    // to T+3300000 return early, and later calls reload. A stored load time of 0
                    // always reloads.
                    z = false;
                }
                if (!z) {
                    return;
                }
                // The old loader is released before the new one replaces it.
                this.adLoader.a(activity);
            }
            // Stored before building, so the next call's cache window counts from this request.
            AppSettings.setFullAdLoadTime(activity, currentTimeMillis);
            // Close and failure both release the loader and set it to null, so the next load skips
            // the cache check and builds afresh.
            ADRequestList aDRequestList = new ADRequestList(new com.obrobex.baseadlib.ads.b.b() {
                @Override
                public void b(Context context) {
                    Log.e("MainFullScreen", "onAdLoad");
                }

                @Override
                public void c(Context context) {
                    Log.e("MainFullScreen", "onAdClosed");
                    FullScreenAdLoader.this.releaseAd(activity);
                }

                @Override
                public void a(Context context, b_2 adError) {
                    Log.e("MainFullScreen", "onAdLoadFailed");
                    FullScreenAdLoader.this.releaseAd(activity);
                }

                @Override
                public void a(Context context) {
                    Log.e("MainFullScreen", "onAdClick");
                }
            });
            this.adLoader = new com.obrobex.baseadlib.ads.a.b(activity, com.jalravia.period.analytics.AdRequestConfig.loadInterstitialAds(activity, aDRequestList));
        }
    }

    /**
     * Returns the loader's a() result, and only a true result stores the show time. Returns false
     * when nothing was loaded.
     */
    public boolean showIfLoaded(Context context) {
        if (this.adLoader == null) {
            return false;
        }
        boolean a = this.adLoader.a();
        if (a) {
            AppSettings.setFullAdShowTime(context, System.currentTimeMillis());
        }
        return a;
    }

    /**
     * Also reached from the close and failure callbacks. A repeat call does nothing, since
     * adLoader is then null.
     */
    public void releaseAd(Activity activity) {
        if (this.adLoader != null) {
            this.adLoader.a(activity);
            this.adLoader = null;
        }
    }
}
