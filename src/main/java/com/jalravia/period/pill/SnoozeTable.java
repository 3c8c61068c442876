/*
 * Keeps a snooze deadline for each pill id in memory. The table is loaded from a JSON array in app
 * settings when it is constructed, and save writes the whole table back. setSnoozeTime changes
 * only the in-memory map, so a caller must call save for the change to persist.
 */
package com.jalravia.period.pill;

import android.content.Context;

import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for storing alarm---snooze(unix timestamp) pairs. For storing which pills are being snoozed, till when.
 */
public class SnoozeTable {
    /**
     * Maps a pill id to the time in milliseconds until which that pill is snoozed.
     */
    private HashMap<Integer, Long> snoozes;
    private Context context;

    public SnoozeTable(Context context) {
        this.context = context;
        snoozes = new HashMap<Integer, Long>();
        String json = AppSettings.getSnoozeJson(context);
        if (!json.equals("")) {
            JSONArray array;
            try {
                array = new JSONArray(json);
                for (int i=0; i<array.length(); i++) {
                    JSONObject snooze = array.getJSONObject(i);
                    // A missing id or time reads as 0, and a repeated id keeps the last value; if
                    // parsing fails partway, entries already read stay in the map.
                    snoozes.put(snooze.optInt("id", 0), snooze.optLong("time", 0));
                }
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "SnoozeTable", 0, e, "");
                e.printStackTrace();
            }
        }
    }

    public boolean isSnoozed(int pillId) {
        // True while the stored time is at or after the current clock; past entries stay in the
        // map but return false.
        return snoozes.containsKey(pillId) && (snoozes.get(pillId) >= System.currentTimeMillis());
    }

    public long getSnoozeTime(int pillId) {
        // Call only for ids that have an entry, because an absent id unboxes null and throws.
        return snoozes.get(pillId);
    }

    public void setSnoozeTime(int pillId, long time) {
        snoozes.put(pillId, time);
    }

    /**
     * Writes every entry, including expired ones, as objects with "id" and "time" keys.
     */
    public void save() {
        JSONArray array = new JSONArray();
        for (int id : snoozes.keySet()) {
            long time = snoozes.get(id);
            try {
                JSONObject snooze = new JSONObject();
                snooze.put("id", id);
                snooze.put("time", time);
                array.put(snooze);
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "SnoozeTable", 1, e, "");
                e.printStackTrace();
            }
        }
        AppSettings.setSnoozeJson(context, array.toString());
    }
}
