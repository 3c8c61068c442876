/*
 * Shows an update prompt driven by a remote JSON config, only when the saved update status allows
 * it, the named package is not installed, the type is 1 or 3, and the offered version is above the
 * saved one. Update stores the offered version through setIgnoredVersion and opens the market
 * link; each button records a choice with setUpdateChoice.
 */
package com.jalravia.period.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.GooglePlayUtils;
import com.jalravia.period.database.RemoteConfig;
import com.jalravia.period.database.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog {
    public UpdateDialog() {
    }

    public void checkUpdate(final Context context) {
        int isCheckUpdate = AppSettings.getUpdateStatus(context);
        // Only status 0 or 6 lets the check go on; any other value returns at once.
        if (isCheckUpdate == 0 || isCheckUpdate == 6) {

        } else {
            return;
        }

        String updateJson = RemoteConfig.getUpdateJson(context);
        if (updateJson == null || updateJson.equals("")) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(updateJson);
            // getString and getInt throw JSONException on a missing key, so a config lacking
            // package, type, update_ver, url_market or info ends in the first catch with code 0.
            String pkg = jsonObject.getString("package");
            if (AppUtils.isPackageInstalled(context, pkg)) {
                return;
            }

            int type = jsonObject.getInt("type");
            if (type == 1 || type == 3) {

            } else {
                return;
            }

            final int ver = jsonObject.getInt("update_ver");
            int ignoredVer = AppSettings.getSavedVersion(context);
            // Together these checks need the remote version to be strictly greater: a saved 12
            // blocks offers of 12 and below, while 13 goes on.
            if (ignoredVer == ver) {
                return;
            }

            if (ver <= ignoredVer) {
                return;
            }

            String url_market = jsonObject.getString("url_market");
            String info = "";

            info = jsonObject.getString("info");


            showUpdateDialog(context, url_market, info, ver);
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "UpdateDialog", 0, e, "");
            e.printStackTrace();
            return;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "UpdateDialog", 1, e, "");
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(final Context context, final String url_market, String msgString, final int version) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(context);
            builder.setTitle(R.string.tip);
            builder.setMessage(msgString);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The offered version is saved before the store opens, then the choice is set
                    // to 0; Later sets it to 1 and only dismisses.
                    AppSettings.setIgnoredVersion(context, version);
                    try {
                        // If no activity takes the market intent, the failure is reported with
                        // code 2 and the URL is opened through getViewIntent instead.
                        context.startActivity(GooglePlayUtils.getPlayStoreIntent(context, url_market));
                    } catch (ActivityNotFoundException e) {
                        AnalyticsHelper.getInstance().reportError(context, "UpdateDialog", 2, e, "");
                        context.startActivity(GooglePlayUtils.getViewIntent(context, url_market));
                    }
                    AppSettings.setUpdateChoice(context, 0);
                }
            });
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppSettings.setUpdateChoice(context, 1);
                    arg0.dismiss();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "UpdateDialog", 3, e, "");
            e.printStackTrace();
        }
    }
}
