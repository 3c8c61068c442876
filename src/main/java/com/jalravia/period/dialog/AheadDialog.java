/*
 * Shows a warning alert for a rejected period entry, with the given error code in red, then sends
 * an analytics event carrying the code and both dates and writes an error line to the period log.
 * Any exception while building or showing it is reported to analytics, not thrown.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;

public class AheadDialog {
    public AheadDialog() {
    }

    public void show(final Context context, long startDate, long endDate, final int errorCode) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(context);
            builder.setTitle(R.string.warning);
            String tip  = context.getString(R.string.ahead_dialog_tip);
            // The tip is HTML: two line breaks, the localized error-code label, then the number in
            // a red font tag, rendered by Html.fromHtml below.
            tip += "<br><br>" + context.getString(R.string.error_code) + " : <font color='red'>" + errorCode + "</font>";
            builder.setMessage(Html.fromHtml(tip));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", "" + errorCode, "OK", null);
                }
            });
            builder.create();
            builder.show();

            // Sent right after show() returns, so it is recorded whether or not OK is tapped; the
            // label joins both formatted dates with a slash.
            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", "" + errorCode, AppSettings.dateUtils.formatDate(startDate) + "/" + AppSettings.dateUtils.formatDate(endDate), null);
            PeriodLogger.getInstance().logError(context, errorCode + " add period end " + AppSettings.dateUtils.formatDate(endDate));
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "AheadDialog", 0, e, "");
            e.printStackTrace();
        }
    }
}
