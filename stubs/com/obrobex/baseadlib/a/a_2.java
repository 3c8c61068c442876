// Stand-in for the ad library's preferences: its own prefs file, the ad config JSON and the per-placement source orders.
package com.obrobex.baseadlib.a;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class a_2 {

    public static SharedPreferences f(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    /**
     * The ad config JSON, "" when none was stored.
     */
    public static String t(Context context) {
        return f(context).getString("config", "");
    }

    /**
     * Source order (a JSON array as text) of the full-screen placement named key, "" when none.
     */
    public static String j(Context context, String key) {
        return placement(context, "full_screen_order", key);
    }

    /**
     * Source order of the banner and native placement named key, "" when none.
     */
    public static String k(Context context, String key) {
        return placement(context, "banner_order", key);
    }

    /**
     * Source order of the card placement named key, "" when none.
     */
    public static String l(Context context, String key) {
        return placement(context, "card_order", key);
    }

    private static String placement(Context context, String kind, String key) {
        String config = t(context);
        if (config.equals("")) {
            return "";
        }
        try {
            JSONObject orders = new JSONObject(config).optJSONObject(kind);
            if (orders == null || !orders.has(key)) {
                return "";
            }
            return orders.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
