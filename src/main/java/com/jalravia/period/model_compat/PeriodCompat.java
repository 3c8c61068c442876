/*
 * Extends Period with a second start date kept equal to the start date, a separately stored
 * pregnancy date, a pregnant flag, and JSON round trips. The overridden setStartDate updates
 * startDate2, and setPredicted clears the pregnancy date, so the order of setter calls matters.
 * toJson writes a full record and toSyncJson a short one that parseJson reads back. parseJson also
 * accepts a bare integer as the pregnancy date.
 */
package com.jalravia.period.model_compat;

import com.dralavia.periodcalendar.model.Period;
import com.jalravia.period.database.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodCompat extends Period {
    /**
     * Set along with the start date by the constructors and setStartDate; only setStartDate2 makes
     * it differ.
     */
    private long startDate2 = 0;

    private int pregnancyDate;

    private boolean pregnant;

    public PeriodCompat() {
        super();
    }

    public PeriodCompat(long startDate, int periodLength, int cycleLength,
                        int pregnancyDate, boolean isPredicted) {
        super(startDate, periodLength, cycleLength, pregnancyDate, isPredicted);
        startDate2 = startDate;
    }

    public PeriodCompat(long startDate, int periodLength, int cycleLength,
                        int pregnancyDate, boolean isPredicted, String jsonString) {
        super(startDate, periodLength, cycleLength, pregnancyDate, isPredicted);
        this.startDate2 = startDate;
        // Runs after super, so isPredicted is already set when parseJson decides whether to read
        // the pregnancy date.
        parseJson(jsonString);
    }

    public PeriodCompat(PeriodCompat oldPeriod) {
        super();
        setStartDate(oldPeriod.getStartDate());
        setCycleLength(oldPeriod.getCycleLength());
        setPeriodLength(oldPeriod.getPeriodLength());
        setPredicted(oldPeriod.isPredicted());
        // setPredicted clears the pregnancy date, so it is copied afterwards
        setPregnancyDate(oldPeriod.getPregnancyDate());
        // Must follow setStartDate, which would otherwise leave startDate2 equal to the plain
        // start date.
        setStartDate2(oldPeriod.getStartDate2());
        setFlowLevel(oldPeriod.getFlowLevel());
    }

    /**
     * With true, Integer.MIN_VALUE becomes 0, so callers passing the result to Math.abs never get
     * a negative; with false, getCycleLength comes back unchanged.
     */
    public int getPeriodLength(boolean isKmp) {
        if (isKmp) {
            int i = getCycleLength();
            if (i == Integer.MIN_VALUE) {
                i = 0;
            }

            return i;
        } else {
            return getCycleLength();
        }
    }

    /**
     * Writes "period" from getPeriodLength(true), "cycle" from getPeriodLength(), "pregnancy" from
     * isPredicted() and "uid" from getFlowLevel(). A JSONException is printed and the object built
     * so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("start", getStartDate());
            json.put("period", getPeriodLength(true));
            json.put("cycle", getPeriodLength());
            json.put("pregnancy", isPredicted());
            json.put("uid", getFlowLevel());
            json.put("pregnancy_date", getPregnancyDate());
            json.put("date_str", AppSettings.dateUtils.formatDate(getStartDate()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonString() {
        String jsonString = toJson().toString();
        return jsonString;
    }

    /**
     * Input not starting with '{', null included, is read as an integer pregnancy date; a null or
     * non-numeric string fails parseInt, which is printed and leaves the date unchanged. A JSON
     * object sets the date from "pregnancyDate" only when predicted, defaulting to 0. A non-empty
     * "date_str" resets both start dates. It reads the key toSyncJson writes, not the
     * "pregnancy_date" key toJson writes.
     */
    public void parseJson(String jsonString) {
        if (jsonString == null || !jsonString.startsWith("{")) {
            try {
                pregnancyDate = Integer.parseInt(jsonString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (isPredicted()) {
                    pregnancyDate = json.optInt("pregnancyDate", 0);
                }
                String dateStr = json.optString("date_str", "");
                if (!dateStr.equals("")) {
                    setStartDate(AppSettings.dateUtils.parseDate(dateStr));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only "date_str", plus "pregnancyDate" for a predicted period, so parseJson on this
     * output restores both.
     */
    public String toSyncJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("date_str", AppSettings.dateUtils.formatDate(getStartDate()));
            if (isPredicted()) {
                json.put("pregnancyDate", pregnancyDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setPregnancyDate(final int pregnancyDate) {
        this.pregnancyDate = pregnancyDate;
    }

    public int getPregnancyDate() {
        return this.pregnancyDate;
    }

    @Override
    public void setPredicted(final boolean isPredicted) {
        // Cleared first, so after this call the pregnancy date is 0 until set again.
        setPregnancyDate(0);
        super.setPredicted(isPredicted);
    }

    /**
     * Nothing else in this class reads or sets this flag.
     */
    public boolean isPregnant() {
        return this.pregnant;
    }

    public void setPregnant(final boolean pregnant) {
        this.pregnant = pregnant;
    }

    public void setStartDate2(final long startDate2) {
        this.startDate2 = startDate2;
    }

    public long getStartDate2() {
        return this.startDate2;
    }

    @Override
    public void setStartDate(final long startDate) {
        super.setStartDate(startDate);
        this.startDate2 = startDate;
    }
}
