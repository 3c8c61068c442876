/*
 * Keeps today's reminder state in AppSettings as one JSON string holding a "date" and a
 * "reminders" array. Every call reloads and re-parses it, so no state is held in memory. State
 * saved on another day is wiped on the next read. saveReminder merges one reminder, hands it to
 * ReminderScheduler and writes the list back. AlertNotifier uses isShown and markShown so each
 * alert fires only once a day.
 */
package com.jalravia.period.notification;

import android.content.Context;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderStore {
    private static ReminderStore instance;

    public static synchronized ReminderStore getInstance() {
        if (instance == null) {
            instance = new ReminderStore();
        }
        return instance;
    }

    /**
     * Returns an empty list for empty or stale state. A malformed entry stops parsing there, and
     * the reminders read before it are still returned.
     */
    public ArrayList<Reminder> parseReminders(Context context, String jsonStr) {
        ArrayList<Reminder> reminders = new ArrayList<>();
        String currentDate = AppSettings.DateUtils.formatDate(AppSettings.DateUtils.getTodayStart());
        String storedDate = getStoredDate(context, jsonStr);
        // Stored reminders only hold for the day they were saved on
        if (!currentDate.equals(storedDate)) {
            jsonStr = "";
            clearAll(context);
        }
        if (jsonStr != null && !jsonStr.equals("")) {
            try {
                JSONObject root = new JSONObject(jsonStr);
                JSONArray array = root.getJSONArray("reminders");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    reminders.add(new Reminder(item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reminders;
    }

    /**
     * Returns "" when the string is empty or has no readable date.
     */
    public String getStoredDate(Context context, String jsonStr) {
        String date = "";
        if (jsonStr != null && !jsonStr.equals("")) {
            try {
                JSONObject root = new JSONObject(jsonStr);
                date = root.getString("date");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * If a stored reminder with this id was shown and force is off, a showTime no later than the
     * stored one keeps it shown. For example, a reminder shown at 09:05 stays shown for showTime
     * 09:00 and is re-armed for 10:00. Otherwise the new reminder replaces the entry as given.
     */
    public void saveReminder(Context context, Reminder reminder, long showTime, boolean force) {
        String json = AppSettings.getReminderState(context);
        ArrayList<Reminder> reminders = parseReminders(context, json);
        Reminder existing = null;
        for (Reminder r : reminders) {
            if (r.id == reminder.id) {
                existing = r;
                if (!r.shown) break;
                if (!force && r.showTime >= showTime) {
                    reminder.shown = true;
                    reminder.showTime = r.showTime;
                    break;
                }
                break;
            }
        }
        if (existing != null) {
            reminders.remove(existing);
            CrashLogger.getInstance().writeLog(context, "Notification: update " + reminder.id);
        } else {
            CrashLogger.getInstance().writeLog(context, "Notification: add " + reminder.id);
        }
        // Runs before saving, so a reminder that inherited shown = true gets its job cancelled
        // rather than scheduled.
        ReminderScheduler.getInstance().scheduleReminder(context, reminder);
        reminders.add(reminder);
        saveAll(context, reminders);
    }

    /**
     * An unknown id changes nothing, but the list is still rewritten under today's date.
     */
    public void markShown(Context context, int reminderId) {
        String json = AppSettings.getReminderState(context);
        ArrayList<Reminder> reminders = parseReminders(context, json);
        for (Reminder r : reminders) {
            if (r.id == reminderId) {
                r.shown = true;
                r.showTime = System.currentTimeMillis();
                break;
            }
        }
        saveAll(context, reminders);
    }

    public boolean isShown(Context context, int reminderId) {
        String json = AppSettings.getReminderState(context);
        ArrayList<Reminder> reminders = parseReminders(context, json);
        for (Reminder r : reminders) {
            if (r.id == reminderId && r.shown) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always stamps today's date, which is what lets parseReminders keep the list on later reads
     * the same day.
     */
    public void saveAll(Context context, ArrayList<Reminder> reminders) {
        JSONObject root = new JSONObject();
        try {
            root.put("date", AppSettings.DateUtils.formatDate(AppSettings.DateUtils.getTodayStart()));
            JSONArray array = new JSONArray();
            for (Reminder r : reminders) {
                array.put(r.toJson());
            }
            root.put("reminders", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppSettings.setReminderState(context, root.toString());
        CrashLogger.getInstance().writeLog(context, root.toString());
    }

    public void clearAll(Context context) {
        AppSettings.setReminderState(context, "");
    }

    public Reminder newReminder() {
        return new Reminder();
    }

    /**
     * An inner class, so instances need a ReminderStore; newReminder supplies one. offset is
     * seconds after midnight and showTime is epoch millis of the last display.
     */
    public class Reminder {
        public int id = -1;
        public int offset;
        public int periodDays = -1;
        public boolean shown;
        public long showTime;

        public Reminder() {}

        public Reminder(JSONObject obj) {
            this.id = obj.optInt("id", -1);
            this.offset = obj.optInt("offset", 0);
            this.shown = obj.optBoolean("isShow", false);
            this.showTime = obj.optLong("show_time", 0L);
            // period_days is read back only for ids up to 64, although toJson always writes it.
            if (this.id <= 64) {
                this.periodDays = obj.optInt("period_days", -1);
            }
        }

        /**
         * For offset 34,200 s, hours are 9 and minutes are (34,200 % 3,600) / 60 = 30.
         */
        public int getHours() {
            return this.offset / 3600;
        }

        public int getMinutes() {
            return (this.offset % 3600) / 60;
        }

        /**
         * In int arithmetic: offsets within a day give at most 86,400,000, while offsets above
         * 2,147,483 s would overflow.
         */
        public int getOffsetMillis() {
            return this.offset * 1000;
        }

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", this.id);
                obj.put("offset", this.offset);
                obj.put("isShow", this.shown);
                obj.put("show_time", this.showTime);
                obj.put("period_days", this.periodDays);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }
}
