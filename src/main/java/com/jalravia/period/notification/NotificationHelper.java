/*
 * Computes the days until the next period, ovulation and fertile window from the cycle data in
 * AppSettings. It stores the result as JSON under "period_cache" in the "CacheData" preferences,
 * then queues the widget and period-notification services. Unforced calls return early when
 * isCacheStale finds a stamp from today. Every path past that check ends in saveAndScheduleCache,
 * so both services run after each rebuild, including when no data exists. A value of -1 in any day
 * count means no prediction.
 */
package com.jalravia.period.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.service.NotificationPeriodService;
import com.jalravia.period.service.WidgetService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and caches the next period, ovulation and fertile day predictions,
 * then refreshes the widget and the period notifications.
 */
public class NotificationHelper {

    /**
     * Single lazily created instance, guarded by the synchronized getInstance.
     */
    private static NotificationHelper instance;

    private NotificationHelper() {}

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Build and cache period prediction data.
     * Only rebuilds if cache is stale or force=true.
     */
    public void buildPeriodCache(Context context, boolean force, boolean reArrange) {
        // Without force, the cache is rebuilt at most once per calendar day.
        if (!force && !isCacheStale(context)) {
            return;
        }
        CycleCalculator cycleCalculator = AppSettings.cycleCalculator;
        DatabaseUtils databaseUtils = AppSettings.databaseUtils;

        JSONObject response = new JSONObject();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // The day stamp is both the cache's freshness key and the reference day for every day
        // count below.
        long updateTime = cycleCalculator.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        try {
            response.put("update_time", updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no periods loaded and no "uid" stored, all three counts are saved as -1 and nothing
        // is predicted.
        if (AppSettings.periods.size() <= 0 && AppSettings.getPrefs(context).getInt("uid", -1) == -1) {
            try {
                response.put("next_period_days", -1);
                response.put("next_ovulation_days", -1);
                response.put("next_fertile_days", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveAndScheduleCache(context, response.toString(), reArrange);
            return;
        }
        // A second emptiness check on getPeriodList, with the same all -1 result.
        if (AppSettings.getPeriodList().size() <= 0) {
            try {
                response.put("next_period_days", -1);
                response.put("next_ovulation_days", -1);
                response.put("next_fertile_days", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveAndScheduleCache(context, response.toString(), reArrange);
            return;
        }

        PeriodCompat currentPeriod = cycleCalculator.getCurrentPeriod(context, updateTime);
        // Without a period anchored at today, no count can be derived, so all three are -1.
        if (currentPeriod == null) {
            try {
                response.put("next_period_days", -1);
                response.put("next_ovulation_days", -1);
                response.put("next_fertile_days", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveAndScheduleCache(context, response.toString(), reArrange);
            return;
        }

        PeriodCompat nextPeriod = cycleCalculator.getNextPeriod(context, updateTime);

        // Calculate next period days
        int nextPeriodDays = -1;
        if (currentPeriod != null) {
            // Counts days from today to the current period's start. If that count equals
            // nextPeriod's length it becomes 0; for example, a count of 28 with a length of 28
            // gives 0.
            nextPeriodDays = cycleCalculator.daysBetween(updateTime, currentPeriod.getStartDate());
            if (nextPeriod != null) {
                if (nextPeriodDays == nextPeriod.getPeriodLength()) {
                    nextPeriodDays = 0;
                }
            }
        }
        try {
            response.put("next_period_days", nextPeriodDays);
            // The raw start time is stored alongside the count.
            response.put("next_period_time", currentPeriod.getStartDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The period fields are already in the response here; only ovulation and fertile are
        // marked -1.
        if (nextPeriod == null) {
            try {
                response.put("next_ovulation_days", -1);
                response.put("next_fertile_days", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveAndScheduleCache(context, response.toString(), reArrange);
            return;
        }

        // Calculate ovulation and fertile days
        int offset = cycleCalculator.getCycleOffset(context, databaseUtils, nextPeriod);
        int cycleLength = nextPeriod.getPeriodLength();
        int afterOvulationDays = cycleLength - offset;

        // --- Ovulation days ---
        int nextOvulationDays = -1;
        // A negative offset leaves the ovulation count at -1.
        if (offset >= 0) {
            if (cycleLength >= 21) {
                // For cycles of 21 days or more, ovulation must fall after day
                // abs(getPeriodLength(true)) + 1; with 5 that means afterOvulationDays of at least
                // 6.
                if (afterOvulationDays >= Math.abs(nextPeriod.getPeriodLength(true)) + 1) {
                    // With start S and ovulation at S+14, today S+10 gives 4, while today S+16 is
                    // past it, so the count is recomputed from currentPeriod.
                    if (updateTime > cycleCalculator.addDays(nextPeriod.getStartDate(), afterOvulationDays)) {
                        nextOvulationDays = calcOvulationDays(context, updateTime, cycleCalculator, databaseUtils, currentPeriod);
                    } else {
                        nextOvulationDays = cycleCalculator.daysBetween(updateTime, cycleCalculator.addDays(nextPeriod.getStartDate(), afterOvulationDays));
                    }
                } else {
                    nextOvulationDays = calcOvulationDays(context, updateTime, cycleCalculator, databaseUtils, currentPeriod);
                }
            } else {
                // Cycles under 21 days always take the currentPeriod calculation.
                nextOvulationDays = calcOvulationDays(context, updateTime, cycleCalculator, databaseUtils, currentPeriod);
            }
        }
        try {
            response.put("next_ovulation_days", nextOvulationDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // --- Fertile days ---
        int fertileDays = -1;
        if (offset >= 0) {
            if (cycleLength >= 21) {
                // The fertile window opens 5 days before ovulation and needs 5 more days of room;
                // with cycle 28, offset 14 and getPeriodLength(true) 5, 14 ≥ 11, so the window
                // opens at S+9.
                if (afterOvulationDays >= Math.abs(nextPeriod.getPeriodLength(true)) + 1 + 5) {
                    if (updateTime > cycleCalculator.addDays(nextPeriod.getStartDate(), afterOvulationDays - 5)) {
                        fertileDays = calcFertileDays(context, updateTime, cycleCalculator, databaseUtils, currentPeriod);
                    } else {
                        fertileDays = cycleCalculator.daysBetween(updateTime, cycleCalculator.addDays(nextPeriod.getStartDate(), afterOvulationDays - 5));
                    }
                } else {
                    // When there is no room for the full 5 days but ovulation still falls after
                    // the period days, the window start is clamped to S +
                    // abs(getPeriodLength(true)) + 1.
                    if (afterOvulationDays >= Math.abs(nextPeriod.getPeriodLength(true)) + 1) {
                        if (updateTime > cycleCalculator.addDays(nextPeriod.getStartDate(), Math.abs(nextPeriod.getPeriodLength(true)) + 1)) {
                            fertileDays = calcFertileDays(context, updateTime, cycleCalculator, databaseUtils, currentPeriod);
                        } else {
                            fertileDays = cycleCalculator.daysBetween(updateTime, cycleCalculator.addDays(nextPeriod.getStartDate(), Math.abs(nextPeriod.getPeriodLength(true)) + 1));
                        }
                    } else {
                        // Ovulation falls within the period days, so the count comes from
                        // currentPeriod instead.
                        fertileDays = calcFertileDays(context, updateTime, cycleCalculator, databaseUtils, currentPeriod);
                    }
                }
            } else {
                fertileDays = calcFertileDays(context, updateTime, cycleCalculator, databaseUtils, currentPeriod);
            }
        }
        try {
            response.put("next_fertile_days", fertileDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when both nextPeriod and currentPeriod exist, so all four fields are
        // filled.
        saveAndScheduleCache(context, response.toString(), reArrange);
    }

    /**
     * Update the period cache without re-arranging notifications.
     */
    public void updatePeriodCache(Context context, boolean force) {
        // The period-notification service is queued without the "re_arrange" extra.
        buildPeriodCache(context, force, false);
    }

    /**
     * Save JSON to shared prefs, refresh the widget and schedule the notification period service.
     */
    private void saveAndScheduleCache(Context context, String json, boolean reArrange) {
        SharedPreferences cachePrefs = getCachePrefs(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getCachedJson sees the new value right away.
        cachePrefs.edit().putString("period_cache", json).apply();

        // Update widget
        JobIntentService.enqueueWork(context, WidgetService.class, 5, new Intent());

        // Schedule notification service
        Intent serviceIntent = new Intent(context, NotificationPeriodService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When reArrange is false, the extra is left out rather than set to false.
        if (reArrange) {
            serviceIntent.putExtra("re_arrange", true);
        }
        // Job ids 5 and 9 keep the widget work and the notification work as separate jobs.
        JobIntentService.enqueueWork(context, NotificationPeriodService.class, 9, serviceIntent);
    }

    /**
     * Returns false only if the cache was written on the current day.
     */
    public boolean isCacheStale(Context context) {
        try {
            String cachedJson = getCachedJson(context);
            // An empty string is the default for a missing key and falls through to stale.
            if (!cachedJson.equals("")) {
                JSONObject cachedData = new JSONObject(cachedJson);
                long cachedTime = cachedData.optLong("update_time");
                // optLong returns 0 for a missing value, and 0 is also treated as stale.
                if (cachedTime != 0) {
                    String todayDate = AppSettings.cycleCalculator.toDateString(cachedTime);
                    String currentDate = AppSettings.cycleCalculator.toDateString(System.currentTimeMillis());
                    if (todayDate.equals(currentDate)) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            // Any parsing failure counts as stale, so a corrupt cache is rebuilt.
            ex.printStackTrace();
        }
        return true;
    }

    public SharedPreferences getCachePrefs(Context context) {
        return context.getSharedPreferences("CacheData", Context.MODE_PRIVATE);
    }

    public String getCachedJson(Context context) {
        return getCachePrefs(context).getString("period_cache", "");
    }

    /**
     * Applies the same fertile-window rules as buildPeriodCache, but to currentPeriod and with no
     * "already passed" fallback. It returns -1 for cycles under 21 days or when ovulation does not
     * fall after the getPeriodLength(true) + 1 days.
     */
    private int calcFertileDays(Context context, long updateTime, CycleCalculator cycleCalculator, DatabaseUtils databaseUtils, PeriodCompat currentPeriod) {
        int fertileDays = -1;
        int offset = cycleCalculator.getCycleOffset(context, databaseUtils, currentPeriod);
        if (offset < 0) {
            return -1;
        }
        int len = currentPeriod.getPeriodLength();
        int afterOvu = len - offset;
        if (len >= 21) {
            if (afterOvu >= Math.abs(currentPeriod.getPeriodLength(true)) + 1 + 5) {
                // Ovulation at day 14 of a 28-day cycle gives a window start at currentPeriod's
                // start + 9.
                fertileDays = cycleCalculator.daysBetween(updateTime, cycleCalculator.addDays(currentPeriod.getStartDate(), afterOvu - 5));
            } else if (afterOvu >= Math.abs(currentPeriod.getPeriodLength(true)) + 1) {
                fertileDays = cycleCalculator.daysBetween(updateTime, cycleCalculator.addDays(currentPeriod.getStartDate(), Math.abs(currentPeriod.getPeriodLength(true)) + 1));
            }
        }
        return fertileDays;
    }

    /**
     * Counts days from today to currentPeriod's predicted ovulation; cycles under 21 days, or
     * ovulation within the getPeriodLength(true) + 1 days, give -1.
     */
    private int calcOvulationDays(Context context, long updateTime, CycleCalculator cycleCalculator, DatabaseUtils databaseUtils, PeriodCompat currentPeriod) {
        int ovulationDays = -1;
        // Takes the magnitude of the offset, so an offset of -14 is treated like 14.
        int offset = Math.abs(cycleCalculator.getCycleOffset(context, databaseUtils, currentPeriod));
        if (offset < 0) {
            return -1;
        }
        int len = currentPeriod.getPeriodLength();
        int afterOvu = len - offset;
        if (len >= 21) {
            if (afterOvu >= Math.abs(currentPeriod.getPeriodLength(true)) + 1) {
                ovulationDays = cycleCalculator.daysBetween(updateTime, cycleCalculator.addDays(currentPeriod.getStartDate(), afterOvu));
            }
        }
        return ovulationDays;
    }

}
