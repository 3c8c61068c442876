/*
 * Keeps a once-per-day pill cache and cancels pill reminder alarms. updatePillCache refreshes the
 * AutoCheckStore schedule, writes today's day stamp under "pill_cache" in the "CacheData"
 * preferences, then queues NotificationPillService. Unforced calls skip all of this when
 * isPillCacheStale finds a stamp from today. cancelPillNotification rebuilds a broadcast
 * PendingIntent from the schedule id and cancels it with AlarmManager. When ReminderScheduler
 * reports that jobs are needed, it also cancels the matching reminder job.
 */
package com.jalravia.period.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;

import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.service.NotificationPillService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches pill reminder data and cancels pill notification alarms.
 */
public class AlarmScheduler {

    /**
     * Created on first use; getInstance is synchronized, so concurrent first calls share one
     * instance.
     */
    private static AlarmScheduler instance;

    private AlarmScheduler() {}

    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    // ========================================
    // Pill Cache Management
    // ========================================

    /**
     * Update the pill data cache.
     */
    public void updatePillCache(Context context, boolean force) {
        // force=true rebuilds even when the cache already holds today's stamp.
        if (!force && !isPillCacheStale(context)) {
            return;
        }
        // Runs before the stamp is written, so the stamp is saved only after this call returns.
        AutoCheckStore.getInstance().refreshSchedule(context);

        JSONObject response = new JSONObject();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Only year, month and day are passed, so the stamp identifies the day rather than the
        // moment of the call.
        long updateTime = AppSettings.cycleCalculator.toMillis(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        try {
            response.put("update_time", updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shares the "CacheData" file with NotificationHelper but uses its own key.
        SharedPreferences cachePrefs = getCachePrefs(context);
        cachePrefs.edit().putString("pill_cache", response.toString()).apply();

        // Job id 7 is passed with every enqueue for this service class.
        JobIntentService.enqueueWork(
                context, NotificationPillService.class, 7, new Intent());
    }

    /**
     * Check if pill cache is stale by date comparison.
     */
    private boolean isPillCacheStale(Context context) {
        try {
            String cachedJson = getCachedPill(context);
            // A missing key reads as "", which falls through to stale.
            if (!cachedJson.equals("")) {
                JSONObject cachedData = new JSONObject(cachedJson);
                // optLong yields 0 for a missing or non-numeric value, and 0 also counts as stale.
                long cachedTime = cachedData.optLong("update_time");
                if (cachedTime != 0) {
                    String todayDate = AppSettings.cycleCalculator.toDateString(cachedTime);
                    String currentDate = AppSettings.cycleCalculator.toDateString(System.currentTimeMillis());
                    // A stamp written at the start of a day and a check made later that day format
                    // to the same string, so the cache is fresh.
                    if (todayDate.equals(currentDate)) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            // Any parse failure leaves the result as stale, so the next call rebuilds the cache.
            ex.printStackTrace();
        }
        return true;
    }

    private SharedPreferences getCachePrefs(Context context) {
        return context.getSharedPreferences("CacheData", Context.MODE_PRIVATE);
    }

    public String getCachedPill(Context context) {
        return getCachePrefs(context).getString("pill_cache", "");
    }

    // ========================================
    // Cancel Alarms
    // ========================================

    /**
     * Cancel a manually-set pill notification alarm.
     */
    public void cancelPillNotification(Context context, long scheduleId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Schedule id 42 gives request code 20000042, which stays apart from request code 0 used
        // by the daily reminder.
        int requestCode = (int) scheduleId + 20000000;
        Intent intent = new Intent();
        intent.setAction("com.jalravia.period.alert_notification");
        intent.setPackage(context.getPackageName());
        // PendingIntent matching ignores extras, so only the action, package and request code
        // decide which alarm is cancelled.
        intent.putExtra("id", requestCode);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        CrashLogger.getInstance().writeLog(context, "cancel manul" + requestCode);
        am.cancel(pi);
        if (ReminderScheduler.getInstance().isJobNeeded(context)) {
            // The job is cancelled with the offset request code, not the raw schedule id.
            ReminderScheduler.getInstance().cancelReminder(context, requestCode);
        }
    }
}
