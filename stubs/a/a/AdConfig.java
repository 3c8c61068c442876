// Stand-in for the "a.a" ad SDK's placements: it keeps the default ad of each placement but serves none, so every load reports onError (posted).
package a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdConfig {
    private static AdsListener adsListener;
    private static final Map<String, String> defaults = new HashMap<>();

    public static void setAdListener(AdsListener listener) {
        adsListener = listener;
    }

    /**
     * Keeps the placement's default network and unit id; the numbers (counts and intervals) only
     * matter to a server that serves ads.
     */
    public static void setDefaultAds(Activity activity, String placement, String network, String unitId,
                                     int a, int b, int c, int d, int e, int f) {
        defaults.put(placement, network + ":" + unitId);
    }

    public static void loadAndShowAds(final String placement, Activity activity) {
        final String source = defaults.containsKey(placement) ? defaults.get(placement) : "no default ad";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adsListener != null) {
                    adsListener.onError(placement, "no fill (" + source + ")");
                }
            }
        });
    }
}
