/*
 * Reads and writes the settings of a daily pill schedule for a wrapped Pill. The constructor
 * stores the context and the pill, then parses the pill's pillTypeJson into continue days, break
 * days and the everyday and placebo flags. toJson builds the full settings string by merging these
 * with the pill's hour, minute, describe, snooze values and alert setting, using the keys
 * Pill.loadFromJson reads back.
 */
package com.jalravia.period.pill;

import android.content.Context;

import com.jalravia.period.analytics.AnalyticsHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PillBirthControl extends PillCompat implements Serializable {

    private int breakDays;
    private int continueDays;
    private boolean everydayPill;
    private boolean placeboSwitch;
    /**
     * Transient, so it is not serialized; it is used only for error reporting.
     */
    private transient Context context;

    public int getContinueDays() {
        return continueDays;
    }

    public void setContinueDays(int continueDays) {
        this.continueDays = continueDays;
    }

    public int getBreakDays() {
        return breakDays;
    }

    public void setBreakDays(int breakDays) {
        this.breakDays = breakDays;
    }

    public boolean isEverydayPill() {
        return everydayPill;
    }

    public void setEverydayPill(boolean everydayPill) {
        this.everydayPill = everydayPill;
    }

    public boolean isPlaceboSwitch() {
        return placeboSwitch;
    }

    public void setPlaceboSwitch(boolean placeboSwitch) {
        this.placeboSwitch = placeboSwitch;
    }

    /**
     * The pill and context must be set before loadSettings runs, because it reads the pill and
     * reports errors through the context.
     */
    public PillBirthControl(Context context, Pill pill) {
        this.context = context;
        this.setPill(pill);
        this.loadSettings();
    }

    private void loadSettings() {
        // Null or empty JSON gives 21, 7, false and false. Malformed JSON leaves the fields at 0
        // and false instead, because setDefaults is not called in that case.
        if (getPill().getPillTypeJson() == null || getPill().getPillTypeJson().equals("")) {
            this.setDefaults();
        } else {
            try {
                JSONObject json = new JSONObject(getPill().getPillTypeJson());
                this.setContinueDays(json.optInt("continue_pill_days", 21));
                this.setBreakDays(json.optInt("break_days", 7));
                this.setEverydayPill(json.optBoolean("everyday_pill", false));
                this.setPlaceboSwitch(json.optBoolean("placebo_switch", false));
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "PillBirthControl", 0, e, "");
                e.printStackTrace();
            }
        }

    }

    private void setDefaults() {
        this.setContinueDays(21);
        this.setBreakDays(7);
        this.setEverydayPill(false);
        this.setPlaceboSwitch(false);
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("hour", getPill().getHour());
            json.put("minute", getPill().getMinute());
            json.put("continue_pill_days", getContinueDays());
            json.put("break_days", getBreakDays());
            json.put("describe", getPill().getDescribe());
            json.put("snooze_interval", getPill().getSnoozeInterval());
            json.put("snooze_repeat", getPill().getSnoozeRepeat());
            // The alert setting is nested as its own toJson result, which Pill.loadFromJson reads
            // back with optString and passes to the AlertSetting constructor.
            json.put("alert_setting", getPill().getAlertSetting().toJson());
            json.put("everyday_pill", isEverydayPill());
            json.put("placebo_switch", isPlaceboSwitch());
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "PillBirthControl", 1, e, "");
            e.printStackTrace();
        }
        return json.toString();
    }

}
