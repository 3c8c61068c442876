/*
 * Adapts the Google Mobile Ads rewarded video singleton to the mediation framework's
 * VideoMediation contract. load checks its arguments, reads child-directed and alternate unit ids
 * from the request config, and picks a unit id through AdPolicy. It then starts the ad request and
 * registers a listener that forwards SDK events to the MediationListener. destroy uses the ad
 * reference that load stored: it detaches that listener and releases the ad, and every step is
 * logged through AdLogger.
 */
package com.obrobex.admobvideo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdErrorMessage;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.ads.mediation.VideoMediation;
import com.obrobex.baseadlib.config.AdPolicy;
import com.obrobex.baseadlib.log.AdLogger;

public class AdmobRewardedVideo extends VideoMediation {

    RewardedVideoAd rewardedVideoAd;

    /**
     * Request config saved by load; it supplies the default unit id and the optional params read
     * below.
     */
    AdConfig listener;

    boolean isForChild = false;
    String adxId;
    String oldId;

    @Override
    public void load(final Activity activity, MediationRequest request, final Mediation.MediationListener callback) {
        AdLogger.getInstance().log(activity, "AdmobVideo:load");
        // A null callback cannot be told of a failure, so load throws; any other missing argument
        // is reported through onAdLoadFailed, which may then receive a null activity.
        if (null == activity || null == request || null == request.getConfig() || null == callback) {
            if (null == callback) {
                throw new IllegalArgumentException("AdmobVideo:Please check MediationListener is right.");
            } else {
                callback.onAdLoadFailed(activity, new AdErrorMessage("AdmobVideo:Please check params is right."));
            }
            return;
        }
        AdmobSetup.setUp(activity);

        this.listener = request.getConfig();
        // The three fields are written only when params exist, so a later load without params
        // keeps the values from an earlier load.
        if (this.listener.getParams() != null) {
            isForChild = this.listener.getParams().getBoolean("ad_for_child");
            adxId = this.listener.getParams().getString("adx_id", "");
            oldId = this.listener.getParams().getString("old_id", "");
        }

        try {
            // The ad comes from the SDK's per-activity instance, and a repeat load replaces the
            // reference that destroy later releases.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            // Prefer the AdX or the old unit id when the policy allows it
            String unit_id = this.listener.getId();
            // Example: with adxId set and shouldUseAdxId true, the AdX id wins even when oldId is
            // also set and allowed; with both empty the config id is used.
            if (!TextUtils.isEmpty(adxId) && AdPolicy.shouldUseAdxId(activity)) {
                unit_id = adxId;
            } else if (!TextUtils.isEmpty(oldId) && AdPolicy.shouldUseOldId(activity)) {
                unit_id = oldId;
            }

            com.google.android.gms.ads.c.a_2 builder = new com.google.android.gms.ads.c.a_2();
            // Only a true flag changes the builder; otherwise the request is built with its
            // defaults.
            if (isForChild) {
                builder.a(true);
            }

            rewardedVideoAd.loadAd(unit_id, builder.a());

            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLoaded");
                    if (callback != null) {
                        callback.onAdLoad(activity, (View) null);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdClosed");
                    if (callback != null) {
                        callback.onAdClosed(activity);
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewarded");
                    if (callback != null) {
                        // Both the reward and leaving the application report onAdClick, so one
                        // viewing can reach the callback twice.
                        callback.onAdClick(activity);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLeftApplication");
                    if (callback != null) {
                        callback.onAdClick(activity);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdFailedToLoad:" + i);
                    if (callback != null) {
                        // The raw SDK error code is carried only inside the message text.
                        callback.onAdLoadFailed(activity, new AdErrorMessage("AdmobVideo:onAdFailedToLoad errorCode:" + i));
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {

                }

            });


        } catch (Throwable e) {
            // Throwable is caught so that errors as well as exceptions thrown while setting up the
            // request end as a load failure instead of escaping load.
            if (callback != null) {
                callback.onAdLoadFailed(activity, new AdErrorMessage("AdmobVideo:load exception, please check log"));
            }
            AdLogger.getInstance().log(activity, e);

        }

    }

    @Override
    public void destroy(Activity activity) {
        try {
            if (rewardedVideoAd != null) {
                // Detaching the listener first keeps SDK events from reaching the
                // MediationListener during teardown; nulling the field makes a second destroy skip
                // the release.
                rewardedVideoAd.setRewardedVideoAdListener((RewardedVideoAdListener) null);
                rewardedVideoAd.a(activity);
                rewardedVideoAd = null;
            }
            // Logged whether or not an ad was held.
            AdLogger.getInstance().log(activity, "AdmobVideo:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().log(activity, e);
        }
    }

}
