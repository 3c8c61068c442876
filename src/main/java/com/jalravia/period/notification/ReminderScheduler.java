/*
 * Turns ReminderStore reminders into JobScheduler jobs keyed by reminder id, with a latency
 * measured from today's midnight, and cancels the job once a reminder is marked shown. It also
 * keeps an hourly persisted check job and a one-shot job just after the next midnight, both run by
 * CheckJobService. isJobNeeded reads the JobScheduler setting once into a static cache, and
 * resetCache clears it.
 */
package com.jalravia.period.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.service.CheckJobService;
import com.jalravia.period.service.ReminderJobService;

/**
 * Schedules one JobScheduler job per reminder plus two check jobs under job ids 0 and 6. Below API
 * 21 every method here does nothing.
 */
public class ReminderScheduler {
    private static ReminderScheduler instance;
    /**
     * -1 means not read yet, 1 means jobs are enabled, 0 means disabled; the value is static, so
     * it outlives the singleton until resetCache.
     */
    private static int cachedResult = -1;

    public static synchronized ReminderScheduler getInstance() {
        if (instance == null) {
            instance = new ReminderScheduler();
        }
        return instance;
    }

    private ReminderScheduler() {}

    /**
     * Called from ReminderStore.saveReminder. A reminder already shown has its job cancelled
     * instead of being rescheduled.
     */
    public void scheduleReminder(Context context, ReminderStore.Reminder reminder) {
        if (reminder.shown) {
            cancelReminder(context, reminder.id);
            return;
        }
        long offset = reminder.getOffsetMillis();
        // offset is seconds after midnight. For 9:00 (32,400 s) at 08:30 the wait is 1,800,000 ms;
        // a time already passed is clamped to 0, so the job runs at once.
        long triggerTime = AppSettings.DateUtils.getTodayStart() + offset - System.currentTimeMillis();
        if (triggerTime < 0) {
            triggerTime = 0;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            JobInfo.Builder builder = new JobInfo.Builder(
                reminder.id,
                new ComponentName(context, ReminderJobService.class)
            );
            builder.setMinimumLatency(triggerTime);
            // The deadline allows the system up to 30 minutes past the earliest time.
            builder.setOverrideDeadline(triggerTime + 1800000L);
            // Ids up to 64 are the period-type alerts, and only these carry period_days into the
            // job extras.
            if (reminder.id <= 64) {
                PersistableBundle extras = new PersistableBundle();
                extras.putInt("period_days", reminder.periodDays);
                builder.setExtras(extras);
            }
            JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
            // Scheduling under an existing id replaces that job, so each reminder has at most one
            // pending job.
            scheduler.schedule(builder.build());
            CrashLogger.getInstance().writeLog(context, "Notification: job add " + reminder.id + " " + reminder.getHours() + ":" + reminder.getMinutes());
            CrashLogger.getInstance().writeLog(context, "Notification: time " + triggerTime);
        }
    }

    public void cancelReminder(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
            scheduler.cancel(id);
            CrashLogger.getInstance().writeLog(context, "Notification: job cancel " + id);
        }
    }

    /**
     * Job id 0 runs every hour, and setPersisted keeps it across reboots.
     */
    public void schedulePeriodicCheck(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            JobInfo.Builder builder = new JobInfo.Builder(
                0,
                new ComponentName(context, CheckJobService.class)
            );
            builder.setPeriodic(3600000L);
            builder.setPersisted(true);
            JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
            scheduler.schedule(builder.build());
        }
    }

    public void scheduleNextCheck(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                JobInfo.Builder builder = new JobInfo.Builder(
                    6,
                    new ComponentName(context, CheckJobService.class)
                );
                long now = AppSettings.DateUtils.getTodayStart();
                long nextDay = AppSettings.DateUtils.addDays(now, 1);
                // Waits until 1 s past the next midnight; at 23:00 that is 3,600,000 + 1,000 ms.
                // Job id 6 is replaced on each call.
                long delay = nextDay - System.currentTimeMillis() + 1000L;
                builder.setMinimumLatency(delay);
                JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
                if (scheduler != null) {
                    scheduler.schedule(builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only on API 21+ when the stored setting does not disable JobScheduler.
     */
    public boolean isJobNeeded(Context context) {
        if (cachedResult == -1) {
            cachedResult = !AppSettings.isJobSchedulerDisabled(context) ? 1 : 0;
        }
        if (Build.VERSION.SDK_INT >= 21 && cachedResult == 1) {
            return true;
        }
        return false;
    }

    /**
     * Call after changing the setting, so the next isJobNeeded reads it again.
     */
    public void resetCache() {
        cachedResult = -1;
    }
}
