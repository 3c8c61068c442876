/*
 * Cloud backup dialog that reports the state of Dropbox and Google Drive and exposes its option
 * rows so the caller can attach actions to them. onCreate picks an RTL or normal layout, sizes the
 * window, looks up the views and then fills them from stored settings. The getters return null
 * until that has run, because the fields are set only in initViews. The Google Drive row and its
 * NEW badge appear only when the dialog is built with fromReminder; dismiss records that the badge
 * was seen and then notifies the caller's handler.
 */
package com.jalravia.period.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dropbox.DropboxAuth;
import com.jalravia.period.dropbox.DropboxBackup;
import com.jalravia.period.googledrive.GoogleDriveHelper;

/**
 * 云端备份对话框
 * 支持Dropbox和Google Drive
 */
public class BackupRestoreDialog extends Dialog {
    /**
     * Cast to BaseActivity in onCreate and updateStatus for its locale, so the dialog must be
     * built with a BaseActivity or those casts throw ClassCastException.
     */
    private Context context;

    // Title
    private TextView title;

    // Dropbox
    private RelativeLayout dropboxLayout;
    private TextView dropboxAccountName;
    private LinearLayout dropboxTimeLayout;
    private TextView dropboxTimeTip;
    private TextView dropboxTime;
    private ImageView dropboxAuthStatus;

    // Local backup
    private RelativeLayout localLayout;

    // Gmail backup
    private RelativeLayout gmailLayout;

    // Cloud backup
    private RelativeLayout cloudLayout;

    // Help
    private RelativeLayout helpLayout;

    // Google Drive (only shown when fromReminder is true)
    private RelativeLayout googleDriveLayout;
    private TextView googleDriveTitle;
    private TextView googleDriveAccountName;
    private ImageView googleDriveAuthStatus;
    private ImageView googleDriveLine;

    /**
     * Decides whether the Google Drive row is shown and whether dismiss clears its NEW badge.
     */
    private boolean fromReminder;
    /**
     * Receives message 19 on every dismiss, so it must not be null.
     */
    private Handler handler;

    public RelativeLayout getDropboxLayout() {
        return dropboxLayout;
    }

    public ImageView getDropboxAuthStatus() {
        return dropboxAuthStatus;
    }

    public RelativeLayout getLocalLayout() {
        return localLayout;
    }

    public RelativeLayout getGmailLayout() {
        return gmailLayout;
    }

    public RelativeLayout getCloudLayout() {
        return cloudLayout;
    }

    public RelativeLayout getGoogleDriveLayout() {
        return googleDriveLayout;
    }

    public ImageView getGoogleDriveAuthStatus() {
        return googleDriveAuthStatus;
    }

    /**
     * Only stores the arguments; the views exist only after onCreate has run.
     */
    public BackupRestoreDialog(Context context, boolean fromReminder, Handler handler) {
        super(context, R.style.dialog);
        this.context = context;
        this.fromReminder = fromReminder;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout direction is chosen from the activity's locale once, at creation.
        if (AppSettings.isRtl(((BaseActivity) context).locale)) {
            this.setContentView(R.layout.npc_ldrtl_setting_backup_restore_dialog);
        } else {
            this.setContentView(R.layout.npc_setting_backup_restore_dialog);
        }

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        // The dialog takes 90% of the screen width, e.g. a 1080 px wide screen gives 972 px; the
        // height keeps the layout's value.
        int x = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f);
        params.width = x;
        win.setAttributes(params);

        // initViews must follow setContentView because findViewById searches the content just set,
        // and updateStatus needs the views it finds.
        initViews();
        updateStatus();
    }

    private void initViews() {
        this.title = findViewById(R.id.backup_restore_title);

        // Dropbox
        this.dropboxLayout = findViewById(R.id.dropbox_layout);
        this.dropboxAccountName = findViewById(R.id.dropbox_account_name);
        this.dropboxTimeLayout = findViewById(R.id.dropbox_time_layout);
        this.dropboxTimeTip = findViewById(R.id.dropbox_time_tip);
        this.dropboxTime = findViewById(R.id.dropbox_time);

        // Local backup
        this.localLayout = findViewById(R.id.local_layout);

        // Gmail backup
        this.gmailLayout = findViewById(R.id.gmail_layout);

        // Cloud backup
        this.cloudLayout = findViewById(R.id.cloud_layout);

        // Help
        this.helpLayout = findViewById(R.id.help_layout);

        this.dropboxAuthStatus = findViewById(R.id.dropbox_auth_status);

        // Google Drive
        googleDriveLayout = findViewById(R.id.google_drive_layout);
        googleDriveTitle = findViewById(R.id.gd_title);
        googleDriveAccountName = findViewById(R.id.google_drive_account_name);
        googleDriveAuthStatus = findViewById(R.id.google_drive_auth_status);
        googleDriveLine = findViewById(R.id.google_drive_line);
    }

    private void updateStatus() {
        // Title
        title.setText(R.string.backup_to);

        // Dropbox
        DropboxAuth mDropboxAuth = new DropboxAuth(context);
        // When Dropbox is not linked the row keeps its layout defaults; nothing here hides the
        // name or resets the icon.
        if (mDropboxAuth.isLinked()) {
            // Logged in: fill in account name and show lock icon
            dropboxAccountName.setVisibility(View.VISIBLE);
            dropboxAccountName.setText(mDropboxAuth.getDisplayName());
            dropboxAuthStatus.setImageResource(R.drawable.btn_dropbox_lock);
        }

        // A zero time means no recorded Dropbox backup and leaves the time row as laid out; any
        // other value is formatted with the activity's locale.
        long time = DropboxBackup.getLastBackupTime(context);
        if (time != 0) {
            dropboxTimeLayout.setVisibility(View.VISIBLE);
            dropboxTimeTip.setText(R.string.dropbox_last_backup);
            dropboxTime.setText(AppSettings.periodHelper.formatDateTime(context,
                    time, ((BaseActivity) context).locale));
        }

        // Google Drive
        if (!fromReminder) {
            // Both the row and its divider line are hidden, so outside the reminder path no Google
            // Drive option appears.
            googleDriveLayout.setVisibility(View.GONE);
            googleDriveLine.setVisibility(View.GONE);
        } else {
            // newFlag未设置为1时，在Google Drive title后显示"NEW"
            if (AppSettings.getGoogleDriveNewFlag(context) != 1) {
                // Puts the NEW icon to the right of the title text, with 10 pixels of padding.
                googleDriveTitle.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_new, 0);
                googleDriveTitle.setCompoundDrawablePadding(10);
            }
        }
        // Runs even when the row is hidden, so the account name and lock icon are filled either
        // way; an empty or null email leaves them as laid out.
        String accountName = GoogleDriveHelper.getAccountEmail(context);
        if (!TextUtils.isEmpty(accountName)) {
            googleDriveAccountName.setVisibility(View.VISIBLE);
            googleDriveAccountName.setText(accountName);
            googleDriveAuthStatus.setImageResource(R.drawable.btn_dropbox_lock);
        }
    }

    @Override
    public void dismiss() {
        // An IllegalArgumentException from super.dismiss is reported and swallowed, so the flag
        // update and handler message below still run.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            AnalyticsHelper.getInstance().reportError(context, "BackupDialog", 0, e, "");
            e.printStackTrace();
        }
        // Only the reminder path shows the badge, so only it marks the badge as seen; after this
        // it no longer appears.
        if (fromReminder && AppSettings.getGoogleDriveNewFlag(context) != 1) { // 若googleDriveLayout显示则设置newFlag为1
            AppSettings.setGoogleDriveNewFlag(context, 1);
        }
        // Sent after every dismiss call, including one whose super.dismiss failed.
        handler.sendEmptyMessage(19);
    }
}
