/*
 * Links a Dropbox account and uses it either to upload a fresh backup of the app's data or to
 * download a chosen backup revision and restore it. Each click handler runs its action at once
 * when dropboxAuth reports a link. Otherwise it records the wanted action in pendingAction and
 * calls unlink, and the next onResume runs checkAuthorization, whose result comes back as message
 * 7 and resumes that action. Backup, listing, restore and debug-log copying run on plain worker
 * threads and report only through integer codes posted to messageHandler, which dismisses the
 * progress dialog and updates views or opens dialogs on the main thread. Picking a file in
 * DropboxFileActivity comes back through onActivityResult with request code 1 and starts the
 * restore.
 */
package com.jalravia.period.dropbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.common.StorageChecker;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.analytics.FeedbackMailer;
import com.jalravia.period.analytics.RestoreUtils;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.FeedbackDialog;
import com.jalravia.period.dialog.UpdateAppDialog;
import com.jalravia.period.log.CrashLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Reads the pageName and locale fields, which are inherited rather than declared here.
 */
public class DropboxActivity extends BaseActivity {

    private DropboxAuth dropboxAuth; // dropbox授权api
    // 待定动作，授权成功后执行；1: 授权 2: 备份 3: 恢复
    private int pendingAction;
    private ProgressDialog progressDialog;
    /**
     * True only while the authorization started from onCreate has not yet been checked; the first
     * unlinked check result clears it instead of showing the failure dialog.
     */
    private boolean authPending = false;
    /**
     * Defaults to 0 when the extra is absent; the value 1 makes onCreate start authorization at
     * once and keeps message 7 from ever showing the failure dialog.
     */
    private int launchSource; // intent中的from参数

    /**
     * These what-codes share messageHandler with the bare literals 1 to 7 posted by the worker
     * threads, so new codes must stay clear of that range; the listing thread posts the literal
     * 26, the same value as MSG_SHOW_NO_BACKUP_ERROR.
     */
    public final int MSG_SHOW_REPORT_DIALOG = 10;
    public final int MSG_SHOW_FORMAT_ERROR = 25;
    public final int MSG_SHOW_FILE_SYSTEM_ERROR = 22;
    public final int MSG_SHOW_READ_ONLY_ERROR = 23;
    public final int MSG_SHOW_NO_SPACE_ERROR = 24;
    public final int MSG_SHOW_NO_BACKUP_ERROR = 26;
    private final int MSG_FEEDBACK = 21;
    private RelativeLayout authLayout, backupLayout, restoreLayout;
    private TextView accountText;
    private TextView backupTimeText, restoreTimeText;
    private LinearLayout backupTimeLayout, restoreTimeLayout;
    private ImageView authStatusImage;

    @Override
    public void setPageName() {
        // pageName is used as the analytics category or label of the events sent from this screen.
        pageName = "dropbox页面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_dropbox);
        // bindViews must run before setListeners, which writes to the views, and initState must
        // too, because setListeners ends with refreshAuthView, which calls dropboxAuth.isLinked.
        bindViews();
        initState();
        setListeners();
        // Launch source 1 starts authorization right away: action 1 is queued and authPending is
        // set, so if the first check after resuming finds no link the flag is cleared quietly.
        if (launchSource == 1) {
            if (dropboxAuth == null) {
                dropboxAuth = new DropboxAuth(this);
            }
            pendingAction = 1;
            AnalyticsHelper.getInstance().sendEvent(this, pageName, "dropbox授权", "", null);
            dropboxAuth.unlink();
            authPending = true;
        }
    }

    public void bindViews() {
        authLayout = (RelativeLayout) findViewById(R.id.auth_layout);
        backupLayout = (RelativeLayout) findViewById(R.id.backup_layout);
        restoreLayout = (RelativeLayout) findViewById(R.id.restore_layout);
        accountText = (TextView) findViewById(R.id.dropbox_account);
        authStatusImage = (ImageView) findViewById(R.id.auth_status);
        backupTimeText = (TextView) findViewById(R.id.backup_time);
        restoreTimeText = (TextView) findViewById(R.id.restore_time);
        backupTimeLayout = (LinearLayout) findViewById(R.id.backup_time_layout);
        restoreTimeLayout = (LinearLayout) findViewById(R.id.restore_time_layout);
    }

    /**
     * Each of the three rows either does its work when linked, or queues action 1, 2 or 3 and
     * calls unlink, leaving the work to message 7 after the next resume. The method ends by
     * filling the account, backup-time and restore-time views from the current state.
     */
    public void setListeners() {
        authLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A linked account turns the auth row into a logout prompt instead of another
                // authorization.
                if (dropboxAuth.isLinked()) {
                    showLogoutDialog();
                } else {
                    pendingAction = 1;
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "dropbox授权", "", null);
                    dropboxAuth.unlink();
                }
            }
        });
        backupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dropboxAuth.isLinked()) {
                    startBackup();
                } else {
                    pendingAction = 2;
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "dropbox授权", "", null);
                    dropboxAuth.unlink();
                }
            }
        });
        restoreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dropboxAuth.isLinked()) {
                    fetchBackupList();
                } else {
                    pendingAction = 3;
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "dropbox授权", "", null);
                    dropboxAuth.unlink();
                }
            }
        });
        refreshAuthView();
        refreshBackupTime();
        refreshRestoreTime();
    }

    /**
     * Shows the display name with the lock image when linked; otherwise it clears and hides the
     * name and shows the unlock image.
     */
    private void refreshAuthView() {
        if (dropboxAuth.isLinked()) {
            accountText.setVisibility(View.VISIBLE);
            accountText.setText(dropboxAuth.getDisplayName());
            authStatusImage.setImageResource(R.drawable.btn_dropbox_lock);
        } else {
            accountText.setText("");
            accountText.setVisibility(View.GONE);
            authStatusImage.setImageResource(R.drawable.btn_dropbox_unlock);
        }
    }

    private void refreshBackupTime() {
        // A stored time of 0 means no backup has been recorded, so the whole time row is hidden.
        long time = DropboxBackup.getLastBackupTime(this);
        if (time != 0) {
            backupTimeLayout.setVisibility(View.VISIBLE);
            backupTimeText.setText(AppSettings.DateUtils.formatDate(this, time, locale));
        } else {
            backupTimeLayout.setVisibility(View.GONE);
        }
    }

    private void refreshRestoreTime() {
        // As with the backup time, 0 means no restore has been recorded and hides the row.
        long time = DropboxBackup.getLastRestoreTime(this);
        if (time != 0) {
            restoreTimeLayout.setVisibility(View.VISIBLE);
            restoreTimeText.setText(AppSettings.DateUtils.formatDate(this, time, locale));
        } else {
            restoreTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the auth helper that every click handler and refresh method dereferences.
     */
    public void initState() {
        dropboxAuth = new DropboxAuth(this);
        Intent intent = getIntent();
        launchSource = intent.getIntExtra("from", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while an action is queued, so coming back to this screen after
        // unlink re-checks the link state.
        if (pendingAction > 0) {
            checkAuthorization();
        }
    }

    /**
     * finishAuthentication runs off the main thread. Its result only feeds analytics; message 7
     * reads the link state again through isLinked to decide what to do.
     */
    private void checkAuthorization() {
        showProgress(getString(R.string.loding));
        new Thread(new Runnable() {

            public void run() {
                boolean ok = dropboxAuth.finishAuthentication();
                if (ok) {
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "dropbox授权结果统计", "结果:授权成功", null);
                } else {
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "dropbox授权结果统计", "结果:仍未授权", null);
                }
                messageHandler.sendEmptyMessage(7);
            }
        }).start();
    }

    /**
     * Writes a fresh backup through backupManual, whose returned file name is passed straight to
     * uploadBackup.
     */
    private void startBackup() {
        showProgress(getString(R.string.backup_to_dropbox));
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "备份", "", null);
        new Thread(new Runnable() {

            public void run() {
                BackupUtils backUpUtils = new BackupUtils();
                String fileName = backUpUtils.backupManual(DropboxActivity.this, this, AppSettings.DateUtils,
                        AppSettings.PasswordStore, BackupManager.getInstance().resolveBackupDir(DropboxActivity.this),
                        true);
                String success = DropboxBackup.uploadBackup(DropboxActivity.this,
                        dropboxAuth.getApi(), fileName);
                // uploadBackup reports through its string: null or "ENOSPC" is a failure (message
                // 2). The literal text "null" means the account must be authorized again, so
                // action 2 is queued and message 6 calls unlink. Any other value counts as success
                // (message 1).
                if (success == null || success.equals("ENOSPC")) {
                    messageHandler.sendEmptyMessage(2);
                } else if (success.equals("null")) {
                    // Set before posting so that the check after re-authorization repeats the
                    // backup.
                    pendingAction = 2;
                    messageHandler.sendEmptyMessage(6);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * 恢复；恢复前先把当前数据备份到本地
     */
    private void restoreFromFile(final String path, final String rev) {
        // Restores the chosen Dropbox revision. Only after the download succeeds is the current
        // data written to a fresh local backup, and that copy is kept only if isSuccessResult
        // accepts it, so the data being replaced is saved before restoreFromFile overwrites it.
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "恢复", "", null);
        showProgress(getString(R.string.restore_data));
        new Thread(new Runnable() {

            public void run() {
                String fileName = DropboxBackup.restoreBackup(
                        DropboxActivity.this, dropboxAuth.getApi(),
                        path, rev);
                // Same convention as uploadBackup: null is a failure (message 4), "null" queues
                // action 3 and asks for re-authorization, and anything else is the local path of
                // the downloaded file.
                if (fileName == null) {
                    messageHandler.sendEmptyMessage(4);
                } else if (fileName.equals("null")) {
                    pendingAction = 3;
                    messageHandler.sendEmptyMessage(6);
                } else {
                    // 备份
                    BackupUtils bu = new BackupUtils();
                    String oldFile = bu.backupManual(DropboxActivity.this,
                            this, AppSettings.DateUtils,
                            AppSettings.PasswordStore, BackupManager
                                    .getInstance()
                                    .resolveBackupDir(DropboxActivity.this), false);
                    // Only a result that isSuccessResult accepts is handed to saveBackupCopy; a
                    // failed local backup does not stop the restore that follows.
                    if (bu.isSuccessResult(oldFile)) {
                        BackupManager.getInstance().saveBackupCopy(DropboxActivity.this, oldFile);
                    }

                    // 恢复
                    RestoreUtils ru = new RestoreUtils();
                    // Result codes map to messages: 0 success, 1 UpdateAppDialog, 2 format error,
                    // 3 read-only, 4 no space, 5 file system error; any other value is treated as
                    // a plain restore failure (message 4).
                    int success = ru.restoreFromFile(DropboxActivity.this,
                            this, AppSettings.PasswordStore, fileName);
                    switch (success) {
                        case 0:
                            // refresh token
                            AccessTokenPair access = ((AndroidAuthSession) dropboxAuth.getApi()
                                    .getSession()).getAccessTokenPair();
                            // The session's current key and secret are saved again after the data
                            // is replaced, so the stored pair matches the session still in use.
                            dropboxAuth.saveTokens(access.key, access.secret);

                            messageHandler.sendEmptyMessage(5);
                            break;
                        case 1:
                            messageHandler.sendEmptyMessage(MSG_SHOW_REPORT_DIALOG);
                            break;
                        case 2:
                            messageHandler.sendEmptyMessage(MSG_SHOW_FORMAT_ERROR);
                            break;
                        case 3:
                            messageHandler.sendEmptyMessage(MSG_SHOW_READ_ONLY_ERROR);
                            break;
                        case 4:
                            messageHandler.sendEmptyMessage(MSG_SHOW_NO_SPACE_ERROR);
                            break;
                        case 5:
                            messageHandler.sendEmptyMessage(MSG_SHOW_FILE_SYSTEM_ERROR);
                            break;
                        default:
                            messageHandler.sendEmptyMessage(4);
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * The list reaches the next screen through AppState.backupFiles rather than the intent, so it
     * is stored before any status is checked.
     */
    private void fetchBackupList() {
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "获取备份文件", "", null);
        showProgress(getString(R.string.loding));
        new Thread(new Runnable() {

            public void run() {
                DropboxBackup backup = new DropboxBackup();
                // Returns a two-element array: the entry list and a status string, which is read
                // as non-null. "null" queues action 3 and asks for re-authorization, "no file"
                // shows the no-backup dialog (26), a null or empty list counts as failure (4), and
                // otherwise message 3 opens the file picker.
                Object[] obj = backup.listBackupEntries(
                        DropboxActivity.this, dropboxAuth.getApi());
                AppState.getInstance().backupFiles = (List) obj[0];
                String err = (String) obj[1];
                if (err.equals("null")) {
                    pendingAction = 3;
                    messageHandler.sendEmptyMessage(6);
                } else if (err.equals("no file")) {
                    messageHandler.sendEmptyMessage(26);
                } else if (AppState.getInstance().backupFiles == null
                        || AppState.getInstance().backupFiles.size() <= 0) {
                    messageHandler.sendEmptyMessage(4);
                } else {
                    messageHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Only one progress dialog is tracked, so the previous one is dismissed before the field is
     * replaced; otherwise it would stay on screen with nothing left to close it.
     */
    private void showProgress(String msg) {
        // 先去掉之前的进度条
        dismissProgress();

        progressDialog = ProgressDialog.show(this, null, msg);
    }

    private void dismissProgress() {
        // dismiss can throw IllegalArgumentException, for instance once the dialog's window is
        // gone after the activity went away while a worker ran; it is reported with code 0 instead
        // of crashing.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 0, e, "");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the DropboxFileActivity opened by message 3. Its "path" and "rev"
        // extras go straight to restoreFromFile; a cancelled pick does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String path = data.getStringExtra("path");
                String rev = data.getStringExtra("rev");
                Log.e("path & rev", path + "   " + rev);
                restoreFromFile(path, rev);
            }
        }
    }

    /**
     * Confirming calls clearKeys and refreshes the auth row; cancel has no listener and only
     * closes the dialog. Any exception while building or showing is reported with code 1.
     */
    private void showLogoutDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.tip));
            builder.setMessage(getString(R.string.dropbox_log_out, dropboxAuth.getDisplayName()));
            builder.setPositiveButton(getString(R.string.log_out),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "点击注销dropbox", "", null);
                            dropboxAuth.clearKeys();
                            refreshAuthView();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 1, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Retry calls unlink again without touching pendingAction, so the queued action is still run
     * by message 7 once a later resume finds the account linked.
     */
    private void showAuthFailedDialog() {
        try {
            AnalyticsHelper.getInstance().sendEvent(this, pageName, "dropbox授权结果统计", "授权失败", null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.dropbox_auth_fail);
            builder.setPositiveButton(R.string.retry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (dropboxAuth == null) {
                                dropboxAuth = new DropboxAuth(
                                        DropboxActivity.this);
                            }
                            AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "dropbox授权", "失败retry", null);
                            dropboxAuth.unlink();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                AnalyticsHelper.getInstance().reportError(DropboxActivity.this, "DropboxActivity", 2, e, "");
                                e.printStackTrace();
                            }
                        }
                    });

            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 3, e, "");
            e.printStackTrace();
        }
    }

    /**
     * 格式错误提示窗
     */
    private void showFormatError() {
        try {
            AnalyticsHelper.getInstance().sendEvent(this, "恢复错误提示", "格式错误", pageName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.tip));
            // Html.fromHtml renders the appended line so the error code shows in red; after the
            // dialog is shown, the same code is written to CrashLogger and sent as an ErrorCode
            // event.
            String app = "<br>" + getString(R.string.error_code) + " : <font color='red'>2316</font>";
            builder.setMessage(Html.fromHtml(getString(R.string.wrong_file_type_tip, getString(R.string.pc_name)) + app));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create();
            builder.show();
            CrashLogger.getInstance().writeLog(this, "2316");
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", "2316", "", null);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 9, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Both buttons close the dialog, and only the log button also starts uploadDebugLog. Only
     * WindowManager.BadTokenException is caught here, which show throws when the activity's window
     * is no longer valid.
     */
    private void showFileSystemError() {
        try {
            AnalyticsHelper.getInstance().sendEvent(this, "恢复错误提示", "文件系统损坏", pageName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.tip));
            String app = "<br>" + getString(R.string.error_code) + " : <font color='red'>2306</font>";
            builder.setMessage(Html.fromHtml(getString(R.string.restart_phone_tip) + app));
            builder.setPositiveButton(getString(R.string.restart_phone),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(getString(R.string.send_us_log),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadDebugLog();
                            dialog.dismiss();
                        }
                    }
            );
            builder.create();
            builder.show();
            CrashLogger.getInstance().writeLog(this, "2306");
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", "2306", "", null);
        } catch (WindowManager.BadTokenException e) {
            AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 67, e, "");
            e.printStackTrace();
        }

    }

    /**
     * Same layout as the other restore errors, with code 2305 and a single OK button.
     */
    private void showReadOnlyError() {
        try {
            AnalyticsHelper.getInstance().sendEvent(this, "恢复错误提示", "文件只读", pageName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.tip));
            String app = "<br>" + getString(R.string.error_code) + " : <font color='red'>2305</font>";
            builder.setMessage(Html.fromHtml(getString(R.string.restore_read_only_error) + app));
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.create();
            builder.show();
            CrashLogger.getInstance().writeLog(this, "2305");
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", "2305", "", null);
        } catch (WindowManager.BadTokenException e) {
            AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 66, e, "");
            e.printStackTrace();
        }

    }

    private void showNoSpaceError() {
        try {
            AnalyticsHelper.getInstance().sendEvent(this, "恢复错误提示", "空间不足", pageName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.tip));
            StorageChecker sc = new StorageChecker();
            Float availableSize = 0f;
            // Free space is measured on external storage when it is mounted and on the app cache
            // directory otherwise; the figure is the first format argument of the message.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                availableSize = sc.getAvailableSpace(Environment
                        .getExternalStorageDirectory().getPath());
            } else {
                availableSize = sc.getAvailableSpace(getCacheDir()
                        .getAbsolutePath());
            }
            String app = "<br>" + getString(R.string.error_code) + " : <font color='red'>2302</font>";
            builder.setMessage(Html.fromHtml(getString(R.string.restore_no_space_error,
                    (availableSize), 6) + app));
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.create();
            builder.show();
            CrashLogger.getInstance().writeLog(this, "2302");
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", "2302", "", null);
        } catch (WindowManager.BadTokenException e) {
            AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 67, e, "");
            e.printStackTrace();
        }

    }

    /**
     * Shown when the listing reports "no file". Both buttons only close the dialog, and unlike the
     * other restore errors no restore-error event is sent.
     */
    private void showNoBackupError() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.tip));
            String app = "<br>" + getString(R.string.error_code) + " : <font color='red'>2310</font>";
            builder.setMessage(Html.fromHtml(getString(R.string.no_backup_file_tip) + app));
            builder.setPositiveButton(getString(R.string.restore),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.create();
            builder.show();
            CrashLogger.getInstance().writeLog(this, "2310");
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", "2310", "", null);
        } catch (WindowManager.BadTokenException e) {
            AnalyticsHelper.getInstance().reportError(this, "DropboxActivity", 70, e, "");
            e.printStackTrace();
        }

    }

    /**
     * 生成debug.log后弹出反馈窗口
     */
    private void uploadDebugLog() {
        // Sets progressDialog directly instead of through showProgress and makes it
        // non-cancelable; messageHandler dismisses it when MSG_FEEDBACK arrives.
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.loding));
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {

            public void run() {
                BackupUtils bu = new BackupUtils();
                // A fresh local backup is made and then copied byte for byte into debug.log in the
                // log directory; FileOutputStream truncates any earlier debug.log, so the file
                // holds only this copy.
                String path = bu.backupManual(DropboxActivity.this, this, AppSettings.DateUtils,
                        AppSettings.PasswordStore, BackupManager.getInstance()
                                .resolveBackupDir(DropboxActivity.this), false);
                File toFile = new File(BackupManager.getInstance()
                        .getLogDirectory(DropboxActivity.this) + "/debug.log");
                /** 将备份文件复制为debug.log **/
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    if (!toFile.exists()) {
                        toFile.createNewFile();
                    }
                    in = new FileInputStream(new File(path));
                    out = new FileOutputStream(toFile);
                    byte[] b = new byte[1024 * 4];
                    int i = 0;
                    // Copies in 4 KB chunks until read returns -1 at end of file; only the count
                    // read each time is written, so a short last chunk is not padded.
                    while ((i = in.read(b)) != -1) {
                        out.write(b, 0, i);
                    }
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(DropboxActivity.this, "DropboxActivity", 68, e, "");
                    e.printStackTrace();
                } finally {
                    // Close failures are reported with code 69, apart from copy failures, which
                    // use 68.
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        AnalyticsHelper.getInstance().reportError(DropboxActivity.this, "DropboxActivity", 69, e, "");
                        e.printStackTrace();
                    }
                }
                // Posted whether or not the copy succeeded, so the feedback dialog still opens
                // after an I/O error.
                messageHandler.sendEmptyMessage(MSG_FEEDBACK);
            }
        }).start();
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views and dialogs. Every message first dismisses the tracked progress dialog.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            dismissProgress();
            switch (msgType) {
                case 1: // 备份成功
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "备份结果统计", "成功", null);
                    ToastUtils.show(new WeakReference<>(DropboxActivity.this), getString(R.string.backup_dropbox_success), "显示toast/dropbox页/备份至dropbox成功");
                    refreshBackupTime();
                    break;
                case 2: // 备份失败
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "备份结果统计", "失败", null);
                    ToastUtils.show(new WeakReference<>(DropboxActivity.this), getString(R.string.backup_dropbox_failed), "显示toast/dropbox页/备份至dropbox失败");
                    break;
                case 5: // 恢复成功
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "恢复结果统计", "成功", null);
                    ToastUtils.show(new WeakReference<>(DropboxActivity.this), getString(R.string.restore_success, "Dropbox"), "显示toast/dropbox页/dropbox恢复成功");
                    // A successful restore returns RESULT_OK to the caller and closes this screen.
                    setResult(RESULT_OK);
                    finish();
                    refreshRestoreTime();
                    break;
                case 4: // 恢复失败
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "恢复结果统计", "失败", null);
                    ToastUtils.show(new WeakReference<>(DropboxActivity.this), getString(R.string.restore_failed), "显示toast/dropbox页/dropbox恢复失败");
                    break;
                case 3: // 获取备份文件列表成功
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "获取备份文件", "成功", null);
                    Intent intent = new Intent(DropboxActivity.this,
                            DropboxFileActivity.class);
                    // Request code 1 is what onActivityResult matches to start the restore.
                    startActivityForResult(intent, 1);
                    break;
                case MSG_SHOW_REPORT_DIALOG:
                    new UpdateAppDialog().show(DropboxActivity.this);
                    break;
                case MSG_SHOW_FORMAT_ERROR:
                    showFormatError();
                    break;
                case MSG_SHOW_FILE_SYSTEM_ERROR:
                    showFileSystemError();
                    break;
                case MSG_SHOW_READ_ONLY_ERROR:
                    showReadOnlyError();
                    break;
                case MSG_SHOW_NO_SPACE_ERROR:
                    showNoSpaceError();
                    break;
                case MSG_SHOW_NO_BACKUP_ERROR:
                    showNoBackupError();
                    break;
                case MSG_FEEDBACK:
                    dismissProgress();
                    // The feedback text is mailed through FeedbackMailer and logged as an event;
                    // skipping does nothing.
                    new FeedbackDialog(new FeedbackDialog.OnFeedbackListener() {
                        @Override
                        public void onSubmitted(String content) {
                            FeedbackMailer.sendFeedbackEmail(DropboxActivity.this, "DropboxActivity feedback", content);
                            AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, "feedback", "DropboxActivity", pageName, null);
                        }

                        @Override
                        public void onSkipped() {

                        }
                    }).showFeedbackDialog(DropboxActivity.this);
                    break;

                case 6: // 需要重新授权
                    AnalyticsHelper.getInstance().sendEvent(DropboxActivity.this, pageName, "dropbox授权", "", null);
                    // Posted by the worker threads after they queued action 2 or 3, so once the
                    // link is made again the next resume check repeats that action.
                    dropboxAuth.unlink();
                    break;
                case 7: // check auth result
                    dismissProgress();
                    // Trace: a backup click while unlinked sets pendingAction to 2. When the
                    // resume check then finds a link, the auth row refreshes, startBackup runs and
                    // pendingAction drops to 0. If the account is still unlinked, the action stays
                    // queued: a launch from source 1 only clears authPending on the first failure
                    // and never shows the dialog, while any other launch shows
                    // showAuthFailedDialog.
                    if (dropboxAuth.isLinked()) {
                        switch (pendingAction) {
                            case 1:
                                refreshAuthView();
                                break;
                            case 2:
                                refreshAuthView();
                                startBackup();
                                break;
                            case 3:
                                refreshAuthView();
                                fetchBackupList();
                                break;
                        }
                        pendingAction = 0;
                    } else if (authPending) { // onCreate中发起的授权未成功时只复位标记，不弹提示
                        authPending = false;
                    } else {
                        // 提示用户click下认证按钮
                        if (launchSource != 1) {
                            showAuthFailedDialog();
                        }
                    }
                    break;
            }
        }
    };
}
