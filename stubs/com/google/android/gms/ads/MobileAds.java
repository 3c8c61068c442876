// Stand-in for the ads API's entry (outside code that can't be had here): no ad is ever served, so every rewarded video load ends in onRewardedVideoAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    /**
     * The error code of a request that got no ad.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new NoFillRewardedVideoAd();
    }

    /**
     * The failure is posted, so a listener set right after loadAd still gets it; destroying drops a
     * failure not yet delivered.
     */
    private static final class NoFillRewardedVideoAd implements RewardedVideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;

        @Override
        public void a(Context context) {
            listener = null;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void a(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void a(String adUnitId, AdRequest request) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
    }
}
