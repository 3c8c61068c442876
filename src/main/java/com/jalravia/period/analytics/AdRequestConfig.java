/*
 * Builds the ad request list for each app placement. Each public load method fixes four unit ids
 * and a location tag, then hands them to one of three private builders, which append up to three
 * entries to the caller's list in the order "h", "r", "n" and pass the list to AdSourceFilter with
 * the tag. Which entries appear depends on the public static flags, read on every call, so
 * changing a flag affects only lists built afterwards. saveAdError keeps the latest ad error code
 * and its time in the app preferences.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.ads.AdSourceFilter;
import com.jalravia.period.database.AppSettings;
import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.a_2;
import com.obrobex.baseadlib.ads.c_2;

public class AdRequestConfig {

    /**
     * Gates the "h" entry in both layout builders; requestChildAds does not read it.
     */
    public static boolean primaryAdEnabled = true;


    /**
     * Gates the "r" entry in both layout builders.
     */
    public static boolean secondaryAdEnabled = true;


    /**
     * Gates the "n" entry, which is created with an empty id and carries only layout values, never
     * an old_id.
     */
    public static boolean fallbackAdEnabled = true;


    /**
     * This flag and the next gate the "h" and "r" entries of requestChildAds only; the three flags
     * above have no effect there.
     */
    public static boolean primaryChildAdEnabled = true;

    public static boolean secondaryChildAdEnabled = true;

    public static ADRequestList loadInterstitialAds(Context context, ADRequestList requests) {
        String nativeBackupId = "-app-pub-/";
        String nativeHighId = "-app-pub-/";
        String nativeReadyId = "-app-pub-/";
        String nativeReadyBackupId = "-app-pub-/";
        String locationTag = "AD_INTERSTITIAL";

        // The argument order differs from the other loaders: the "h" entry gets nativeHighId with
        // old_id nativeReadyId, and the "r" entry gets nativeBackupId with old_id
        // nativeReadyBackupId; no "n" entry is ever added for this placement.
        return requestChildAds(context, nativeHighId, nativeReadyId, nativeBackupId, nativeReadyBackupId, requests,
                locationTag);
    }

    public static ADRequestList loadRewardAds(Context context, ADRequestList requests) {
        String nativeBackupId = "-app-pub-/";
        String nativeHighId = "-app-pub-/";
        String nativeReadyId = "-app-pub-/";
        String nativeReadyBackupId = "-app-pub-/";
        String locationTag = "AD_R_N";
        // Through requestAdsWithLayout's parameter order, the "h" entry uses nativeBackupId with
        // old_id nativeHighId, and "r" uses nativeReadyId with old_id nativeReadyBackupId, all
        // with the main card layout.
        return requestAdsWithLayout(context, R.layout.ad_layout_card_main, nativeBackupId, nativeHighId,
                nativeReadyId, nativeReadyBackupId, requests, locationTag);
    }

    public static ADRequestList loadSymptomAds(Context context, ADRequestList requests) {
        String nativeBackupId = "-apppub-/";
        String nativeHighId = "-app--/";
        String nativeReadyId = "--/";
        String nativeReadyBackupId = "--pub-/";

        String locationTag = "R_N_Symp";
        // Same builder and card layout as the reward placement, differing only in ids and tag.
        return requestAdsWithLayout(context, R.layout.ad_layout_card_main, nativeBackupId, nativeHighId, nativeReadyId,
                nativeReadyBackupId, requests, locationTag);
    }

    public static ADRequestList loadBannerAds(Context context, ADRequestList requests) {
        String nativeBackupId = "-app-pub-/AD_UNIT_ID_1";
        String nativeHighId = "-app-pub-/AD_UNIT_ID_2";
        String nativeReadyId = "-app-pub-/AD_UNIT_ID_3";
        String nativeReadyBackupId = "-app-pub-/AD_UNIT_ID_4";
        String locationTag = "AD_B";
        // Passing 0 for both layouts makes the builder skip every optional key, so the entries
        // carry only their ids, with no old_id and no layout values.
        return requestAdsWithLayouts(context, 0, 0, nativeBackupId, nativeHighId, nativeReadyId,
                nativeReadyBackupId, requests, locationTag);
    }

    public static ADRequestList loadCalendarAds(Context context, ADRequestList requests) {
        String nativeBackupId = "-app-pub-/AD_UNIT_ID_5";
        String nativeHighId = "-app-pub-/AD_UNIT_ID_6";
        String nativeReadyId = "-app-pub-/AD_UNIT_ID_7";
        String nativeReadyBackupId = "-pub-/AD_UNIT_ID_8";
        String locationTag = "R_N_Calendar";
        // Both layout ids are non-zero, so the "h" and "r" entries get old_id plus both layout
        // ids, and the "n" entry gets the two layout ids.
        return requestAdsWithLayouts(context, R.layout.ad_layout_card_calendar, R.layout.ad_layout_root_calendar,
                nativeBackupId, nativeHighId, nativeReadyId, nativeReadyBackupId, requests, locationTag);
    }

    /**
     * 添加带布局和根布局的广告请求（两者都不为0时才设置布局）
     */
    private static ADRequestList requestAdsWithLayouts(Context context, int layoutId, int rootId,
                                                              String highBackUpId, String highReadyId, String readyId,
                                                              String backUpId, ADRequestList requests, String locationTag) {
        // Example with layoutId 0 and rootId 5: each branch's condition is false, so old_id is
        // left out as well, not only the layouts.
        if (primaryAdEnabled) {
            a_2 adRequest = new a_2(highBackUpId);
            if (layoutId != 0 && rootId != 0) {
                adRequest.b().putString("old_id", highReadyId);
                adRequest.b().putInt("layout_id", layoutId);
                adRequest.b().putInt("root_layout_id", rootId);
            }
            requests.add(new c_2(com.obrobex.a.a_2.b, "h", adRequest));
        }
        if (secondaryAdEnabled) {
            a_2 adRequest = new a_2(readyId);
            if (layoutId != 0 && rootId != 0) {
                adRequest.b().putString("old_id", backUpId);
                adRequest.b().putInt("layout_id", layoutId);
                adRequest.b().putInt("root_layout_id", rootId);
            }
            requests.add(new c_2(com.obrobex.a.a_2.b, "r", adRequest));
        }

        if (fallbackAdEnabled) {
            a_2 facebookRequest = new a_2("");
            if (layoutId != 0 && rootId != 0) {
                facebookRequest.b().putInt("layout_id", layoutId);
                facebookRequest.b().putInt("root_layout_id", rootId);
            }
            requests.add(new c_2(com.obrobex.d.b.a, "n", facebookRequest));
        }
        // The caller receives whatever filterByConfigA gives back for this tag, not necessarily
        // the list that was passed in.
        return new AdSourceFilter().filterByConfigA(context, requests, locationTag);
    }

    /**
     * 添加带布局的广告请求
     */
    private static ADRequestList requestAdsWithLayout(Context context, int layoutId, String highBackUpId,
                                                             String highReadyId, String readyId,
                                                             String backUpId, ADRequestList requests, String locationTag) {
        // Unlike the two-layout builder, old_id and layout_id are put unconditionally, so a
        // layoutId of 0 is still stored as 0.
        if (primaryAdEnabled) {
            a_2 adRequest = new a_2(highBackUpId);
            adRequest.b().putString("old_id", highReadyId);
            adRequest.b().putInt("layout_id", layoutId);
            requests.add(new c_2(com.obrobex.a.a_2.c, "h", adRequest));
        }

        if (secondaryAdEnabled) {
            a_2 adRequest = new a_2(readyId);
            adRequest.b().putString("old_id", backUpId);
            adRequest.b().putInt("layout_id", layoutId);
            requests.add(new c_2(com.obrobex.a.a_2.c, "r", adRequest));
        }

        if (fallbackAdEnabled) {
            a_2 facebookRequest = new a_2("");
            facebookRequest.b().putInt("layout_id", layoutId);
            requests.add(new c_2(com.obrobex.d.b.b, "n", facebookRequest));
        }
        // Filtering here goes through filterByConfigB, and its result is what the caller receives.
        return new AdSourceFilter().filterByConfigB(context, requests, locationTag);
    }

    /**
     * 添加带 ad_for_child 标记的广告请求
     */
    private static ADRequestList requestChildAds(Context context, String highBackUpId, String highReadyId, String readyId,
                                                        String backUpId, ADRequestList requests, String locationTag) {
        if (primaryChildAdEnabled) {
            a_2 adRequest = new a_2(highBackUpId);
            adRequest.b().putString("old_id", highReadyId);
            // ad_for_child is true whenever AppSettings does not report an adult user; the setting
            // is read again for each entry.
            adRequest.b().putBoolean("ad_for_child", !AppSettings.isAdultUser(context));

            requests.add(new c_2(com.obrobex.a.a_2.d, "h", adRequest));
        }

        if (secondaryChildAdEnabled) {
            a_2 adRequest = new a_2(readyId);
            adRequest.b().putString("old_id", backUpId);
            adRequest.b().putBoolean("ad_for_child", !AppSettings.isAdultUser(context));


            requests.add(new c_2(com.obrobex.a.a_2.d, "r", adRequest));
        }

        // The method returns the list it was given, after filterByConfigC has run on it with the
        // tag.
        new AdSourceFilter().filterByConfigC(context, requests, locationTag);
        return requests;
    }


    /**
     * Both values go into one editor and are committed together by apply(), so the code and its
     * time in milliseconds change as a pair.
     */
    public static void saveAdError(Context activity, int ad_error_code) {
        SharedPreferences.Editor editor = AppSettings.getPrefs(activity).edit();
        editor.putInt("ad_error_code", ad_error_code);
        editor.putLong("ad_error_time", System.currentTimeMillis());
        editor.apply();
    }
}
