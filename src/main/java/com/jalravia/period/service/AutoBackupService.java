/*
 * Runs one backup per start. On the main thread it checks storage write permission; then a worker
 * thread writes a local backup through BackupUtils and, when that succeeds and the device is
 * online and signed in to Google Drive, uploads the file there. The worker reports progress to the
 * handler field by message codes. The handler shows toasts on the main thread and, on the stop
 * code, asks PendingServiceQueue to start the next service and stops this one. Analytics events
 * record each local and Drive outcome, and the auto-backup pending and failed settings are updated
 * before stopping.
 */
package com.jalravia.period.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.net.ConnectionUtil;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.googledrive.GoogleDriveHelper;
import com.jalravia.period.log.CrashLogger;

import java.io.IOException;

public class AutoBackupService extends Service {
    /**
     * Message codes sent from the worker thread to handler; msgStop ends the service, while the
     * others only choose a toast.
     */
    final private int msgStop = 0;
    final private int msgBackupSuccess = 1;
    final private int msgBackupFailed = 2;
    final private int msgUploadStart = 6;
    final private int msgUploadSuccess = 7;
    final private int msgUploadFailed = 8;

    /**
     * Read from AppState at the start of each backup; when false, the worker sends only msgStop,
     * so no result toast appears.
     */
    private boolean showToast = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("autobackup", "start.....");
        // The manual flag is read once here and passed to the backup, but the failure bookkeeping
        // further down reads AppState again instead of using this argument.
        performBackup(AppState.getInstance().manualBackup);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private synchronized void performBackup(final boolean isManual) {
        showToast = AppState.getInstance().showBackupToast;
        if (showToast) {
            Toast.makeText(AutoBackupService.this, "开始自动备份 ",
                    Toast.LENGTH_SHORT).show();
        }
        // Without write-external-storage permission no thread is started: an analytics event is
        // sent and msgStop ends the service at once.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (showToast) {
                Toast.makeText(AutoBackupService.this, "自动备份失败-没有权限",
                        Toast.LENGTH_SHORT).show();
            }
            AnalyticsHelper.getInstance().sendEventByMode(AutoBackupService.this, "自动备份", "没有文件权限", "", null);
            handler.sendEmptyMessage(msgStop);
            return;
        }
        // The backup and upload run off the main thread; each of the three exits of run (normal
        // end, Exception, Error) posts msgStop, so the service stops even when the backup throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    BackupUtils backupUtils = new BackupUtils();
                    String file = backupUtils.autoBackup(AutoBackupService.this, this, AppSettings.dateHelper, AppSettings.dataManager, isManual);
                    // the backup returns an error code instead of a path when it fails
                    boolean flag = false;
                    // Success means a non-null result that is none of the four listed codes; such
                    // a result is treated as the backup file path and is later handed to the Drive
                    // upload.
                    if (null != file && !file.equals("UNKNOWN") && !file.equals("ENOSPC")
                            && !file.equals("EROFS") && !file.equals("ENOENT")) {
                        flag = true;
                    }

                    if (flag) {
                        AnalyticsHelper.getInstance().sendEventByMode(AutoBackupService.this, "自动备份", "本地", "成功", null);
                    } else {
                        AnalyticsHelper.getInstance().sendEventByMode(AutoBackupService.this, "自动备份", "本地", "失败-" + file, null);
                    }


                    // Toasts for the local result are requested only when showToast is set; the
                    // analytics event above is sent either way.
                    if (showToast) {
                        if (flag) {
                            handler.sendEmptyMessage(msgBackupSuccess);
                        } else {

                            handler.sendEmptyMessage(msgBackupFailed);
                        }
                    }

                    // The Drive upload is tried only after a local success, with a network
                    // connection and a signed-in Drive account; otherwise it is skipped and no
                    // Drive event is sent.
                    if (flag && ConnectionUtil.isNetworkAvailable(AutoBackupService.this) && GoogleDriveHelper.isSignedIn(AutoBackupService.this)) {

                        if (showToast) {
                            handler.sendEmptyMessage(msgUploadStart);
                        }
                        try {
                            // The id found here is passed as the parent of the upload; a null File
                            // from uploadFile counts as a failed upload, the same as an exception.
                            String folderId = GoogleDriveHelper.findBackupFileId(AutoBackupService.this);
                            File f = GoogleDriveHelper.uploadFile(AutoBackupService.this, folderId, file);
                            if (f == null) {
                                AnalyticsHelper.getInstance().sendEventByMode(AutoBackupService.this, "自动备份", "googledrive", "失败", null);
                            } else {
                                AnalyticsHelper.getInstance().sendEventByMode(AutoBackupService.this, "自动备份", "googledrive", "成功", null);
                            }
                            if (showToast) {
                                if (f == null) {
                                    handler.sendEmptyMessage(msgUploadFailed);
                                } else {
                                    handler.sendEmptyMessage(msgUploadSuccess);
                                }
                            }
                        } catch (UserRecoverableAuthIOException e) {
                            AnalyticsHelper.getInstance().sendEventByMode(AutoBackupService.this, "自动备份", "googledrive", "失败", null);
                            if (showToast) {
                                handler.sendEmptyMessage(msgUploadFailed);
                            }
                            // After an auth error the saved Drive account is cleared. Other IO
                            // errors from the upload are reported only as a failed upload.
                            AppSettings.setGoogleDriveAccount(AutoBackupService.this, "");
                        } catch (IOException e) {
                            AnalyticsHelper.getInstance().sendEventByMode(AutoBackupService.this, "自动备份", "googledrive", "失败", null);
                            if (showToast) {
                                handler.sendEmptyMessage(msgUploadFailed);
                            }
                            e.printStackTrace();
                        }
                    }


                    // After success both the pending and the failed flags are cleared. A failure
                    // marks the auto backup as failed only when AppState says the run was not
                    // manual, so a failed manual run leaves both flags unchanged.
                    if (flag) {
                        AppSettings.setAutoBackupPending(AutoBackupService.this, false);
                        AppSettings.setAutoBackupFailed(AutoBackupService.this, false);
                    } else {
                        if (!AppState.getInstance().manualBackup) {
                            AppSettings.setAutoBackupPending(AutoBackupService.this, false);
                            AppSettings.setAutoBackupFailed(AutoBackupService.this, true);
                        }
                    }
                    handler.sendEmptyMessage(msgStop);
                } catch (Exception e) {
                    // Unexpected exceptions and errors are recorded by CrashLogger and then
                    // handled like a failed local backup before the service is stopped.
                    CrashLogger.getInstance().recordException(AutoBackupService.this, e, true);
                    if (!AppState.getInstance().manualBackup) {
                        AppSettings.setAutoBackupPending(AutoBackupService.this, false);
                        AppSettings.setAutoBackupFailed(AutoBackupService.this, true);
                    }
                    handler.sendEmptyMessage(msgStop);
                    e.printStackTrace();
                } catch (Error e) {
                    CrashLogger.getInstance().recordException(AutoBackupService.this, e, true);
                    if (!AppState.getInstance().manualBackup) {
                        AppSettings.setAutoBackupPending(AutoBackupService.this, false);
                        AppSettings.setAutoBackupFailed(AutoBackupService.this, true);
                    }
                    handler.sendEmptyMessage(msgStop);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor when the service object is created, so it is bound to
     * the main thread's Looper; messages posted by the worker are therefore handled there, where
     * the toasts can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgStop:
                    Log.e("autobackup", "stop.....");
                    // The next queued service is started before stopSelf, and the value
                    // startNextService returns is stored in AppState's serviceStarting.
                    AppState.getInstance().serviceStarting = PendingServiceQueue.getInstance().startNextService(AutoBackupService.this);
                    stopSelf();
                    break;
                case msgBackupSuccess:
                    Toast.makeText(AutoBackupService.this, "自动备份成功", Toast.LENGTH_SHORT).show();
                    break;
                case msgBackupFailed:
                    Toast.makeText(AutoBackupService.this, "自动备份失败", Toast.LENGTH_SHORT).show();
                    break;

                case msgUploadStart:
                    Toast.makeText(AutoBackupService.this, "开始上传自动备份至googledrive", Toast.LENGTH_SHORT).show();
                    break;
                case msgUploadSuccess:
                    Toast.makeText(AutoBackupService.this, "自动备份上传至googledrive成功", Toast.LENGTH_SHORT).show();
                    break;
                case msgUploadFailed:
                    Toast.makeText(AutoBackupService.this, "自动备份上传至googledrive失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
