// Stand-in for the ads API's rewarded video ad (outside code that can't be had here): internal.ads.ak implements it under the short names, callers use loadAd and setRewardedVideoAdListener too.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    /**
     * Destroys the ad.
     */
    void a(Context context);

    void a(RewardedVideoAdListener listener);

    /**
     * Loads an ad of the given ad unit.
     */
    void a(String adUnitId, AdRequest request);

    default void loadAd(String adUnitId, AdRequest request) {
        a(adUnitId, request);
    }

    default void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        a(listener);
    }
}
