/*
 * Responds to system broadcasts and to the app's own notification-click broadcasts. Boot, time
 * set, timezone change and power connect/disconnect reschedule notifications through
 * NotificationUpdater and refresh the period and pill caches. A connectivity change does the same
 * at most once an hour, then checks whether the calendar day has moved past the stored boot time.
 * The three click actions open AdActivity or MainActivity with extras that describe the
 * notification. A second, separate try block logs boot, shutdown, time, timezone and date events
 * and records boot and shutdown times in AutoCheckStore, so a failure in the first block does not
 * stop it.
 */
package com.jalravia.period;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.TestActions;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationUpdater;

/**
 * 开机启动广播接收器类。<br/>
 * 在Android系统开机启动后(BOOT_COMPLETED)、系统时间被修改(TIME_SET)、
 * 系统时区改变(TIMEZONE_CHANGED)、电源连接状态变化
 * 和网络信息发生变化(CONNECTIVITY_CHANGE) 时接收广播事件，
 * 更新经期通知闹铃；并处理点击通知时发出的广播。
 * <ul>
 * <li>{@link #onReceive(Context, Intent)}
 * <li>{@link #checkDateChanged(Context)}
 * </ul>
 *
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("====" + intent.getAction());
        try {
            // A null action makes getAction().equals throw a NullPointerException, which the catch
            // blocks below report; the second try block fails and reports the same way.
            if (intent.getAction().equals(
                    Intent.ACTION_BOOT_COMPLETED)
                    || intent.getAction().equals(
                    "android.intent.action.TIME_SET")
                    || intent.getAction().equals(
                    "android.intent.action.TIMEZONE_CHANGED")
                    || intent.getAction()
                    .equals("android.intent.action.ACTION_POWER_CONNECTED")
                    || intent.getAction().equals(
                    "android.intent.action.ACTION_POWER_DISCONNECTED")) {
                // This first reschedule runs before the one-year check, so notifications are
                // rescheduled even when the method returns early below.
                NotificationUpdater.getInstance().scheduleAll(context);

                // A stored time of 0 means none was recorded and never triggers the early return.
                long lastTime = AppSettings.getLastDateTime(context);
                // The early return applies only to boot and TIME_SET, and only when more than
                // 31,536,000,000 ms (365 days) have passed; the 365L literal keeps this in long
                // arithmetic, since the product overflows int. The return leaves onReceive
                // entirely, so the boot logging and AutoCheckStore updates in the second try block
                // are skipped as well.
                if ((intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent
                        .getAction().equals("android.intent.action.TIME_SET"))
                        && lastTime != 0 && System.currentTimeMillis() - lastTime > 365L * 24 * 60 * 60 * 1000) {
                    // 距上次记录的时间超过一年，则不重置闹铃
                    return;
                }
                // The shared static cachedPrefs is nulled before the calls below run.
                if (intent.getAction().equals(
                        "android.intent.action.TIMEZONE_CHANGED")) {
                    // 时区改变时清除缓存
                    AppSettings.cachedPrefs = null;
                }

                NotificationUpdater.getInstance().scheduleAll(context);
                // This path passes true to both cache refreshes, while the connectivity path
                // passes false.
                NotificationHelper.getInstance().updatePeriodCache(context, true);
                AlarmScheduler.getInstance().updatePillCache(context, true);
            }

            if (intent.getAction().equals(
                    "android.net.conn.CONNECTIVITY_CHANGE")) {
                // Throttled to one run per 3,600,000 ms (one hour). The timestamp is written
                // before rescheduling, so an exception further down still counts as a run.
                if (System.currentTimeMillis() - AppSettings.getLastNetworkTime(context) > 60 * 60 * 1000) {
                    CrashLogger.getInstance().writeLog(context, "网络状态变化");
                    AppSettings.setLastNetworkTime(context);
                    NotificationUpdater.getInstance().scheduleAll(context);
                    NotificationUpdater.getInstance().scheduleAll(context);
                    NotificationHelper.getInstance().updatePeriodCache(context, false);
                    AlarmScheduler.getInstance().updatePillCache(context, false);
                }

                // Runs on every connectivity broadcast, inside or outside the hourly throttle.
                checkDateChanged(context);

            }

            // The three click actions form one if/else-if chain, so at most one activity starts
            // per broadcast. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not
            // an Activity.
            if (intent.getAction().equals(
                    "com.jalravia.period.action.takepill")) {
                Intent i = null;
                // AdActivity is chosen only when adEnabled is false; otherwise MainActivity opens.
                if (!AppState.getInstance().adEnabled && (!AppState.getInstance().adEnabled || System.currentTimeMillis() - AppSettings.getLastPillTime(context) >= 60000)) {
                    i = new Intent(context, AdActivity.class);
                } else {
                    i = new Intent(context, MainActivity.class);
                }
                // The timestamp is written after the check above reads it, so the check sees the
                // previous click's time.
                AppSettings.setLastPillTime(context);
                i.putExtra("notification", true);
                i.putExtra("notification_type", 20000000);
                // The pill model is passed through unchanged and defaults to 0 when the incoming
                // intent lacks it.
                i.putExtra("notification_pill_model",
                        intent.getIntExtra("notification_pill_model", 0));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            } else if (intent.getAction().equals(
                    "com.jalravia.period.action.intputperiod")) {
                Intent i = null;
                if (!AppState.getInstance().adEnabled && (!AppState.getInstance().adEnabled || System.currentTimeMillis() - AppSettings.getLastPillTime(context) >= 60000)) {
                    i = new Intent(context, AdActivity.class);
                } else {
                    i = new Intent(context, MainActivity.class);
                }
                AppSettings.setLastPillTime(context);
                i.putExtra("notification", true);
                i.putExtra("notification_type", 64);
                // The current time is used when the broadcast carries no date.
                i.putExtra("notification_date",
                        intent.getLongExtra("notification_date", System.currentTimeMillis()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            } else if (intent.getAction().equals(
                    "com.jalravia.period.action.notification")) {
                Intent i = null;
                if (!AppState.getInstance().adEnabled && (!AppState.getInstance().adEnabled || System.currentTimeMillis() - AppSettings.getLastPillTime(context) >= 60000)) {
                    i = new Intent(context, AdActivity.class);
                } else {
                    i = new Intent(context, MainActivity.class);
                }
                // The incoming type is forwarded as-is and defaults to 0.
                int type = intent.getIntExtra("notification_type", 0);
                AppSettings.setLastPillTime(context);
                i.putExtra("notification", true);
                i.putExtra("notification_type", type);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }

            if (intent.getAction().equals(TestActions.getTestActionName())) {
                TestActions.clearTestCache();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Codes 0 through 5 passed to reportError tell the catch sites apart. Catching Error
            // here as well lets the logging block below still run.
            AnalyticsHelper.getInstance().reportError(context, "BootReceiver", 0, e, "");
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "BootReceiver", 1, e, "");
            e.printStackTrace();
        }

        try {
            if (intent.getAction().equals(
                    Intent.ACTION_BOOT_COMPLETED)) {
                CrashLogger.getInstance().writeLog(context, "开机");

                // Records the boot time before refreshSchedule; checkDateChanged compares against
                // this stored value.
                AutoCheckStore.getInstance().setLastBootTime(context);
                AutoCheckStore.getInstance().refreshSchedule(context);
            } else if (intent.getAction().equals(
                    "android.intent.action.ACTION_SHUTDOWN")) {
                CrashLogger.getInstance().writeLog(context, "关机");

                AutoCheckStore.getInstance().setLastShutdownTime(context);
            } else if (intent.getAction().equals(
                    "android.intent.action.TIME_SET")) {
                CrashLogger.getInstance().writeLog(context, "时间改变");
            } else if (intent.getAction().equals(
                    "android.intent.action.TIMEZONE_CHANGED")) {
                CrashLogger.getInstance().writeLog(context, "时区改变");
            } else if (intent.getAction().equals(
                    "android.intent.action.DATE_CHANGED")) {
                CrashLogger.getInstance().writeLog(context, "日期改变");
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "BootReceiver", 2, e, "");
            e.printStackTrace();
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "BootReceiver", 3, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Compares the formatted date of the stored boot time with today's date. When they differ, it
     * stores a new boot time and refreshes the schedule, so this path refreshes at most once per
     * formatted date. It is synchronized on the receiver instance.
     */
    private synchronized void checkDateChanged(Context context) {
        try {
            if (!AppSettings.DateUtils.formatDate(AutoCheckStore.getInstance().getLastBootTime(context).longValue())
                    .equals(AppSettings.DateUtils.formatDate(System.currentTimeMillis()))) {
                AutoCheckStore.getInstance().setLastBootTime(context);
                AutoCheckStore.getInstance().refreshSchedule(context);
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "BootReceiver", 4, e, "");
            e.printStackTrace();
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "BootReceiver", 5, e, "");
            e.printStackTrace();
        }
    }
}
