/*
 * Runs as background work that reschedules notifications, refreshes the period cache and then
 * redraws four kinds of home screen widget. refreshAllWidgets reads a cached JSON object for the
 * period and ovulation day counts, recomputing the period count from stored periods when the
 * cached value is below -1. It then passes the counts to the per-widget methods, while the
 * cycle-day widget reads AppSettings.periodList directly. Each update method builds RemoteViews
 * for every placed widget of its provider, makes a tap open AdActivity, then merges those widget
 * ids into a JSON array kept in AutoCheckStore and logs it. An exception in one widget kind's
 * update is printed and does not stop the others.
 */
package com.jalravia.period.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.AdActivity;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.notification.NotificationUpdater;
import com.jalravia.period.view.PCWidgetProviderAll;
import com.jalravia.period.view.PCWidgetProviderCycleday;
import com.jalravia.period.view.PCWidgetProviderOvulation;
import com.jalravia.period.view.PCWidgetProviderPeriod;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refreshes alarms, the notification and all home screen widgets.
 */
public class WidgetService extends JobIntentService {

    /**
     * The cache update runs before refreshAllWidgets, so the JSON read there comes after it; any
     * Throwable, Errors included, is printed and the work ends without rethrowing.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.e("Widget service", "start.....");

        try {
            NotificationUpdater.getInstance().scheduleAll(this);
            NotificationHelper.getInstance().updatePeriodCache(this, false);
            refreshAllWidgets(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this instance, so overlapping calls on the same object run one after
     * another. If the cached string fails to parse, the outer catch is reached and no widget is
     * updated.
     */
    public synchronized void refreshAllWidgets(Context context) {
        try {
            String notificationData = NotificationHelper.getInstance()
                    .getCachedJson(context);
            JSONObject jsonObject = new JSONObject(notificationData);
            // A missing key gives -1, which every widget shows as a blank countdown; only stored
            // values below -1 trigger the recompute below.
            int periodDays = jsonObject.optInt("next_period_days", -1);
            if (periodDays < -1) {
                try {
                    // Recomputes from stored periods: today becomes a day index, and the days
                    // between that index and the current period's start become the count. That
                    // count becomes 0 when it equals the previous period's length, e.g. 28 days
                    // with a previous length of 28 gives 0.
                    AppSettings.refreshSettings(this);
                    long curTime = System.currentTimeMillis();
                    Calendar today = Calendar.getInstance();
                    today.setTimeInMillis(curTime);
                    // Year, month and day of the current time are combined into the day index used
                    // by the period lookups.
                    long curTimeDayIndex = AppSettings.DateUtils.toDayIndex(
                            today.get(Calendar.YEAR),
                            today.get(Calendar.MONTH),
                            today.get(Calendar.DAY_OF_MONTH));
                    PeriodCompat period = AppSettings.DateUtils
                            .getCurrentPeriod(context, curTimeDayIndex);
                    if (period == null) {
                        // With no current period the method returns here, so none of the four
                        // widget kinds is redrawn on this pass.
                        return;
                    }
                    PeriodCompat prePeriod = AppSettings.DateUtils
                            .getPreviousPeriod(context, curTimeDayIndex);
                    if (period != null) {
                        periodDays = AppSettings.DateUtils.daysBetween(
                                curTimeDayIndex, period.getStartDate());
                        if (prePeriod != null) {
                            if (periodDays == prePeriod.getPeriodLength()) {
                                periodDays = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    // If the recompute throws, periodDays keeps the cached negative value and the
                    // period countdowns show blank.
                    e.printStackTrace();
                }
            }
            // Ovulation days come from the cache as they are, with no recompute.
            int ovulationDays = jsonObject.optInt("next_ovulation_days", -1);
            updateAllWidget(context, periodDays, ovulationDays);
            updatePeriodWidget(context, periodDays);
            updateOvulationWidget(context, ovulationDays);
            updateCycleDayWidget(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the combined period-and-ovulation widgets. Every widget gets the same tap action, a
     * PendingIntent for AdActivity with request code 0 and no flags.
     */
    private void updateAllWidget(Context context, int periodDays,
            int ovulationDays) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            ComponentName widget = new ComponentName(context,
                    PCWidgetProviderAll.class);
            // An empty id array means nothing is drawn, but the id merge below still rewrites the
            // stored array.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            for (int n = 0; n < appWidgetIds.length; n++) {
                Intent i = new Intent(context, AdActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, i, 0);
                RemoteViews views;
                // Right-to-left locales get a mirrored layout.
                if (AppSettings.isRtlLocale(Locale.getDefault())) {
                    views = new RemoteViews(context.getPackageName(),
                            R.layout.npc_ldrtl_widget_all);
                } else {
                    views = new RemoteViews(context.getPackageName(),
                            R.layout.npc_widget_all);
                }
                // setTextViewTextSize exists only from API level 16, hence the guard. The listed
                // language codes shrink the bottom or top unit label to 10sp; sv and ur appear in
                // both lists and shrink both.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        String lang = Locale.getDefault().getLanguage()
                                .toLowerCase();
                        if (lang.equals("it") || lang.equals("fa")
                                || lang.equals("nb") || lang.equals("pt")
                                || lang.equals("sv") || lang.equals("ur")) {
                            views.setTextViewTextSize(
                                    R.id.widget_all_unit_tip_bottom,
                                    TypedValue.COMPLEX_UNIT_SP, 10);
                        }
                        if (lang.equals("ar") || lang.equals("sv")
                                || lang.equals("ur")) {
                            views.setTextViewTextSize(
                                    R.id.widget_all_unit_tip_top,
                                    TypedValue.COMPLEX_UNIT_SP, 10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
                views.setOnClickPendingIntent(R.id.widget_all_layout,
                        pendingIntent);
                // Hiding countdowns overrides the per-countdown switches, so both fields show
                // "--".
                if (AppSettings.isCountdownHidden(context)) {
                    views.setTextViewText(R.id.widget_all_period_countdown,
                            "--");
                    views.setTextViewText(R.id.widget_all_ovulation_countdown,
                            "--");
                } else {
                    // An enabled countdown shows the number, or an empty string when it is
                    // negative: 3 shows "3", -1 shows "".
                    if (AppSettings.isPeriodCountdownEnabled(context)) {
                        views.setTextViewText(
                                R.id.widget_all_period_countdown,
                                ""
                                        + (periodDays < 0
                                                ? ""
        : periodDays));
                    } else {
                        views.setTextViewText(R.id.widget_all_period_countdown,
                                "--");
                    }
                    if (AppSettings.isOvulationCountdownEnabled(context)) {
                        views.setTextViewText(
                                R.id.widget_all_ovulation_countdown,
                                ""
                                        + (ovulationDays < 0
                                                ? ""
                                                : ovulationDays));
                    } else {
                        views.setTextViewText(
                                R.id.widget_all_ovulation_countdown, "--");
                    }
                }
                appWidgetManager.updateAppWidget(appWidgetIds[n], views);
            }
            // The stored widget-id string is parsed only when it starts with "["; otherwise a new
            // array is started and the stored value is overwritten below.
            JSONArray resultArray;
            String resultWidgetId = AutoCheckStore.getInstance()
                    .getResultWidgetId(context);
            if (resultWidgetId.startsWith("[")) {
                resultArray = new JSONArray(resultWidgetId);
            } else {
                resultArray = new JSONArray();
            }
            boolean isContainsWidgetId = false;
            // Each current id not yet recorded is appended, and no entry is ever removed, so ids
            // from all four widget kinds build up in one array: stored [{"id":5}] with ids 5 and 9
            // becomes [{"id":5},{"id":9}].
            for (int n = 0; n < appWidgetIds.length; n++) {
                isContainsWidgetId = false;
                int appWidgetId = appWidgetIds[n];

                for (int index = 0; index < resultArray.length(); index++) {
                    // Each entry is cast to JSONObject and read with getInt, so an entry without a
                    // usable id throws and skips the save for this widget kind.
                    if (((JSONObject) resultArray.get(index)).getInt("id") == appWidgetId) {
                        isContainsWidgetId = true;
                        break;
                    }
                }
                if (!isContainsWidgetId) {
                    JSONObject jsonObjectResult = new JSONObject();
                    jsonObjectResult.put("id", appWidgetId);
                    resultArray.put(jsonObjectResult);
                }
            }
            // The merged array is written back before logging, so the next widget kind reads this
            // result.
            AutoCheckStore.getInstance().setResultWidgetId(context,
                    resultArray.toString());
            // The P&O tag marks log lines from this widget kind; the other methods use P, O and
            // CD.
            CrashLogger.getInstance().writeLog(context,
                    "widget - result - P&O:" + resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws period-only widgets with the same tap action. If countdowns are hidden or the period
     * countdown is off, the field shows "--"; otherwise it shows the count, or a blank when the
     * count is negative.
     */
    private void updatePeriodWidget(Context context, int periodDays) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            ComponentName widget = new ComponentName(context,
                    PCWidgetProviderPeriod.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            for (int n = 0; n < appWidgetIds.length; n++) {

                Intent i = new Intent(context, AdActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, i, 0);
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.npc_widget_period);
                views.setOnClickPendingIntent(R.id.widget_period_layout,
                        pendingIntent);
                if (AppSettings.isCountdownHidden(context)
                        || !AppSettings.isPeriodCountdownEnabled(context)) {
                    views.setTextViewText(R.id.widget_period_countdown, "--");
                } else {
                    views.setTextViewText(
                            R.id.widget_period_countdown,
                            ""
                                    + (periodDays < 0
                                            ? ""
    : periodDays));
                }
                appWidgetManager.updateAppWidget(appWidgetIds[n], views);
            }
            // Merges this provider's ids into the same stored array the other widget kinds use.
            JSONArray resultArray;
            String resultWidgetId = AutoCheckStore.getInstance()
                    .getResultWidgetId(context);
            if (resultWidgetId.startsWith("[")) {
                resultArray = new JSONArray(resultWidgetId);
            } else {
                resultArray = new JSONArray();
            }
            boolean isContainsWidgetId = false;
            for (int n = 0; n < appWidgetIds.length; n++) {
                isContainsWidgetId = false;
                int appWidgetId = appWidgetIds[n];

                for (int index = 0; index < resultArray.length(); index++) {
                    if (((JSONObject) resultArray.get(index)).getInt("id") == appWidgetId) {
                        isContainsWidgetId = true;
                        break;
                    }
                }
                if (!isContainsWidgetId) {
                    JSONObject jsonObjectResult = new JSONObject();
                    jsonObjectResult.put("id", appWidgetId);
                    resultArray.put(jsonObjectResult);
                }
            }
            AutoCheckStore.getInstance().setResultWidgetId(context,
                    resultArray.toString());
            CrashLogger.getInstance().writeLog(context,
                    "widget - result - P:" + resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws ovulation-only widgets the same way as the period widgets, but switched by the
     * ovulation countdown setting.
     */
    private void updateOvulationWidget(Context context, int ovulationDays) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            ComponentName widget = new ComponentName(context,
                    PCWidgetProviderOvulation.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            for (int n = 0; n < appWidgetIds.length; n++) {

                Intent i = new Intent(context, AdActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, i, 0);
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.npc_widget_ovulation);
                views.setOnClickPendingIntent(R.id.widget_ovulation_layout,
                        pendingIntent);
                if (AppSettings.isCountdownHidden(context)
                        || !AppSettings.isOvulationCountdownEnabled(context)) {
                    views.setTextViewText(R.id.widget_ovulation_countdown,
                            "--");
                } else {
                    views.setTextViewText(
                            R.id.widget_ovulation_countdown,
                            ""
                                    + (ovulationDays < 0
                                            ? ""
    : ovulationDays));
                }
                appWidgetManager.updateAppWidget(appWidgetIds[n], views);
            }
            // Same id merge as above, logged with the O tag.
            JSONArray resultArray;
            String resultWidgetId = AutoCheckStore.getInstance()
                    .getResultWidgetId(context);
            if (resultWidgetId.startsWith("[")) {
                resultArray = new JSONArray(resultWidgetId);
            } else {
                resultArray = new JSONArray();
            }
            boolean isContainsWidgetId = false;
            for (int n = 0; n < appWidgetIds.length; n++) {
                isContainsWidgetId = false;
                int appWidgetId = appWidgetIds[n];

                for (int index = 0; index < resultArray.length(); index++) {
                    if (((JSONObject) resultArray.get(index)).getInt("id") == appWidgetId) {
                        isContainsWidgetId = true;
                        break;
                    }
                }
                if (!isContainsWidgetId) {
                    JSONObject jsonObjectResult = new JSONObject();
                    jsonObjectResult.put("id", appWidgetId);
                    resultArray.put(jsonObjectResult);
                }
            }
            AutoCheckStore.getInstance().setResultWidgetId(context,
                    resultArray.toString());
            CrashLogger.getInstance().writeLog(context,
                    "widget - result - O:" + resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the cycle day from AppSettings.periodList rather than from the cached JSON, then
     * redraws cycle-day widgets.
     */
    private void updateCycleDayWidget(Context context) {
        try {
            int curDayIndex = -1;
            int predictDays = -1;
            boolean isCurrentPeriod = false;
            boolean isPregnancyPeriod = false;
            if (AppSettings.periodList != null
                    && AppSettings.periodList.size() > 0) {
                long curTime = System.currentTimeMillis();
                // Scans in list order and stops at the first period for which daysBetween gives 0
                // or more. If none does, curDayIndex keeps the last negative value, so the day
                // text is blank and the white layout is used.
                for (int i = 0; i < AppSettings.periodList.size(); i++) {
                    PeriodCompat periodObj = AppSettings.periodList.get(i);
                    curDayIndex = AppSettings.DateUtils.daysBetween(
                            periodObj.getStartDate(), curTime);
                    if (curDayIndex >= 0) {
                        // The predicted flag is the stored pregnancy (the "pregnancy" column).
                        isPregnancyPeriod = periodObj.isPredicted();
                        // Math.abs takes the size of the length, so a negative stored length still
                        // counts. The period is current when the index is at most that length:
                        // index 4 with length 5 is current.
                        predictDays = Math.abs(periodObj.getPeriodLength(true));
                        if (curDayIndex <= predictDays) {
                            isCurrentPeriod = true;
                        }
                        break;
                    }
                }
            }

            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            ComponentName widget = new ComponentName(context,
                    PCWidgetProviderCycleday.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            for (int n = 0; n < appWidgetIds.length; n++) {

                Intent i = new Intent(context, AdActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, i, 0);
                RemoteViews views;
                // Pregnancy wins over the in-period colour. An index above 98 means a shown day of
                // 100 or more, which gets the small variant of each layout.
                if (isPregnancyPeriod) {
                    if (curDayIndex > 98) {
                        views = new RemoteViews(context.getPackageName(),
                                R.layout.npc_widget_cycle_day_pregnancy_small);
                    } else {
                        views = new RemoteViews(context.getPackageName(),
                                R.layout.npc_widget_cycle_day_pregnancy);
                    }
                } else if (isCurrentPeriod) {
                    if (curDayIndex > 98) {
                        views = new RemoteViews(context.getPackageName(),
                                R.layout.npc_widget_cycle_day_red_small);
                    } else {
                        views = new RemoteViews(context.getPackageName(),
                                R.layout.npc_widget_cycle_day_red);
                    }
                } else {
                    if (curDayIndex > 98) {
                        views = new RemoteViews(context.getPackageName(),
                                R.layout.npc_widget_cycle_day_white_small);
                    } else {
                        views = new RemoteViews(context.getPackageName(),
                                R.layout.npc_widget_cycle_day_white);
                    }
                }

                views.setOnClickPendingIntent(R.id.widget_cycle_day_layout,
                        pendingIntent);

                // Shows the index plus one, so index 0 reads "1" and index 98 reads "99"; indexes
                // below 0 or above 279 show blank.
                views.setTextViewText(R.id.widget_cycle_day,
                        curDayIndex < 0 || curDayIndex > 279
                                ? ""
                                : String.valueOf(curDayIndex
                                        + 1));

                appWidgetManager.updateAppWidget(appWidgetIds[n], views);
            }
            // Same id merge as in the other widget kinds, logged with the CD tag.
            JSONArray resultArray;
            String resultWidgetId = AutoCheckStore.getInstance()
                    .getResultWidgetId(context);
            if (resultWidgetId.startsWith("[")) {
                resultArray = new JSONArray(resultWidgetId);
            } else {
                resultArray = new JSONArray();
            }
            boolean isContainsWidgetId = false;
            for (int n = 0; n < appWidgetIds.length; n++) {
                isContainsWidgetId = false;
                int appWidgetId = appWidgetIds[n];

                for (int index = 0; index < resultArray.length(); index++) {
                    if (((JSONObject) resultArray.get(index)).getInt("id") == appWidgetId) {
                        isContainsWidgetId = true;
                        break;
                    }
                }
                if (!isContainsWidgetId) {
                    JSONObject jsonObjectResult = new JSONObject();
                    jsonObjectResult.put("id", appWidgetId);
                    resultArray.put(jsonObjectResult);
                }
            }
            AutoCheckStore.getInstance().setResultWidgetId(context,
                    resultArray.toString());
            CrashLogger.getInstance().writeLog(context,
                    "widget - result - CD:" + resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
