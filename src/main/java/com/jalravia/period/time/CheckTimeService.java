/*
 * Checks the device clock against network time once, each time the service is created, and reports
 * any mismatch. onCreate captures the current locale and starts a worker thread that asks the
 * shared NtpTimeSource for a single NTP query. On success it compares the device time with the
 * network time, sends analytics events and a log entry when they disagree, and records the network
 * time in AppState when the gap is large. A failed query starts a fresh thread, for at most three
 * attempts in all. The first thread that ends the chain calls finishService, which starts the next
 * queued service and stops this one.
 */
package com.jalravia.period.time;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.service.PendingServiceQueue;
import com.jalravia.period.database.DateUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckTimeService extends Service {

    public CheckTimeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service is only usable by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Shared by every retry thread and reset in onCreate; it caps the attempt chain at three
     * queries.
     */
    private int mExecTimes = 0;
    /**
     * Set whenever the chain should end: after a good query, after the third failure, or on any
     * thrown Exception or Error, so it does not mean the time was actually obtained.
     */
    boolean isSuccess = false;
    /**
     * Guards finishService so that it runs at most once, even if more than one thread reaches the
     * finally block with isSuccess set.
     */
    private final AtomicBoolean mFinished = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Check time service", "start.....");
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // Read once here and passed to every retry, so all attempts format dates with the same
        // locale.
        final Locale locale = configuration.locale;
        mExecTimes = 0;
        checkTime(this, locale);
    }

    private void checkTime(final Context context, final Locale locale) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Retry trace: attempt 1 fails and 1 < 3 starts a new thread, attempt 2 fails
                    // and 2 < 3 starts another, and attempt 3 fails with 3 not below 3, so
                    // isSuccess is set and the service finishes.
                    mExecTimes++;
                    NtpTimeSource source = NtpTimeSource.getInstance(context);
                    if (source.querySntp()) {
                        long ntpTime = source.getNtpTime();
                        // A zero network time is treated like a failed query and takes the same
                        // retry path.
                        if (ntpTime != 0) {
                            Log.e("Check time service", DateUtils.formatTimestamp(ntpTime));
                            String nowStr = DateUtils.formatDate(context, System.currentTimeMillis(), locale);
                            // Positive when the device clock is ahead of network time, negative
                            // when it is behind.
                            long offset = System.currentTimeMillis() - ntpTime;
                            String syncTimeStr = DateUtils.formatDate(context, ntpTime, locale);

                            // 50 * 3600000 ms is 180,000,000 ms, or 50 hours; only a gap at least
                            // this large, in either direction, stores the network time in
                            // AppState.
                            if (Math.abs(offset) >= 50 * 3600000) {
                                AnalyticsHelper.getInstance().sendEvent(CheckTimeService.this, "手机时间校对",
                                        "结束-时间不一致", "手机时间:" + DateUtils.formatTimestamp(System.currentTimeMillis()) + "\n实际时间"
                                                + DateUtils.formatTimestamp(ntpTime), null);
                                AppState.getInstance().ntpSyncTime = ntpTime;
                            }

                            // Compares both times as formatted by DateUtils.formatDate, so a gap
                            // smaller than 50 hours is still reported when it changes the
                            // formatted date.
                            if (!nowStr.equals(syncTimeStr)) {
                                String msg = "手机时间: " + DateUtils.formatTimestamp(System.currentTimeMillis()) + " 实际时间: " + DateUtils.formatTimestamp(ntpTime) + " 时区: " + TimeZone.getDefault().getID() + " 时间: " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                AnalyticsHelper.getInstance().sendEvent(context, "时间校对统计", "日期不一致", msg, null);
                                CrashLogger.getInstance().writeLog(context, "snapshot update " + nowStr + " / " + syncTimeStr + " offset " + offset);
                            }
                            isSuccess = true;
                        } else {
                            if (mExecTimes < 3) {
                                checkTime(context, locale);
                            } else {
                                isSuccess = true;
                            }
                            Log.e("Check time service", "failed");
                        }
                    } else {
                        if (mExecTimes < 3) {
                            checkTime(context, locale);
                        } else {
                            isSuccess = true;
                        }
                        Log.e("Check time service", "failed");
                    }
                } catch (Exception e) {
                    isSuccess = true;
                    e.printStackTrace();
                } catch (Error e) {
                    isSuccess = true;
                    e.printStackTrace();
                } finally {
                    // Runs after every attempt, but only a terminal attempt has isSuccess set; a
                    // thread that has just started a retry leaves the service running.
                    if (isSuccess && mFinished.compareAndSet(false, true)) {
                        finishService();
                    }
                }
            }
        }).start();
    }


    private void finishService() {
        Log.e("Check time service", "stop.....");
        // Starts the next queued service before stopSelf; the flag stays set only if one started.
        AppState.getInstance().serviceStarting = PendingServiceQueue.getInstance().startNextService(this);
        stopSelf();
    }
}
