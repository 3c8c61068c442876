/*
 * Handles scheduled jobs by refreshing notification schedules and the period and pill caches on a
 * new thread; for job id 0 it also schedules the next check. onStartJob returns false, so the
 * system treats the job as finished even though that thread may still be running.
 */
package com.jalravia.period.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.notification.NotificationUpdater;
import com.jalravia.period.notification.ReminderScheduler;

public class CheckJobService extends JobService {
    /**
     * Only job 0 reads or writes this field. It starts at 0, so the first job 0 on a new service
     * instance always runs.
     */
    private long lastStartTime = 0;

    @Override
    public boolean onStartJob(final JobParameters params) {
        runJobTasks(getApplicationContext(), params);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CrashLogger.getInstance().writeLog(this, "onStopJob " + params.getJobId());
        // Returning false asks the system not to reschedule a job that was stopped early.
        return false;
    }

    private void runJobTasks(final Context context, final JobParameters parameters) {
        // job 0 is ignored when it starts again within a second
        if (parameters.getJobId() == 0) {
            if (System.currentTimeMillis() - lastStartTime < 1000) {
                return;
            }
            lastStartTime = System.currentTimeMillis();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationUpdater.getInstance().scheduleAll(context);
                NotificationHelper.getInstance().updatePeriodCache(context, false);
                AlarmScheduler.getInstance().updatePillCache(context, false);
                if (parameters.getJobId() == 0) {
                    ReminderScheduler.getInstance().scheduleNextCheck(context);
                }
                CrashLogger.getInstance().writeLog(context, "onStartJob " + parameters.getJobId());
            }
        }).start();
    }
}
