/*
 * Decides whether to warn about the app's install location and, if so, builds and shows the
 * warning and returns the shown AlertDialog. The warning is needed when AppSettings.getSdCardState
 * is above 0. Failing that, it is needed when any of the user's pills has notifications on while
 * AppUtils.isSystemApp reports true. The user can close the warning or open this app's system
 * details page. It returns null when no warning is needed or when building and showing it throws,
 * so callers must handle null.
 */
package com.jalravia.period.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.MainActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.pill.Pill;

import java.util.ArrayList;
import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

public class SdCardDialog {
    public android.support.v7.app.AlertDialog create(final MainActivity activity) {

        int FB = AppSettings.getSdCardState(activity); // 大于0表示安装在sd卡
        boolean isSdCard = FB > 0;
        // A pill's SD-card flag: its reminder is on while the package manager reports the app on
        // external storage (the same check NotePillActivity warns on); the loop stops at the
        // first one.
        if (!isSdCard) {
            // Pills are only loaded when the state value alone does not already call for the
            // warning.
            ArrayList<Pill> pills = AppSettings.PillDao.getPills(activity, AppSettings.getUserId(activity), true);
            for (int i = 0; i < pills.size(); i++) {
                Pill p = pills.get(i);
                // The pill's notification switch must equal 1. isSystemApp takes only the
                // activity, so its answer is the same for every pill.
                if (p.getNotificationSwitch() == 1 && AppUtils.isSystemApp(activity)) {
                    isSdCard = true;
                    break;
                }
            }
        }
        if (isSdCard) {
            try {
                AnalyticsHelper.getInstance().sendScreen(activity, "安装在SD卡");
                AppAlertDialogBuilder b = new AppAlertDialogBuilder(activity);
                b.setTitle(R.string.tip);

                b.setMessage(R.string.on_sdcard_tip);
                b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHelper.getInstance().sendEvent(activity, activity.pageName, "SD卡对话框", "确定", null);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            AnalyticsHelper.getInstance().reportError(activity, "OnSDcardDialog", 0, e, "");
                            e.printStackTrace();
                        }
                    }
                });

                b.setNegativeButton(R.string.move_to_phone, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHelper.getInstance().sendEvent(activity, activity.pageName, "SD卡对话框", "移动到手机", null);
                        try {
                            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                            // Opens the system application details screen for this package through
                            // a package: URI.
                            Intent uninstallIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    packageURI);
                            activity.startActivity(uninstallIntent);
                        } catch (Exception e) {
                            AnalyticsHelper.getInstance().reportError(activity, "OnSDcardDialog", 1, e, "");
                            e.printStackTrace();
                        }
                        // Dismissal sits in its own try, so it is attempted even when starting the
                        // settings screen failed. The reportError codes 1, 2 and 3 tell the
                        // failure points apart.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            AnalyticsHelper.getInstance().reportError(activity, "OnSDcardDialog", 2, e, "");
                            e.printStackTrace();
                        }

                    }
                });
                b.create();
                // Builder.show() creates, shows and returns the dialog. This is the only non-null
                // return.
                return b.show();
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(activity, "OnSDcardDialog", 3, e, "");
                e.printStackTrace();
            }
        }

        return null;
    }
}
