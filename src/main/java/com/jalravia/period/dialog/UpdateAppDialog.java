/*
 * Shows a tip with Update and Cancel choices: Update opens a store link and Cancel starts
 * MainActivity, and either choice finishes the given activity.
 */
package com.jalravia.period.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.MainActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.GooglePlayUtils;

public class UpdateAppDialog {
    public UpdateAppDialog() {
    }

    public void show(final Activity act) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(act);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.cannt_restore_tip);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                            // If no activity handles the intent from getPlayStoreIntent, the error
                            // is reported and the same link is retried through getViewIntent.
                            act.startActivity(GooglePlayUtils.getPlayStoreIntent(act, "https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                        } catch (ActivityNotFoundException e1) {
                            AnalyticsHelper.getInstance().reportError(act, "UpdateAppDialog", 0, e1, "");
                            act.startActivity(GooglePlayUtils.getViewIntent(act, "https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                        }
                    // Runs after either intent, so the activity closes once the link has been
                    // launched.
                    act.finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Cancel starts MainActivity before finishing this one, so a main screen
                    // replaces it.
                    Intent intent = new Intent(act, MainActivity.class);
                    act.startActivity(intent);
                    act.finish();
                    arg0.dismiss();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            // Build or show failures report code 1; code 0 is the store fallback above.
            AnalyticsHelper.getInstance().reportError(act, "UpdateAppDialog", 1, e, "");
            e.printStackTrace();
        }
    }
}
