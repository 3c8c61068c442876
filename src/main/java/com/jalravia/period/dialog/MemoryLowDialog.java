/*
 * Shows a tip dialog saying the phone's memory is low, with an error code, and finishes the
 * activity when the user confirms or cancels it. showLowMemoryDialog returns true once the dialog
 * is shown and the code has been sent to analytics and the PeriodLogger. It returns false if any
 * of those steps throws.
 */
package com.jalravia.period.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

public class MemoryLowDialog {
    /**
     * 显示内存不足的提示
     */
    public boolean showLowMemoryDialog(final Activity activity, String msg, final int type) {
        try {
            AnalyticsHelper.getInstance().sendScreen(activity, "内存不足提示对话框");
            AppAlertDialogBuilder b = new AppAlertDialogBuilder(activity);
            b.setTitle(activity.getString(R.string.tip));
            // Newlines become <br> because the message is rendered with Html.fromHtml, which
            // treats a plain line break as ordinary whitespace.
            String tip = activity.getString(R.string.phone_memery_low, msg).replace("\n", "<br>");
            // The error code is AppConfig's errorMemoryLow plus the caller's type, shown in red.
            // The same sum goes to analytics and the log; for example, a type of 2 gives
            // errorMemoryLow + 2.
            String code = "<br><br>" + activity.getString(R.string.error_code) + " : <font color='red'>" + (AppConfig.getInstance().errorMemoryLow + type) + "</font>";
            b.setMessage(Html.fromHtml(tip + code));
            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppState.getInstance().busy = false;
                    activity.finish();
                }
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling also clears the started flag, which the OK path leaves unchanged.
                    AppState.getInstance().busy = false;
                    AppState.getInstance().started = false;
                    activity.finish();
                }
            });
            b.create();
            b.show();
            // The analytics label carries the caller's msg, and the event is only sent after
            // show() succeeded.
            AnalyticsHelper.getInstance().sendEvent(activity, "ErrorCode",  "" + (AppConfig.getInstance().errorMemoryLow + type),  "" + msg, null);
            PeriodLogger.getInstance().logError(activity, "" + (type + AppConfig.getInstance().errorMemoryLow));
            return true;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "MemeryLowDialog", 0, e, "");
            e.printStackTrace();
        }
        return false;

    }
}
