/*
 * Holds one medication reminder entry and turns it into a short status line for a chosen day.
 * Scheduling details are not separate fields on disk: loadFromJson copies them out of a JSON
 * string into the hour, minute, snooze and alert fields and keeps the raw string, and the
 * description methods later reparse that same string for their type. describeFor picks a pill,
 * patch, ring or injection calculator from pillType. Each calculator builds its detailed text only
 * when the date equals AppSettings.DateUtils.today(), and otherwise returns a relative label.
 * toJson exports the stored row fields, with the type settings carried as the saved string.
 */
package com.jalravia.period.pill;

import android.content.Context;
import android.util.Log;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.model_compat.AlertSetting;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Pill implements Serializable {

    /**
     * Zero makes describeFor return an empty string; any other value lets the per-type description
     * run.
     */
    private int classify;
    private long id;
    private long uid;
    private String name = "";
    private long date;
    private String memo = "";
    private String pillExtensionJson = "";
    private int notificationSwitch;
    /**
     * Day the schedule counts from. The pill and patch arithmetic measures whole days from it, and
     * a start later than the described date switches to a start-time message.
     */
    private long startDate;
    private long endDate;
    private int snoozeInterval;
    private int snoozeRepeat;
    /**
     * Selects the description: 9 is injection, 7 is patch, 5 is ring, and any other value is the
     * daily pill.
     */
    private int pillType;
    /**
     * Raw per-type settings JSON as last passed to loadFromJson. It has no setter, so it changes
     * only there. The describe methods and the PillBirthControl, PillInjection and PillPatch
     * constructors each reparse it rather than reading cached values.
     */
    private String pillTypeJson = "";
    private boolean active;
    private AlertSetting alertSetting;
    /**
     * Reminder time of day, combined with the start date or the described date to build the
     * timestamps shown to the user.
     */
    private int hour;
    private int minute;
    private String describe = "";
    private String extra = "";

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getNotificationSwitch() {
        return notificationSwitch;
    }

    public void setNotificationSwitch(int notificationSwitch) {
        this.notificationSwitch = notificationSwitch;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getSnoozeInterval() {
        return snoozeInterval;
    }

    public void setSnoozeInterval(int snoozeInterval) {
        this.snoozeInterval = snoozeInterval;
    }

    public int getSnoozeRepeat() {
        return snoozeRepeat;
    }

    public void setSnoozeRepeat(int snoozeRepeat) {
        this.snoozeRepeat = snoozeRepeat;
    }

    public int getPillType() {
        return pillType;
    }

    public void setPillType(int pillType) {
        this.pillType = pillType;
    }

    public String getPillTypeJson() {
        return pillTypeJson;
    }


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getPillExtensionJson() {
        return pillExtensionJson;
    }

    public void setPillExtensionJson(String pillExtensionJson) {
        this.pillExtensionJson = pillExtensionJson;
    }

    public AlertSetting getAlertSetting() {
        return alertSetting;
    }

    public void setAlertSetting(AlertSetting alertSetting) {
        this.alertSetting = alertSetting;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Stores content verbatim as pillTypeJson before branching, even when it is null, so every
     * later reparse sees exactly what was given.
     */
    public void loadFromJson(Context context, String content) {
        this.pillTypeJson = content;
        // Null or empty content is treated as a new entry: the time is taken from the current
        // clock, the start is today, the end date and snooze values are 0, and a fresh
        // AlertSetting is built with true.
        if (content == null || content.equals("")) {
            Calendar validTime = Calendar.getInstance();
            validTime.setTimeInMillis(System.currentTimeMillis());
            this.setHour(validTime.get(Calendar.HOUR_OF_DAY));
            this.setMinute(validTime.get(Calendar.MINUTE));
            this.setStartDate(AppSettings.DateUtils.today());
            this.setEndDate(0);
            this.setSnoozeInterval(0);
            this.setSnoozeRepeat(0);
            AlertSetting alert = new AlertSetting(context, true);
            this.setAlertSetting(alert);
        } else {
            try {
                // Only hour, minute, describe, snooze and alert_setting are read here; startDate
                // and endDate keep whatever was set before. A missing key falls back to 0 or empty
                // text.
                JSONObject json = new JSONObject(content);
                this.setHour(json.optInt("hour", 0));
                this.setMinute(json.optInt("minute", 0));
                this.setDescribe(json.optString("describe", ""));
                this.setSnoozeInterval(json.optInt("snooze_interval", 0));
                this.setSnoozeRepeat(json.optInt("snooze_repeat", 0));
                AlertSetting alert = new AlertSetting(context, json.optString("alert_setting", ""));
                this.setAlertSetting(alert);
            } catch (JSONException e) {
                // On malformed JSON, any field not yet assigned keeps its previous value; the
                // exception is only printed.
                e.printStackTrace();
            }
        }


    }


    /**
     * Returns empty text when classify is 0. Otherwise pillType 9, 7 and 5 route to the injection,
     * patch and ring texts, and every other type goes to the daily pill text; each calculator
     * receives this same object as its pill argument.
     */
    public String describeFor(BaseActivity context, long date) {
        if (getClassify() == 0) return "";
        switch (getPillType()) {
            case 9:
                return describeInjection(context, this, date);
            case 7:
                return describePatch(context, this, date);
            case 5:
                return describeRing(context, this, date);
            default:
                return describePill(context, this, date);
        }
    }

    /**
     * Cycle lengths come from pillTypeJson, with 21 taken days and 7 break days as defaults. These
     * defaults stay in effect when parsing fails, since the failure is only reported with code 0.
     */
    private String describePill(BaseActivity context, Pill pill, long date) {
        if (date == AppSettings.DateUtils.today()) {
            StringBuilder description = new StringBuilder();
            int takeContinueDays = 21, takeBreakDays = 7;
            boolean takeEveryDay = false;
            if (this.getPillTypeJson() != null && !this.getPillTypeJson().equals("")) {
                try {
                    JSONObject json = new JSONObject(this.getPillTypeJson());
                    takeContinueDays = json.optInt("continue_pill_days", 21);
                    takeBreakDays = json.optInt("break_days", 7);
                    takeEveryDay = json.optBoolean("everyday_pill", false);
                } catch (JSONException e) {
                    AnalyticsHelper.getInstance().reportError(context, "Pill", 0, e, "");
                    e.printStackTrace();
                }
            }
            // A start later than the described date yields the first-dose time: the start day at
            // the reminder hour and minute.
            long startDate = pill.getStartDate();
            // More than the date for take pill
            if (startDate > date) {
                description.append(context.getString(R.string.take_pill_time));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDate);
                calendar.set(Calendar.HOUR_OF_DAY, pill.getHour());
                calendar.set(Calendar.MINUTE, pill.getMinute());
                description.append(AppSettings.DateUtils.formatDate(context, calendar.getTimeInMillis(), context.locale));
            } else if (!takeEveryDay) {
                try {
                    long today = AppSettings.DateUtils.startOfDay(date, 0);

                    // Whole days since the start are the millisecond gap divided by 86,400,000 and
                    // rounded half up. A gap that is not an exact multiple of 24 hours therefore
                    // lands on the nearest day, e.g. 29.96 days counts as 30.
                    double interval = today - startDate;
                    double value = interval / (1000 * 60 * 60 * 24);

                    BigDecimal d = new BigDecimal(value);
                    BigDecimal n = d.setScale(0, BigDecimal.ROUND_HALF_UP);
                    int startDateBetween = n.intValue();


                    // Position within the repeating cycle. With 21 and 7, day 30 gives 30 % 28 =
                    // 2, shown as pill 3 of 21; day 24 gives 24, which is a break day.
                    int takeDate = startDateBetween % (takeContinueDays + takeBreakDays);
                    String daysLabel = CycleFormatter.getDaysLabel(takeContinueDays, context).toLowerCase();
                    // Calculate the tablet number displayed in that period
                    if (takeDate < takeContinueDays) {
                        // For Spanish the text is assembled inline instead of through
                        // take_pill_days.
                        if (context.locale.getLanguage().toLowerCase().equals("es")) {
                            description.append("Pastilla" + (takeDate + 1) + " de " + takeContinueDays);
                        } else {
                            description.append(context.getString(R.string.take_pill_days, takeDate + 1, takeContinueDays, daysLabel));
                        }
                    } else {
                        // Converts the position to a 1-based break day: 24 - 21 + 1 = 4, shown as
                        // 4 of 7.
                        takeDate = takeDate - takeContinueDays + 1;
                        // A new PillBirthControl reparses the same JSON only to read
                        // placebo_switch, which chooses between the placebo wording and the break
                        // wording.
                        if (new PillBirthControl(context, pill).isPlaceboSwitch()) {
                            description.append(context.getString(R.string.placebo_pill_days));
                        } else {
                            description.append(context.getString(R.string.break_days_tip));
                        }
                        description.append("\n\n");
                        if (context.locale.getLanguage().toLowerCase().equals("es")) {
                            description.append("Pastilla" + takeDate + " de " + takeBreakDays);
                        } else {
                            description.append(context.getString(R.string.take_pill_days, takeDate, takeBreakDays, daysLabel));
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the cycle block is reported with code 1; text already
                    // appended is kept and returned.
                    AnalyticsHelper.getInstance().reportError(context, "Pill", 1, e, "");
                    e.printStackTrace();
                }
            }
            return description.toString();
        } else {
            // For any other date the text is a label. One day after today reads as tomorrow and
            // one day before as yesterday. A value on today's date key that does not equal today()
            // shows its time, and anything else shows its full date.
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == 1)
                return context.getString(R.string.pill_of, context.getString(R.string.tomorrow).toLowerCase());
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == -1)
                return context.getString(R.string.pill_of, context.getString(R.string.yesterday).toLowerCase());
            if (AppSettings.DateUtils.dateKey(date).equals(AppSettings.DateUtils.dateKey(AppSettings.DateUtils.today())))
                return context.getString(R.string.pill_of, AppSettings.DateUtils.formatTime(context, date, context.locale));
            return context.getString(R.string.pill_of, AppSettings.DateUtils.formatDate(context, date, context.locale));
        }
    }

    /**
     * For today, walks forward from the start date in steps until it reaches or passes the date,
     * and reports that point as the next injection. The week value is the step count: unit 0 means
     * weeks and any other unit means months.
     */
    private String describeInjection(BaseActivity context, Pill pill, long date) {
        if (date == AppSettings.DateUtils.today()) {
            PillInjection injection = new PillInjection(context, pill);
            long sampleDate = pill.getStartDate();
            int daysOffset = injection.getWeek();
            if (injection.getUnit() == 0) {
                // Weekly steps of week * 7 days. Example: with week 12, start day 0 and date day
                // 100, day 84 is still before the date but day 168 is not, so day 168 is shown. A
                // start on or after the date is returned unchanged.
                while (sampleDate < date) {
                    sampleDate = sampleDate + daysOffset * 7 * 86400000L;
                }
            } else {
                Calendar monthCalendar = Calendar.getInstance();
                int monthIndex = 0;
                // Each monthly step is recomputed from the original start as week * monthIndex
                // months, not added onto the previous result, so month-end clamping does not build
                // up. Starting Jan 31 with week 1, the third step is Apr 30, while adding one
                // month at a time would give Apr 28.
                while (sampleDate < date) {
                    monthCalendar.setTimeInMillis(pill.getStartDate());
                    monthIndex = monthIndex + 1;
                    monthCalendar.add(Calendar.MONTH, daysOffset * monthIndex);
                    sampleDate = monthCalendar.getTimeInMillis();
                }
            }
            return context.getString(R.string.contraceptive_injection_next_time) + " " + AppSettings.DateUtils.formatDate(context, sampleDate, context.locale);
        } else {
            // Same relative labelling as the daily pill, using the injection string.
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == 1)
                return context.getString(R.string.injection_of, context.getString(R.string.tomorrow).toLowerCase());
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == -1)
                return context.getString(R.string.injection_of, context.getString(R.string.yesterday).toLowerCase());
            if (AppSettings.DateUtils.dateKey(date).equals(AppSettings.DateUtils.dateKey(AppSettings.DateUtils.today())))
                return context.getString(R.string.injection_of, AppSettings.DateUtils.formatTime(context, date, context.locale));
            return context.getString(R.string.injection_of, AppSettings.DateUtils.formatDate(context, date, context.locale));

        }
    }

    /**
     * Assumes a fixed 21-day application phase made of three 7-day patches, followed by break_days
     * from pillTypeJson (default 7). For today it reports the next change time and which patch and
     * day of it the date falls on.
     */
    private String describePatch(BaseActivity context, Pill pill, long date) {
        if (date == AppSettings.DateUtils.today()) {
            StringBuilder description = new StringBuilder();
            int takeBreakDays = 7;
            if (this.getPillTypeJson() != null && !this.getPillTypeJson().equals("")) {
                try {
                    takeBreakDays = new JSONObject(this.getPillTypeJson()).optInt("break_days", 7);
                } catch (JSONException e) {
                    AnalyticsHelper.getInstance().reportError(context, "Pill", 3, e, "");
                    e.printStackTrace();
                }
            }
            // A start after the date yields the first application time, which is the start day at
            // the reminder time.
            long startDate = pill.getStartDate();
            // More than the date for replacing patches
            if (startDate > date) {
                description.append(context.getString(R.string.apply_patch_time));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(pill.getStartDate());
                calendar.set(Calendar.HOUR_OF_DAY, pill.getHour());
                calendar.set(Calendar.MINUTE, pill.getMinute());
                description.append(AppSettings.DateUtils.formatDate(context, calendar.getTimeInMillis(), context.locale));
            } else {
                // Day counting uses the same round-half-up whole-day gap as the daily pill.
                long today = AppSettings.DateUtils.startOfDay(date, 0);
                double interval = today - pill.getStartDate();

                double value = interval / (1000 * 60 * 60 * 24);
                BigDecimal d = new BigDecimal(value);
                BigDecimal n = d.setScale(0, BigDecimal.ROUND_HALF_UP);

                int startDateBetween = n.intValue();
                // Position in a cycle of 21 + break days, which is 28 with the default.
                int currentDate = startDateBetween % (21 + takeBreakDays);
                Log.e("value", currentDate + "..." + startDateBetween);

                if (currentDate < 21) {
                    // Patch number 1 to 3 and day 1 to 7 within it; for example, currentDate 9
                    // gives week 2, day 3.
                    int currentWeek = currentDate / 7 + 1;
                    int currentWeekDay = (currentDate % 7) + 1;
                    description.append(context.getString(R.string.apply_patch_time) + " ");
                    Calendar calendar = buildCalendar(date, pill.getHour(), pill.getMinute());
                    // In weeks 1 and 2 the next change falls at the start of the next week: day 3
                    // adds 7 - 3 + 1 = 5 days, reaching cycle day 14.
                    if (currentWeek < 3) {
                        int remind = 7 - currentWeekDay;
                        calendar.add(Calendar.DAY_OF_YEAR, remind + 1);
                    } else {
                        // In week 3 the next application comes after the break: currentDate 15
                        // (day 2) adds 5 + 7 + 1 = 13 days, reaching day 28, which is the start of
                        // the next cycle.
                        calendar.add(Calendar.DAY_OF_YEAR, (7 - currentWeekDay) + takeBreakDays + 1);
                    }
                    description.append(AppSettings.DateUtils.formatDate(context, calendar.getTimeInMillis(), context.locale));
                    description.append("\n\n");

                    // The patch name lowercased in the user's locale, used by the Spanish text and
                    // the default text.
                    String temp = context.getResources().getString(R.string.contracptive_patch).toLowerCase(context.locale);

                    // Korean, Chinese (country CN gets simplified text, other countries
                    // traditional), Spanish and Russian sentences are built here. Other languages
                    // reuse take_pill_days with the day, the patch name joined to the week number,
                    // and an empty unit label.
                    if (context.locale.getLanguage().equals("ko")) {
                        description.append("오늘은 " + currentWeekDay + "번째 장을 부착한 " + currentWeek + context.getResources().getString(R.string.contracptive_patch).toLowerCase(context.locale) + " 날입니다.");
                    } else if (context.locale.getLanguage().equals("zh")) {
                        //simplified Chinese
                        if ((context.locale.getCountry() + "").equals("CN")) {
                            description.append("今天是避孕贴第" + currentWeek + "贴的第" + currentWeekDay + "天");
                        }
                        //traditional Chinese
                        else {
                            description.append("今天是避孕貼第" + currentWeek + "貼的第" + currentWeekDay + "天");
                        }
                    } else if (context.locale.getLanguage().equals("es")) {
                        description.append("Hoy es el día " + currentWeekDay + " del " + currentWeek + " " + temp);
                    } else if (context.locale.getLanguage().equals("ru")) {
                        description.append("Сегодня " + currentWeekDay + "дн. пластыря" + currentWeek);
                    } else {
                        description.append(context.getResources().getString(R.string.take_pill_days, currentWeekDay, temp + currentWeek, ""));
                    }
                } else {
                    description.append(context.getString(R.string.apply_patch_time));
                    Calendar calendar = buildCalendar(date, pill.getHour(), pill.getMinute());
                    // In the break phase the next application comes when the break ends:
                    // currentDate 23 with 7 break days adds 7 - 3 + 1 = 5 days, again reaching
                    // cycle day 28.
                    calendar.add(Calendar.DAY_OF_YEAR, takeBreakDays - (currentDate - 21 + 1) + 1);
                    description.append(AppSettings.DateUtils.formatDate(context, calendar.getTimeInMillis(), context.locale));
                }

            }
            return description.toString();
        } else {
            // Same relative labelling as the daily pill, using the patch string.
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == 1)
                return context.getString(R.string.patch_of, context.getString(R.string.tomorrow).toLowerCase());
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == -1)
                return context.getString(R.string.patch_of, context.getString(R.string.yesterday).toLowerCase());
            if (AppSettings.DateUtils.dateKey(date).equals(AppSettings.DateUtils.dateKey(AppSettings.DateUtils.today())))
                return context.getString(R.string.patch_of, AppSettings.DateUtils.formatTime(context, date, context.locale));
            return context.getString(R.string.patch_of, AppSettings.DateUtils.formatDate(context, date, context.locale));

        }
    }

    /**
     * Ring text comes from logged records rather than from arithmetic alone. The wear and break
     * lengths come from continue_days and break_days (defaults 21 and 7), and the records for this
     * pill id come from PillRecordStore.
     */
    private String describeRing(BaseActivity context, Pill pill, long date) {
        if (date == AppSettings.DateUtils.today()) {
            StringBuilder description = new StringBuilder();
            int insertDays = 21, removeDays = 7;
            if (getPillTypeJson() != null && !this.getPillTypeJson().equals("")) {
                try {
                    JSONObject json = new JSONObject(this.getPillTypeJson());
                    insertDays = json.optInt("continue_days", 21);
                    removeDays = json.optInt("break_days", 7);
                } catch (JSONException e) {
                    AnalyticsHelper.getInstance().reportError(context, "Pill", 4, e, "");
                    e.printStackTrace();
                }
            }
            // Records are read only when the date's start of day is not after today().
            if (AppSettings.DateUtils.startOfDay(date, 0) <= AppSettings.DateUtils.today()) {
                PillRecordStore recordStore = new PillRecordStore();
                ArrayList<PillRecord> records = recordStore.loadRecords(context, this.getId(), true);
                // With no records there is no guidance, and the result is an empty string.
                if (records.size() != 0) {
                    // The checks treat index 0 as the latest record and the last index as the
                    // earliest. A date on or after the latest record is measured from it in whole
                    // days.
                    if (date >= records.get(0).time()) {
                        int daysBetween = AppSettings.DateUtils.daysBetween(records.get(0).time(), date);
                        // After a record of type -1, the text points to an insertion removeDays
                        // later, and only while fewer than removeDays have passed.
                        if (records.get(0).type() == -1) {
                            if (daysBetween < removeDays) {
                                description.append(context.getString(R.string.insert_ring_time));
                                description.append(" ");
                                description.append(AppSettings.DateUtils.formatDate(context, AppSettings.DateUtils.addDays(records.get(0).time(), removeDays), context.locale));
                            }
                        } else {
                            // Any other type gives a removal time insertDays after the record, and
                            // then an insertion time at insertDays + removeDays. With 21 and 7, a
                            // date 25 days after the record falls in the second window, so the
                            // insertion at day 28 is shown; from day 28 on nothing is appended.
                            if (daysBetween < insertDays) {
                                description.append(context.getString(R.string.remove_ring_time));
                                description.append(" ");
                                description.append(AppSettings.DateUtils.formatDate(context, AppSettings.DateUtils.addDays(records.get(0).time(), insertDays), context.locale));
                            } else if (daysBetween < insertDays + removeDays) {
                                description.append(context.getString(R.string.insert_ring_time));
                                description.append(" ");
                                description.append(AppSettings.DateUtils.formatDate(context, AppSettings.DateUtils.addDays(records.get(0).time(), insertDays + removeDays), context.locale));
                            }

                        }
                    } else if (date >= records.get(records.size() - 1).time()) {
                        // Find the first record at or before the date; the one before it follows the date
                        int recordIndex = 0;
                        for (int i = 0; i < records.size(); i++) {
                            if (records.get(i).time() <= date) {
                                recordIndex = i;
                                break;
                            }
                        }

                        // Type -1 on this later record selects the removal text, and any other
                        // type the insertion text; either way the time shown is that record's own
                        // time.
                        PillRecord lastRemoveRecord = records.get(recordIndex - 1);
                        if (lastRemoveRecord.type() == -1) {
                            description.append(context.getString(R.string.remove_ring_time));
                        } else {
                            description.append(context.getString(R.string.insert_ring_time));
                        }
                        description.append(" ");
                        description.append(AppSettings.DateUtils.formatDate(context, lastRemoveRecord.time(), context.locale));
                    }
                }
            }
            // A date before the earliest record, or past the windows above, yields an empty
            // string.
            return description.toString();
        } else {
            // Same relative labelling as the daily pill, using the ring string.
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == 1)
                return context.getString(R.string.ring_of, context.getString(R.string.tomorrow).toLowerCase());
            if (AppSettings.DateUtils.daysBetween(AppSettings.DateUtils.today(), date) == -1)
                return context.getString(R.string.ring_of, context.getString(R.string.yesterday).toLowerCase());
            if (AppSettings.DateUtils.dateKey(date).equals(AppSettings.DateUtils.dateKey(AppSettings.DateUtils.today())))
                return context.getString(R.string.ring_of, AppSettings.DateUtils.formatTime(context, date, context.locale));
            return context.getString(R.string.ring_of, AppSettings.DateUtils.formatDate(context, date, context.locale));

        }
    }

    /**
     * Moves the timestamp to its start of day through AppSettings, then sets the reminder hour and
     * minute. The result is the base that the patch branches add whole days to.
     */
    private Calendar buildCalendar(long timestamp, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(AppSettings.DateUtils.startOfDay(timestamp, 0));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    /**
     * Exports the row fields under storage keys such as _id and pill_type_json. Hour, minute,
     * snooze, describe and the alert setting are not written separately, because they travel
     * inside the pill_type_json string. A put failure is only printed, and the partly filled
     * object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", this.getId());
            json.put("uid", this.getUid());
            json.put("name", this.getName());
            json.put("classify", this.getClassify());
            json.put("date", this.getDate());
            json.put("memo", this.getMemo());
            json.put("pill_extension_json", this.getPillExtensionJson());
            json.put("notification_switch", this.getNotificationSwitch());
            json.put("start_date", this.getStartDate());
            json.put("end_date", this.getEndDate());
            json.put("pill_type", this.getPillType());
            json.put("pill_type_json", this.getPillTypeJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
