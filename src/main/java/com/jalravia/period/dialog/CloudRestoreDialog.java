/*
 * Handles a backup file opened from outside the app. It first checks that the URI's content reads
 * like a backup. If it does, it asks whether to overwrite current data; otherwise it reports a bad
 * format. On confirmation it backs up the current data, restores from the URI on a new thread, and
 * reports the outcome to the caller's Handler as an empty message, plus an analytics event.
 * Declining, cancelling, or dismissing the error dialog all end in openAdAndFinish. URIs whose
 * text starts with "file" are read as paths and all others go through the ContentResolver, both in
 * the check and in the restore.
 */
package com.jalravia.period.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.AdActivity;
import com.jalravia.period.MainActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.analytics.RestoreUtils;
import com.jalravia.period.database.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Holds no state; each call receives the activity, URI and Handler it needs.
 */
public class CloudRestoreDialog {
    public CloudRestoreDialog() {
    }

    /**
     * A null URI goes straight to the format error without opening anything, because the &&
     * short-circuits before isValidBackup runs.
     */
    public void handleUri(final MainActivity activity, final Uri uri, final Handler handler) {
        boolean valid = uri != null && isValidBackup(activity, uri);
        if (valid) {
            showRestoreConfirm(activity, uri, handler);
        } else {
            showFormatError(activity);
        }
    }

    /**
     * Starts AdActivity, then finishes the given activity. The confirm dialog's Cancel button, its
     * cancel listener, and both exits of the error dialog call this.
     */
    public void openAdAndFinish(Activity activity) {
        Intent intent = new Intent(activity, AdActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Logs an analytics event when the dialog pops up and another for the choice made. Any
     * exception while building or showing it is reported with code 0 and swallowed, so no dialog
     * appears and the activity stays open.
     */
    private void showRestoreConfirm(final MainActivity activity, final Uri uri, final Handler handler) {
        try {
            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName,
                    "点击pc文件打开pc", "弹出", null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    activity);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.is_cover_data_tip);
            builder.setPositiveButton(R.string.restore,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName,
                                    "点击pc文件打开pc", "点击恢复", null);
                            // The restore is started before the dismiss, but restoreInBackground
                            // returns as soon as it has posted message 5 and spawned its thread,
                            // so the dialog closes without waiting for the restore.
                            restoreInBackground(activity, uri, handler);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName,
                                    "点击pc文件打开pc", "点击取消", null);
                            openAdAndFinish(activity);
                            dialog.dismiss();
                        }
                    });
            // A back press or outside touch is treated like the Cancel button, with the same
            // analytics label and the same exit through openAdAndFinish.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName,
                            "点击pc文件打开pc", "点击取消", null);
                    openAdAndFinish(activity);
                    dialog.dismiss();

                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "RestoreFromCouldDialog", 0, e, "");
            e.printStackTrace();
        }
    }

    /**
     * 检查文件能否作为备份读取
     */
    private boolean isValidBackup(Context context, Uri uri) {
        // Both streams start as null so the finally block can close whichever ones were opened
        // before a failure.
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            // The scheme is judged from the URI text. Anything starting with "file" is opened as a
            // plain path; everything else goes through the ContentResolver.
            if (uri.toString().startsWith("file")) {
                String path = uri.getPath();
                File file = new File("" + path);
                inputStream = new FileInputStream(file);
            } else {
                ContentResolver cr = context.getContentResolver();
                inputStream = cr.openInputStream(uri);
            }
            objectInputStream = new RestoreUtils.BackupInputStream(inputStream);
            // Only the leading fields are read, not the whole backup. A first int other than -1
            // must be followed by one readable object, and a first int of -1 by two more ints. For
            // example, a stream holding -1, 7, 9 passes, while one ending after -1, 7 throws
            // EOFException and the check returns false.
            int test = objectInputStream.readInt();
            if (test != -1) {
                // readObject may also throw ClassNotFoundException, which the catch of Exception
                // turns into a false result like any other read error.
                objectInputStream.readObject();
            } else {
                // 以 -1 开头时后面还有两个 int
                objectInputStream.readInt();
                objectInputStream.readInt();
            }
            if (objectInputStream != null) {
                objectInputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            // Reached only when reading and both closes above succeeded. A close that throws here
            // lands in the catch and is counted as a wrong format.
            AnalyticsHelper.getInstance().sendEvent(context, "云端恢复", "检测通过", uri.toString(), null);
            return true;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().sendEvent(context, "云端恢复", "格式不对", uri.toString(), null);
            e.printStackTrace();
        } finally {
            // Close failures in finally are reported with codes 2 and 3 but don't change the
            // result already chosen, including a true returned from the try.
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                AnalyticsHelper.getInstance().reportError(context, "RestoreFromCouldDialog", 2, e, "");
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                AnalyticsHelper.getInstance().reportError(context, "RestoreFromCouldDialog", 3, e, "");
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * 提示文件格式不正确.
     */
    private void showFormatError(final MainActivity activity) {
        // Shown for a null URI or a failed check. Both the OK button and cancelling leave through
        // openAdAndFinish, and a build or show failure is reported with code 4.
        try {
            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "不正确的文件格式", null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    activity);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.file_type_error_tip);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAdAndFinish(activity);
                            dialog.dismiss();
                        }
                    });
            // 取消按钮监听
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    openAdAndFinish(activity);
                    dialog.dismiss();

                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "RestoreFromCouldDialog", 4, e, "");
            e.printStackTrace();
        }
    }

    /**
     * 使用外部导入路径恢复
     */
    private void restoreInBackground(final MainActivity activity, final Uri uri,
                                     final Handler handler) {
        // Message 5 is sent on the caller's thread before the worker starts, so the Handler queues
        // it ahead of any result message the worker sends.
        handler.sendEmptyMessage(5);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The current data is backed up into BackupManager's backup directory first, with
                // the Runnable itself passed as this. If that backup does not report success, or
                // the URI is null, message 4 is sent and nothing is restored.
                BackupUtils backupUtils = new BackupUtils();
                String path = backupUtils.backupManual(activity,
                        this, AppSettings.dateUtils,
                        AppSettings.passwordStore,
                        BackupManager.getInstance().getBackupDir(activity), false);
                if (uri == null || !backupUtils.isSuccessResult(path)) {
                    handler.sendEmptyMessage(4);
                    return;
                }
                // The new backup's path is recorded only once it has succeeded and before the
                // restore replaces any data.
                BackupManager.getInstance().setLastBackupPath(activity, path);

                RestoreUtils restoreUtils = new RestoreUtils();
                if (uri.toString().startsWith("file")) {
                    String importPath = uri.getPath();
                    int result = restoreUtils.restoreFromFile(activity,
                            this, AppSettings.passwordStore, importPath);
                    // Result codes map to Handler messages as 0→3, 1→10, 2→25, 3→23, 4→24, 5→22
                    // and anything else→4, each with its own analytics label. For example, a
                    // result of 4 sends message 24. The stream branch below uses the identical
                    // mapping.
                    switch (result) {
                        case 0:
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "成功", null);
                            handler.sendEmptyMessage(3);
                            break;
                        case 1:// 程序版本过低，无法恢复
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "程序版本低", null);
                            handler.sendEmptyMessage(10);
                            break;
                        case 2:// 文件格式错误
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "文件格式错误", null);
                            handler.sendEmptyMessage(25);
                            break;
                        case 3:// 文件只读，无法恢复应用程序
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "文件只读", null);
                            handler.sendEmptyMessage(23);
                            break;
                        case 4:// 空间不足，无法恢复应用程序
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "空间不足", null);
                            handler.sendEmptyMessage(24);
                            break;
                        case 5:// 文件系统损坏，无法恢复应用程序
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "文件系统损坏", null);
                            handler.sendEmptyMessage(22);
                            break;
                        default:
                            AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "失败", null);
                            // 恢复失败
                            handler.sendEmptyMessage(4);
                            break;
                    }
                } else {
                    // Only a FileNotFoundException from openInputStream is caught here; it is
                    // reported with code 5 and sent as message 4. The finally closes the stream on
                    // every path and reports a close failure with code 6.
                    InputStream inputStream = null;
                    try {
                        ContentResolver cr = activity.getContentResolver();
                        inputStream = cr.openInputStream(uri);
                        int result = restoreUtils.restoreFromStream(activity,
                                this, AppSettings.passwordStore,
                                inputStream, false);
                        switch (result) {
                            case 0:
                                AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "成功", null);
                                handler.sendEmptyMessage(3);
                                break;
                            case 1:// 程序版本过低，无法恢复
                                AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "程序版本低", null);
                                handler.sendEmptyMessage(10);
                                break;
                            case 2:// 文件格式错误
                                AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "文件格式错误", null);
                                handler.sendEmptyMessage(25);
                                break;
                            case 3:// 文件只读，无法恢复应用程序
                                AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "文件只读", null);
                                handler.sendEmptyMessage(23);
                                break;
                            case 4:// 空间不足，无法恢复应用程序
                                AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "空间不足", null);
                                handler.sendEmptyMessage(24);
                                break;
                            case 5:// 文件系统损坏，无法恢复应用程序
                                AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "文件系统损坏", null);
                                handler.sendEmptyMessage(22);
                                break;
                            default:
                                AnalyticsHelper.getInstance().sendEventByMode(activity, activity.pageName, "云恢复", "失败", null);
                                // 恢复失败
                                handler.sendEmptyMessage(4);
                                break;
                        }
                    } catch (FileNotFoundException e) {
                        AnalyticsHelper.getInstance().reportError(activity, "RestoreFromCouldDialog", 5, e, "");
                        e.printStackTrace();
                        // 恢复失败
                        handler.sendEmptyMessage(4);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            AnalyticsHelper.getInstance().reportError(activity, "RestoreFromCouldDialog", 6, e, "");
                            e.printStackTrace();
                        }
                    }
                }
            }

        }).start();
    }
}
