/*
 * Parses and writes injection schedule settings for a wrapped Pill: the step count week, and the
 * unit that Pill.describeInjection reads as weeks when 0 and as months otherwise. The constructor
 * binds the pill and context and then reads pillTypeJson. toJson writes these two values together
 * with the pill's hour, minute, describe, snooze values and alert setting.
 */
package com.jalravia.period.pill;

import android.content.Context;

import com.jalravia.period.analytics.AnalyticsHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PillInjection extends PillCompat implements Serializable {

    private int week;
    private int unit;
    /**
     * Transient, so it is not serialized; it is used only for error reporting.
     */
    private transient Context context;

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * The pill must be set before loadSettings reads its pillTypeJson.
     */
    public PillInjection(Context context, Pill pill) {
        this.context = context;
        this.setPill(pill);
        this.loadSettings();
    }

    private void loadSettings() {
        // Null or empty JSON gives one month per injection (week 1, unit 1), and a missing key
        // falls back to the same values. Malformed JSON leaves both at 0.
        if (getPill().getPillTypeJson() == null || getPill().getPillTypeJson().equals("")) {
            setDefaults();
        } else {
            try {
                JSONObject json = new JSONObject(getPill().getPillTypeJson());
                this.setWeek(json.optInt("week", 1));
                this.setUnit(json.optInt("unit", 1));
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "PillInjection", 0, e, "");
                e.printStackTrace();
            }
        }
    }

    private void setDefaults() {
        this.setWeek(1);
        this.setUnit(1);
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("hour", getPill().getHour());
            json.put("minute", getPill().getMinute());
            json.put("week", getWeek());
            json.put("unit", getUnit());
            json.put("describe", getPill().getDescribe());
            json.put("snooze_interval", getPill().getSnoozeInterval());
            json.put("snooze_repeat", getPill().getSnoozeRepeat());
            json.put("alert_setting", getPill().getAlertSetting().toJson());
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "PillInjection", 1, e, "");
            e.printStackTrace();
        }
        return json.toString();
    }
}
