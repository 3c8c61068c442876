/*
 * Turns predicted countdowns into alarms. It reads the cached prediction JSON from
 * NotificationHelper for the days until the next period, ovulation and fertile window, and reads
 * the per-type alert settings (day, hour, minute) from AppSettings. From these it computes a
 * trigger time for each type whose bit is set in the alert mode. setAlarm is the one place that
 * registers a wake-up broadcast, and only for times within the next 86400 seconds; it also records
 * a ReminderStore entry when ReminderScheduler needs its job. Old preference keys are converted to
 * the JSON settings before the mode is used.
 */
package com.jalravia.period.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.notification.ReminderScheduler;
import com.jalravia.period.notification.ReminderStore;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels every alert alarm and then schedules each enabled alert type again. The work runs on the
 * calling thread, so onHandleWork returns after scheduling finishes.
 */
public class NotificationPeriodService extends JobIntentService {


    /**
     * Set only when a non-null intent arrives; otherwise the same instance keeps the previous
     * value. True moves each trigger ten seconds later, so 09:30:00 becomes 09:30:10.
     */
    private boolean reArrange = false;

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            if (null != intent) {
                reArrange = intent.getBooleanExtra("re_arrange", false);
            }
            scheduleAllNotifications(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void scheduleAllNotifications(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancelling comes first, so if a later step throws (for example, the cached
                    // info is not valid JSON), every alert type is left without an alarm until the
                    // next run.
                    cancelAlarms(context);
                    // alert mode bits: 1 period, 2 fertility, 4 ovulation, 64 next period
                    int alertMode = AppSettings.getAlertMode(context);
                    // migrateLegacyAlerts may clear bits 2 and 4, and it always saves the mode it
                    // returns.
                    alertMode = migrateLegacyAlerts(context, alertMode);
                    String info = NotificationHelper.getInstance().getCachedJson(context);
                    JSONObject infoJson = new JSONObject(info);
                    // A missing key gives -1, which skips that alert. The period alert needs a
                    // countdown of 0 or more, while the ovulation and fertility checks below
                    // exclude only -1.
                    int period_countdown = infoJson.optInt("next_period_days", -1);
                    Log.e("period_countdown", period_countdown + "");
                    if ((alertMode & 1) == 1 && period_countdown >= 0) {
                        schedulePeriodAlert(context, period_countdown);
                    }

                    int ovulation_countdown = infoJson.optInt("next_ovulation_days", -1);
                    Log.e("ovulation_countdown", ovulation_countdown + "");

                    if ((alertMode & 4) == 4 && ovulation_countdown != -1) {
                        scheduleOvulationAlert(context, ovulation_countdown);
                    }

                    int fertile_countdown = infoJson.optInt("next_fertile_days", -1);
                    Log.e("fertile_countdown", fertile_countdown + "");
                    if ((alertMode & 2) == 2 && fertile_countdown != -1) {
                        scheduleFertilityAlert(context, fertile_countdown);
                    }

                    // The next-period alert does not use the cached countdown; its time is
                    // computed from the stored period list.
                    if ((alertMode & 64) == 64) {
                        scheduleNextPeriod(context);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).run();

    }

    /**
     * countDown is the number of days until the period starts, and the alarm goes off day days
     * earlier. Example: countDown 5 with setting day 2, hour 9, minute 30 gives today plus 3 days
     * at 09:30:00. When day exceeds countDown nothing is set. Missing keys default to 0, which
     * gives the period day itself at midnight.
     */
    private void schedulePeriodAlert(Context context, int countDown) {
        try {
            String period_alert = AppSettings.getPeriodAlert(context);
            if (!period_alert.equals("")) {
                JSONObject alertJson = new JSONObject(period_alert);
                int day = alertJson.optInt("day", 0);
                int hour = alertJson.optInt("hour", 0);
                int minute = alertJson.optInt("minute", 0);
                if (day <= countDown) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DAY_OF_YEAR, countDown - day);
                    // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the
                    // following day.
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    // midnight alerts fire 30 seconds late; re-arranged alarms a further 10 seconds
                    if ((hour == 0 || hour == 24) && minute == 0) {
                        if (reArrange) {
                            calendar.set(Calendar.SECOND, 40);
                        } else {
                            calendar.set(Calendar.SECOND, 30);
                        }
                    } else {
                        if (reArrange) {
                            calendar.set(Calendar.SECOND, 10);
                        } else {
                            calendar.set(Calendar.SECOND, 0);
                        }
                    }
                    calendar.set(Calendar.MILLISECOND, 0);
                    setAlarm(context, calendar.getTimeInMillis(), 1, countDown);
                }
            } else {
                // With no stored setting the period alert still fires, two days before at 12:00;
                // the ovulation and fertility methods set nothing in that case.
                int day = 2;
                if (day <= countDown) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DAY_OF_YEAR, countDown - day);
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    calendar.set(Calendar.MINUTE, 0);
                    if (reArrange) {
                        calendar.set(Calendar.SECOND, 10);
                    } else {
                        calendar.set(Calendar.SECOND, 0);
                    }
                    calendar.set(Calendar.MILLISECOND, 0);
                    setAlarm(context, calendar.getTimeInMillis(), 1, countDown);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same time rules as schedulePeriodAlert under alert id 4, but schedules nothing
     * when no ovulation setting is stored.
     */
    private void scheduleOvulationAlert(Context context, int countDown) {
        try {
            String ovulation_alert = AppSettings.getOvulationAlert(context);
            if (!ovulation_alert.equals("")) {
                JSONObject alertJson = new JSONObject(ovulation_alert);
                int day = alertJson.optInt("day", 0);
                int hour = alertJson.optInt("hour", 0);
                int minute = alertJson.optInt("minute", 0);
                if (day <= countDown) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DAY_OF_YEAR, countDown - day);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    if ((hour == 0 || hour == 24) && minute == 0) {
                        if (reArrange) {
                            calendar.set(Calendar.SECOND, 40);
                        } else {
                            calendar.set(Calendar.SECOND, 30);
                        }
                    } else {
                        if (reArrange) {
                            calendar.set(Calendar.SECOND, 10);
                        } else {
                            calendar.set(Calendar.SECOND, 0);
                        }
                    }
                    calendar.set(Calendar.MILLISECOND, 0);
                    setAlarm(context, calendar.getTimeInMillis(), 4, countDown);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fertility counterpart of scheduleOvulationAlert, using alert id 2 and the fertility setting.
     */
    private void scheduleFertilityAlert(Context context, int countDown) {
        try {
            String fertility_alert = AppSettings.getFertilityAlert(context);
            if (!fertility_alert.equals("")) {
                JSONObject alertJson = new JSONObject(fertility_alert);
                int day = alertJson.optInt("day", 0);
                int hour = alertJson.optInt("hour", 0);
                int minute = alertJson.optInt("minute", 0);
                if (day <= countDown) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DAY_OF_YEAR, countDown - day);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    if ((hour == 0 || hour == 24) && minute == 0) {
                        if (reArrange) {
                            calendar.set(Calendar.SECOND, 40);
                        } else {
                            calendar.set(Calendar.SECOND, 30);
                        }
                    } else {
                        if (reArrange) {
                            calendar.set(Calendar.SECOND, 10);
                        } else {
                            calendar.set(Calendar.SECOND, 0);
                        }
                    }
                    calendar.set(Calendar.MILLISECOND, 0);
                    setAlarm(context, calendar.getTimeInMillis(), 2, countDown);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The trigger is the first stored period's start, plus its getPeriodLength value, plus day
     * days, at hour:minute; it then moves forward by that length until it is not in the past.
     * Example: start 60 days ago, length 28, day 2 gives 30 days ago, then 2 days ago, then 26
     * days ahead.
     */
    private void scheduleNextPeriod(Context context) {
        ArrayList<PeriodCompat> periodList = AppSettings.getPeriods();
        if (null == periodList || periodList.size() <= 0) {
            return;
        }

        try {
            long startTime = periodList.get(0).getStartDate();
            int cycle = periodList.get(0).getPeriodLength();
            // A length of 0 or less returns early, which also keeps the forward-stepping loop
            // below from running forever.
            if (cycle <= 0) {
                return;
            }
            // If the first period's start is now or later, no next-period alarm is set.
            if (System.currentTimeMillis() <= startTime) {
                return;
            }
            int day = 2;
            int hour = 12;
            int minute = 0;
            String next_period_alert = AppSettings.getNextPeriodAlert(context);
            if (!next_period_alert.equals("")) {
                JSONObject alertJson = new JSONObject(next_period_alert);
                // When keys are missing the defaults are 2 days and 12:00, the same as when no
                // setting is stored at all.
                day = alertJson.optInt("day", 2);
                hour = alertJson.optInt("hour", 12);
                minute = alertJson.optInt("minute", 0);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            calendar.add(Calendar.DAY_OF_YEAR, cycle);
            calendar.add(Calendar.DAY_OF_YEAR, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            if ((hour == 0 || hour == 24) && minute == 0) {
                if (reArrange) {
                    calendar.set(Calendar.SECOND, 40);
                } else {
                    calendar.set(Calendar.SECOND, 30);
                }
            } else {
                if (reArrange) {
                    calendar.set(Calendar.SECOND, 10);
                } else {
                    calendar.set(Calendar.SECOND, 0);
                }
            }
            calendar.set(Calendar.MILLISECOND, 0);
            long triggerTime = calendar.getTimeInMillis();
            // move forward by whole cycles until the alert lies in the future
            while (triggerTime < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, cycle);
                triggerTime = calendar.getTimeInMillis();
            }
            // The last argument is the trigger's day of the year, not a day count, and it ends up
            // in the alarm's days extra.
            setAlarm(context, triggerTime, 64, calendar.get(Calendar.DAY_OF_YEAR));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The alarm is set only when the time is not in the past and is at most 86400 seconds after
     * dateHelper.now(). A trigger three days out is dropped here and can only be registered by a
     * later call once it falls inside that window.
     */
    private void setAlarm(Context context, long alertTime, int alertId, int countDown) {
        if (alertTime >= System.currentTimeMillis()) {
            int offset = (int) ((alertTime - AppSettings.dateHelper.now()) / 1000);
            // only alerts within the next day are scheduled
            if (offset <= 86400) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction(e());
                intent.putExtra("id", alertId);
                intent.putExtra("days", countDown);
                // alertId is the request code, and the action and package match cancelAlarm's
                // intent, so cancelAlarm finds this PendingIntent. FLAG_UPDATE_CURRENT replaces
                // the id and days extras of an existing one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alertId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // From API 23 on, setExactAndAllowWhileIdle lets the alarm fire at the exact time
                // even in Doze; older versions use plain set.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
                }
                // When the reminder job is in use, the same alert is also saved to ReminderStore
                // with its type id and countdown.
                if (ReminderScheduler.getInstance().isJobNeeded(context)) {
                    ReminderStore reminderStore = ReminderStore.getInstance();
                    ReminderStore.Reminder reminder = reminderStore.newReminder();
                    reminder.id = alertId;
                    // The reminder's offset is in seconds after the day start, as ReminderScheduler
                    // reads it.
                    reminder.offset = (int) ((alertTime - AppSettings.dateHelper.today()) / 1000);
                    reminder.periodDays = countDown;
                    reminderStore.saveReminder(context, reminder, alertTime, false);
                }
            }
        }
    }


    /**
     * Ids 1, 2, 4 and 64 match both the alert-mode bits and the request codes setAlarm uses, so
     * each alert type has a single alarm slot, and this method clears all four.
     */
    private void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cancelAlarm(context, alarmManager, 1);
        cancelAlarm(context, alarmManager, 2);
        cancelAlarm(context, alarmManager, 4);
        cancelAlarm(context, alarmManager, 64);
        if (ReminderScheduler.getInstance().isJobNeeded(context)) {
            ReminderScheduler.getInstance().cancelReminder(context, 1);
            ReminderScheduler.getInstance().cancelReminder(context, 2);
            ReminderScheduler.getInstance().cancelReminder(context, 4);
            ReminderScheduler.getInstance().cancelReminder(context, 64);
        }
    }

    private void cancelAlarm(Context context, AlarmManager alarmManager, int id) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(e());
        intent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Action shared by setAlarm and cancelAlarm; both intents must carry it for a cancel to match
     * the alarm that was set.
     */
    private String e() {
        return "com.jalravia.period.alert_notification";
    }


    /**
     * Moves each old preference key (period_alert, fertility_alert, ovulation_alert) into its JSON
     * alert setting through storeAlertInfo, then removes the key so it is handled only once. An
     * empty old fertility or ovulation value clears that mode bit when no new setting exists
     * either. The period bit is kept because schedulePeriodAlert has a default. The resulting mode
     * is saved on every call.
     */
    private int migrateLegacyAlerts(Context context, int modelFlags) {
        if (AppSettings.getPreferences(context).contains("period_alert")) {
            String info = AppSettings.getPreferences(context).getString("period_alert", "");
            if (!info.equals("")) {
                storeAlertInfo(context, info, 1);
            }
            AppSettings.getPreferences(context)
                    .edit()
                    .remove("period_alert")
                    .apply();
        }
        if (AppSettings.getPreferences(context).contains("fertility_alert")) {
            String info = AppSettings.getPreferences(this).getString("fertility_alert", "");
            if (!info.equals("")) {
                storeAlertInfo(context, info, 2);
            } else {
                if (AppSettings.getFertilityAlert(context).equals("") && (modelFlags & 2) == 2) {
                    modelFlags &= ~2;
                }
            }
            AppSettings.getPreferences(context)
                    .edit()
                    .remove("fertility_alert")
                    .apply();
        }
        if (AppSettings.getPreferences(context).contains("ovulation_alert")) {
            String info = AppSettings.getPreferences(this).getString("ovulation_alert", "");
            if (!info.equals("")) {
                storeAlertInfo(context, info, 4);
            } else {
                if (AppSettings.getOvulationAlert(context).equals("") && (modelFlags & 4) == 4) {
                    modelFlags &= ~4;
                }
            }
            AppSettings.getPreferences(context)
                    .edit()
                    .remove("ovulation_alert")
                    .apply();
        }
        AppSettings.setAlertMode(context, modelFlags);
        return modelFlags;
    }

    // legacy alerts are stored as "days#hour:minute"
    private void storeAlertInfo(Context context, String info, int type) {
        // Example: "3#8:30" gives day 3, hour 8 and minute 30, plus a describe text that
        // CycleFormatter picks for 3 days. Text without # or : makes substring throw, so the outer
        // catch stores nothing, though the caller still removes the old key. A type other than 1,
        // 2 or 4 also stores nothing.
        try {
            int days = Integer.parseInt(info.substring(0, info.indexOf("#")));
            String time = info.substring(info.indexOf("#") + 1);
            int hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
            int minute = Integer.parseInt(time.substring(time.indexOf(":") + 1));
            try {
                JSONObject json = new JSONObject();
                json.put("hour", hour);
                json.put("minute", minute);
                json.put("day", days);
                switch (type) {
                    case 1:
                        json.put("describe", context.getString(CycleFormatter.getPluralStringId(context, days, R.string.period_is_coming_in_day,
                                R.string.period_is_coming_in_days, R.string.period_is_coming_in_days_2), days));
                        AppSettings.setPeriodAlert(context, json.toString());
                        break;
                    case 4:
                        json.put("describe", context.getString(CycleFormatter.getPluralStringId(context, days, R.string.ovulation_is_coming_in_day,
                                R.string.ovulation_is_coming_in_days, R.string.ovulation_is_coming_in_days_2), days));
                        AppSettings.setOvulationAlert(context, json.toString());
                        break;
                    case 2:
                        json.put("describe", context.getString(CycleFormatter.getPluralStringId(context, days, R.string.fertility_is_coming_in_day,
                                R.string.fertility_is_coming_in_days, R.string.fertility_is_coming_in_days_2), days));
                        AppSettings.setFertilityAlert(context, json.toString());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
