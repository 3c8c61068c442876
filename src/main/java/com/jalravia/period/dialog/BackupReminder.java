package com.jalravia.period.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dropbox.DropboxAuth;
import com.jalravia.period.googledrive.GoogleDriveHelper;
import com.jalravia.period.service.AutoBackupService;
import com.jalravia.period.service.PendingServiceQueue;
import com.jalravia.period.setting.BackupActivity;

/**
 * Backup reminder dialog.
 * Shows periodic reminders to remind users to set up cloud backup,
 * and guides them to backup page to configure Dropbox or Google Drive.
 */
public class BackupReminder {

    /**
     * Check and show backup reminder.
     * First open: don't show, set the weekly type and mark the reminder time.
     */
    public void checkBackupReminder(final BaseActivity activity) {
        checkAutoBackup(activity);
        // Check if cloud backup is already set up
        DropboxAuth mDropboxAuth = new DropboxAuth(activity);
        // Either a Google Drive account email or a linked Dropbox account counts as configured,
        // and that suppresses all reminders.
        String emailName = GoogleDriveHelper.getAccountEmail(activity);
        boolean isGoogleDriveConfig = !TextUtils.isEmpty(emailName);
        if (isGoogleDriveConfig || mDropboxAuth.isLinked()) {
            // Already configured cloud backup, no need to remind
            return;
        }

        // -2 is the default when no type is stored, which marks the very first check.
        int reminderType = AppSettings.getBackupReminderType(activity, -2);

        // First open: don't trigger reminder, just mark that first open has been done
        if (reminderType == -2) {
            // The first check stores the weekly type and the current time mark, so the first
            // reminder comes at least a week later.
            AppSettings.setBackupReminderType(activity, 0);
            AppSettings.markReminderShown(activity);
            return;
        }

        // Negative types other than -2 never remind. Types above 3 fall to the default branch and
        // do nothing.
        if (reminderType >= 0) {
            scheduleReminder(activity, reminderType);
        }
    }

    /**
     * Auto backup, on the same frequency as the reminder (0/2 weekly, 1/3 monthly, -1 off): once
     * that time has passed since the last run, AutoBackupService keeps a fresh *.auto.pc and
     * uploads it to Google Drive when signed in. Runs whether or not a cloud is set up.
     */
    private void checkAutoBackup(BaseActivity activity) {
        int frequency = AppSettings.getBackupFrequency(activity, -1);
        if (frequency < 0) {
            return;
        }
        long days = (frequency == 1 || frequency == 3) ? 30L : 7L;
        if (System.currentTimeMillis() - AppSettings.getLastAutoBackupTime(activity) < days * 24 * 60 * 60 * 1000) {
            return;
        }
        AppSettings.markAutoBackupTime(activity);
        AppSettings.setAutoBackupPending(activity, true);
        PendingServiceQueue.getInstance().enqueueService(activity, 2, new Intent(activity, AutoBackupService.class));
    }

    /**
     * Decide whether to show a reminder based on scheduled reminder type and time interval.
     * Type 0/2: weekly reminder
     * Type 1/3: monthly reminder
     */
    private void scheduleReminder(BaseActivity activity, int type) {
        long lastReminderTime = AppSettings.getLastReminderTime(activity);

        switch (type) {
            case 0:
            case 2:
                // Weekly reminder: only show if the last mark was at least 1 week ago
                if (System.currentTimeMillis() - lastReminderTime < 7L * 24 * 60 * 60 * 1000) {
                    return;
                }
                // The reminder time is not updated here; only the two buttons mark it. A dialog
                // closed any other way shows again on the next check.
                showReminderDialog(activity, 0);
                break;

            case 1:
            case 3:
                // Monthly reminder: only show if the last mark was at least 30 days ago
                if (System.currentTimeMillis() - lastReminderTime < 30L * 24 * 60 * 60 * 1000) {
                    return;
                }
                showReminderDialog(activity, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Show reminder dialog
     */
    private void showReminderDialog(final BaseActivity activity, int tipIndex) {
        try {
            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(activity);

            // Index 0 is the weekly tip and 1 the monthly tip, matching the values
            // scheduleReminder passes.
            String[] tips = {
                    activity.getResources().getString(R.string.backup_weekly_tip),
                    activity.getResources().getString(R.string.backup_monthly_tip)
            };
            builder.setTitle(R.string.tip);
            builder.setMessage(tips[tipIndex]);

            // 备份按钮 - 跳转到备份页面
            builder.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, BackupActivity.class);
                    intent.putExtra("type", 2);
                    activity.startActivity(intent);
                    AppSettings.markReminderShown(activity);
                    AnalyticsHelper.getInstance().sendEvent(activity, activity.pageName, "点击日历",
                            "", null);
                }
            });

            // 取消按钮
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSettings.markReminderShown(activity);
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        AnalyticsHelper.getInstance().reportError(activity, "BackupReminder", 0, e, "");
                        e.printStackTrace();
                    }
                }
            });

            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            AnalyticsHelper.getInstance().reportError(activity, "BackupReminder", 1, e, "");
            e.printStackTrace();
        }
    }
}
