/*
 * Wraps a Pill with its continue days, break days and removal tip, which are read from the pill's
 * type JSON as soon as the object is constructed. toJson writes these back with the pill's hour,
 * minute, snooze and alert settings under the same key names that loadSettings reads, so the
 * values survive a round trip. The context is used only for reporting JSON errors.
 */
package com.jalravia.period.pill;

import android.content.Context;

import com.jalravia.period.analytics.AnalyticsHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PillVRing extends PillCompat implements Serializable {
    private int continueDays     = 21;
    private int breakDays        = 7;
    private String removeTip     = "";
    /**
     * Transient, so it is not serialized with the rest of the object and is null after default
     * deserialization.
     */
    private transient Context context;

    public PillVRing(Context context, Pill pill) {
        this.context = context;
        this.setPill(pill);
        loadSettings();
    }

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

    public String getRemoveTip() {
        return removeTip;
    }

    public void setRemoveTip(String removeTip) {
        this.removeTip = removeTip;
    }

    /**
     * Keys missing from the JSON fall back to 21 continue days and 7 break days; if parsing fails,
     * the fields keep their initial values (21, 7 and an empty tip).
     */
    private void loadSettings() {
        if ( getPill().getPillTypeJson() == null || getPill().getPillTypeJson().equals("") ) {
            setDefaults();
        } else {
            JSONObject json;
            try {
                json = new JSONObject( getPill().getPillTypeJson() );
                setContinueDays(json.optInt("continue_days", 21));
                setBreakDays(json.optInt("break_days", 7));
                // The insert tip is stored as the pill's description rather than in this class;
                // toJson reads it back from there.
                getPill().setDescribe(json.optString("insert_tip", ""));
                setRemoveTip(json.optString("remove_tip", ""));
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "PillVRing", 0, e, "");
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not reset removeTip, which keeps its field initializer of "".
     */
    private void setDefaults() {
        setContinueDays(21);
        setBreakDays(7);
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("continue_days", getContinueDays());
            json.put("break_days", getBreakDays());
            json.put("remove_tip", getRemoveTip());
            json.put("hour", getPill().getHour());
            json.put("minute", getPill().getMinute());
            json.put("insert_tip", getPill().getDescribe());
            json.put("snooze_interval", getPill().getSnoozeInterval());
            json.put("snooze_repeat", getPill().getSnoozeRepeat());
            json.put("alert_setting", getPill().getAlertSetting().toJson());
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "PillVRing", 1, e, "");
            e.printStackTrace();
        }
        return json.toString();
    }
}
