/*
 * Shows a dialog listing the places a backup can be restored from and fills in each source's
 * current state. onCreate picks a right-to-left or default layout from the host BaseActivity's
 * locale and sizes the window. bindViews then looks up the views, and populateViews shows the
 * Dropbox account and last restore time, the Google Drive account, and the Google Drive row and
 * its new badge depending on showNewBadge. The layout getters let the caller attach click
 * handling, but they return null until onCreate has run. dismiss records that the badge was seen
 * and always signals the handler.
 */
package com.jalravia.period.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

public class RestoreSourceDialog extends Dialog {
    private Context context;
    /**
     * When false, the Google Drive row and its divider are hidden; when true, the row shows and
     * dismissing marks its new badge as seen.
     */
    private boolean showNewBadge;
    private RelativeLayout gmailLayout;
    private RelativeLayout cloudLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout googleDriveLayout;

    /**
     * Like the other layout getters, this returns a view found in onCreate, so it is null before
     * the dialog has been created.
     */
    public RelativeLayout getDropboxLayout() {
        return dropboxLayout;
    }

    public ImageView getDropboxAuthStatus() {
        return dropboxAuthStatus;
    }

    private TextView dropboxTime;
    private ImageView dropboxAuthStatus;
    private TextView googleDriveTitle;
    private TextView googleDriveAccountName;
    private ImageView googleDriveAuthStatus;
    private ImageView googleDriveLine;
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

    private RelativeLayout localLayout;

    /**
     * dismiss uses the handler, so it must not be null. The context must be a BaseActivity,
     * because onCreate and populateViews read its locale.
     */
    public RestoreSourceDialog(Context context, boolean showNewBadge, Handler handler) {
        super(context, R.style.dialog);
        this.context = context;
        this.showNewBadge = showNewBadge;
        this.handler = handler;
    }

    private RelativeLayout dropboxLayout;
    private LinearLayout dropboxTimeLayout;
    private TextView dropboxTimeTip;
    private TextView dropboxAccountName;
    private Handler handler;
    private TextView titleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout choice follows the activity's locale field.
        if (AppSettings.isRtl(((BaseActivity) context).locale)) {
            this.setContentView(R.layout.npc_ldrtl_setting_backup_restore_dialog);
        } else {
            this.setContentView(R.layout.npc_setting_backup_restore_dialog);
        }
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The window is 90% of the screen width; for example, a 1080-pixel-wide display gives 972.
        lp.width = (int) (d.widthPixels * 0.90f);
        dialogWindow.setAttributes(lp);
        bindViews();
        populateViews();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.backup_restore_title);
        dropboxLayout = (RelativeLayout) findViewById(R.id.dropbox_layout);
        dropboxAccountName = (TextView) findViewById(R.id.dropbox_account_name);
        dropboxTimeLayout = (LinearLayout) findViewById(R.id.dropbox_time_layout);
        dropboxTimeTip = (TextView) findViewById(R.id.dropbox_time_tip);
        dropboxTime = (TextView) findViewById(R.id.dropbox_time);
        localLayout = (RelativeLayout) findViewById(R.id.local_layout);
        gmailLayout = (RelativeLayout) findViewById(R.id.gmail_layout);
        cloudLayout = (RelativeLayout) findViewById(R.id.cloud_layout);
        helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
        dropboxAuthStatus = (ImageView) findViewById(R.id.dropbox_auth_status);
        googleDriveLayout=(RelativeLayout)findViewById(R.id.google_drive_layout);
        googleDriveTitle=(TextView)findViewById(R.id.gd_title);
        googleDriveAccountName=(TextView)findViewById(R.id.google_drive_account_name);
        googleDriveAuthStatus=(ImageView)findViewById(R.id.google_drive_auth_status);
        googleDriveLine = (ImageView)findViewById(R.id.google_drive_line);
    }

    private void populateViews() {
        titleText.setText(R.string.restore);
        DropboxAuth mDBApi = new DropboxAuth(context);
        // When Dropbox is not linked, the account name keeps its layout visibility and the status
        // icon keeps its default image.
        if (mDBApi.isLinked()) {
            dropboxAccountName.setVisibility(View.VISIBLE);
            dropboxAccountName.setText(mDBApi.getDisplayName());
            dropboxAuthStatus.setImageResource(R.drawable.btn_dropbox_lock);
        }
        long backTime = DropboxBackup.getLastRestoreTime(context);
        // A value of 0 means no restore has been recorded, so the time row stays as laid out.
        if (backTime != 0) {
            dropboxTimeLayout.setVisibility(View.VISIBLE);
            dropboxTimeTip.setText(R.string.dropbox_last_restore);
            dropboxTime.setText(AppSettings.DateUtils.formatDisplayDate(context, backTime, ((BaseActivity) context).locale));
        }

        if (!showNewBadge) {
            googleDriveLayout.setVisibility(View.GONE);
            googleDriveLine.setVisibility(View.GONE);
        } else {
            // A badge state other than 1 means the badge has not been dismissed yet. The icon goes
            // to the right of the title with 10 pixels of padding.
            if (AppSettings.getGoogleDriveBadgeState(context) != 1) {
                googleDriveTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.icon_new, 0);
                googleDriveTitle.setCompoundDrawablePadding(10);
            }
        }
        String gAccount = GoogleDriveHelper.getAccountEmail(context);
        // An empty or null address leaves the account line and icon unchanged. A non-empty one
        // reuses the Dropbox lock image as the linked marker.
        if (!TextUtils.isEmpty(gAccount)) {
            googleDriveAccountName.setVisibility(View.VISIBLE);
            googleDriveAccountName.setText(gAccount);
            googleDriveAuthStatus.setImageResource(R.drawable.btn_dropbox_lock);
        }
    }



    @Override
    public void dismiss() {
        // An IllegalArgumentException here is reported and swallowed, so the badge update and
        // handler message below still run.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            AnalyticsHelper.getInstance().reportError(context, "RestoreDialog", 0, e, "");
            e.printStackTrace();
        }
        // The badge is marked seen only when it could have been shown, and only if it is not
        // already marked.
        if (showNewBadge) {
            if (AppSettings.getGoogleDriveBadgeState(context) != 1) {
                AppSettings.setGoogleDriveBadgeState(context, 1);

            }
        }
        // Sent on every dismiss, including after a swallowed exception, as an empty message with
        // what 19.
        handler.sendEmptyMessage(19);
    }
}
