package com.jalravia.period.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings that belong to this install rather than to a user: they are neither saved into a
 * backup nor replaced when the account changes. Cleared with the others when the app is reset.
 */
public class ExtraSettings {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("extra_settings", Context.MODE_PRIVATE);
    }
}
