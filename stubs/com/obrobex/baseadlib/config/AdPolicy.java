// Stand-in for the ad library's id policy: read from the stored ad config JSON, off when there is none.
package com.obrobex.baseadlib.config;

import android.content.Context;

import com.obrobex.baseadlib.a.a_2;

import org.json.JSONObject;

public class AdPolicy {

    public static boolean shouldUseAdxId(Context context) {
        return flag(context, "use_adx_id");
    }

    public static boolean shouldUseOldId(Context context) {
        return flag(context, "use_old_id");
    }

    private static boolean flag(Context context, String name) {
        String config = a_2.t(context);
        if (config.equals("")) {
            return false;
        }
        try {
            return new JSONObject(config).optBoolean(name, false);
        } catch (Exception e) {
            return false;
        }
    }
}
