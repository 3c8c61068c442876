/*
 * Holds the break length for a patch schedule, read from break_days in the pill's pillTypeJson
 * with 7 as the default. It writes the patch settings string from that value plus the pill's hour,
 * minute, describe, snooze values and alert setting. The fixed 21-day application phase is not
 * stored here; Pill.describePatch assumes it.
 */
package com.jalravia.period.pill;

import android.content.Context;

import com.jalravia.period.analytics.AnalyticsHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PillPatch extends PillCompat implements Serializable{

    private int breakDays;
    private transient Context context;

    public int getBreakDays() {
        return breakDays;
    }

    public void setBreakDays(int breakDays) {
        this.breakDays = breakDays;
    }

    /**
     * The pill and context are stored before loadSettings, which reads the pill and reports parse
     * errors through the context.
     */
    public PillPatch(Context context, Pill pill) {
        this.context = context;
        this.setPill(pill);
        this.loadSettings();
    }

    private void loadSettings() {
        // Null or empty JSON gives 7 break days, while unparseable JSON leaves breakDays at 0.
        if (getPill().getPillTypeJson() == null || getPill().getPillTypeJson().equals("")) {
            this.setDefaults();
        } else {
            try {
                JSONObject json = new JSONObject(getPill().getPillTypeJson());
                this.setBreakDays(json.optInt("break_days", 7));
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "PillPatch", 0, e, "");
                e.printStackTrace();
            }
        }
    }

    private void setDefaults() {
        this.setBreakDays(7);
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("hour", getPill().getHour());
            json.put("minute", getPill().getMinute());
            json.put("break_days", getBreakDays());
            json.put("describe", getPill().getDescribe());
            json.put("snooze_interval", getPill().getSnoozeInterval());
            json.put("snooze_repeat", getPill().getSnoozeRepeat());
            json.put("alert_setting", getPill().getAlertSetting().toJson());

        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "PillPatch", 1, e, "");
            e.printStackTrace();
        }

        return json.toString();
    }
}
