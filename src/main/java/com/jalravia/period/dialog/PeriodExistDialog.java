/*
 * Warns that a period already exists, showing an error code in red, and sends the same code to
 * analytics and the period log. Each of the three uses AppConfig's periodExistCodeBase plus diff,
 * so a base of 100 and a diff of 2 give 102 everywhere.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.text.Html;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;

public class PeriodExistDialog {
    public PeriodExistDialog() {
    }

    /**
     * Newlines in the string resource become <br> before Html.fromHtml, which would otherwise
     * collapse them. Any exception is printed and swallowed, skipping every step after it.
     */
    public void showPeriodExistDialog(Context activity, int diff, long date, long currentDate, long savePeriodDate) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setTitle(activity.getString(R.string.tip));
            String tip = activity.getString(
                    R.string.period_already_exist).replace("\n",
                    "<br>");
            AppConfig appConfig = AppConfig.getInstance();
            String errorCodeString = "<br><br>"
                    + activity.getString(R.string.error_code)
                    + " : <font color='red'>"
                    + (appConfig
                    .periodExistCodeBase + diff) + "</font>";
            builder.setMessage(Html
                    .fromHtml(tip + errorCodeString));
            builder.setPositiveButton(
                    activity.getString(R.string.ok), null);
            builder.create().show();
            // The label joins the formatted date, the raw currentDate number and the formatted
            // savePeriodDate with slashes.
            AnalyticsHelper.getInstance().sendEvent(activity, "ErrorCode",  (appConfig
                            .periodExistCodeBase + diff) + "",
                    AppSettings.dateUtils.formatDate(date) + "/" + currentDate + "/" + AppSettings.dateUtils.formatDate(savePeriodDate), null);
            PeriodLogger.getInstance().logError(activity, (appConfig
                    .periodExistCodeBase + diff) + " add period start "+AppSettings.dateUtils.formatDate(savePeriodDate));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
