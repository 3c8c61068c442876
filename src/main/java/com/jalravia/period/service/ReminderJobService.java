/*
 * Runs a scheduled reminder job by showing its alert, using the job id as the reminder id and the
 * optional period_days extra, with -1 passed when that extra is missing.
 */
package com.jalravia.period.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.AlertNotifier;

public class ReminderJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        CrashLogger.getInstance().writeLog(this,"onStartJob "+jobParameters.getJobId());
        AlertNotifier notifier= new AlertNotifier();
        CrashLogger.getInstance().writeLog(this,"Notification: ReminderJobService show " + jobParameters.getJobId());

        notifier.showAlert(this,jobParameters.getJobId(),jobParameters.getExtras().getInt("period_days",-1));

        // Returning false tells JobScheduler the work finished here, so no jobFinished call is
        // expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        CrashLogger.getInstance().writeLog(this,"onStartJob "+jobParameters.getJobId());
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }
}
