/*
 * Adds app-level settings to the base ad helper. Simple values are read and written through the
 * preferences returned by f. The other getters parse the ad config string from t on every call and
 * pull one key from it. A missing config, a missing key or a parse error gives the getter's
 * default: 3300000 ms for the ad cache time and "" for text values.
 */
package com.jalravia.period.database;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class RemoteConfig extends com.obrobex.baseadlib.a.a_2 {
    public static String getMoreAppCode(Context context) {
        return f(context).getString("moreappCode", "");
    }

    public static void setUseCount(Context context, int i) {
        f(context).edit().putInt("use_c", i).apply();
    }

    public static boolean isUseCountZero(Context context) {
        // A count that was never set also reads as 0, so this is true before the first
        // setUseCount.
        if (f(context).getInt("use_c", 0) == 0) {
            return true;
        }
        return false;
    }

    public static long getFullAdsCacheTime(Context context) {
        String config = t(context);
        if (TextUtils.isEmpty(config)) {
            // 3300000 ms is 55 minutes; the same default is returned when the key is missing or
            // the JSON fails to parse.
            return 3300000;
        }
        try {
            JSONObject jSONObject = new JSONObject(config);
            if (jSONObject.has("full_ads_cache_time")) {
                // optLong gives 0 for a value that is present but not a number, not the 55-minute
                // default, so such a value ends the ad cache almost at once.
                return jSONObject.optLong("full_ads_cache_time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3300000;
    }

    /**
     * Text under "permission_text", or "" when there is no config, no such key or unparsable JSON.
     */
    public static String getPermissionText(Context context) {
        String config = t(context);
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            JSONObject jSONObject = new JSONObject(config);
            if (jSONObject.has("permission_text")) {
                return jSONObject.optString("permission_text");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The update offer (a JSON object as text) under "update" in the ad config, "" when none.
     */
    public static String getUpdateJson(Context context) {
        String config = t(context);
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            JSONObject jSONObject = new JSONObject(config);
            if (jSONObject.has("update")) {
                return jSONObject.optString("update", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Text under "reminder_videos", or "" when it is missing or the config cannot be parsed.
     */
    public static String getReminderVideos(Context context) {
        String config = t(context);
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            JSONObject jSONObject = new JSONObject(config);
            if (jSONObject.has("reminder_videos")) {
                return jSONObject.optString("reminder_videos", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
