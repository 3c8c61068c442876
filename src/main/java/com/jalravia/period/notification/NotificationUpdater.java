package com.jalravia.period.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalravia.period.database.AppSettings;

/**
 * Manages scheduling of periodic tasks: daily reminders and data updates.
 */
public class NotificationUpdater {

    private static NotificationUpdater instance;

    private NotificationUpdater() {}

    public static synchronized NotificationUpdater getInstance() {
        if (instance == null) {
            instance = new NotificationUpdater();
        }
        return instance;
    }

    /**
     * Schedule all tasks (daily reminder, data update, and optional periodic check).
     */
    public synchronized void scheduleAll(Context context) {
        // The two alarms are always set, while the periodic check is added only when
        // ReminderScheduler needs it.
        scheduleDailyReminder(context);
        scheduleDataUpdate(context);
        if (ReminderScheduler.getInstance().isJobNeeded(context)) {
            ReminderScheduler.getInstance().schedulePeriodicCheck(context);
        }
    }

    /**
     * Schedule a repeating alarm that triggers the alert notification every 24 hours,
     * starting 12 hours from now.
     */
    public synchronized void scheduleDailyReminder(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.jalravia.period.alert_notification");
        intent.setPackage(context.getPackageName());
        intent.putExtra("id", 0);
        // This uses request code 0, as scheduleDataUpdate does, but the actions differ, so the two
        // PendingIntents stay separate. Calling this again replaces the existing alarm instead of
        // adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 43200000 ms is 12 hours and 86400000 ms is 24 hours. On newer platforms setRepeating is
        // inexact, so delivery can drift.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 43200000L,
                86400000L, pi);
    }

    /**
     * Schedule a one-time alarm to update cached data at the start of the next day.
     */
    public synchronized void scheduleDataUpdate(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.jalravia.period.action.updatedata");
        intent.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long now = System.currentTimeMillis();
        long todayStart = AppSettings.cycleCalculator.startOfDay(now);
        // The alarm is set for the start of tomorrow. It fires only once, so another call is
        // needed for the following day.
        long startTime = AppSettings.cycleCalculator.addDays(todayStart, 1);

        // SDK_INT > 22 means API 23 and up, where setExactAndAllowWhileIdle exists and can fire
        // while the device is idle.
        if (Build.VERSION.SDK_INT > 22) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, startTime, pi);
        }
    }
}
