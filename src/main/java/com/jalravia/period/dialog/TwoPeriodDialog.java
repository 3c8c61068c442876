/*
 * Warns that two periods are too close, naming the day count and showing an error code in red, and
 * lets the user continue or cancel. The code is twoPeriodShortCodeBase plus diff. It goes to
 * analytics when the dialog is shown and again with the button chosen, and it is written to the
 * period log. Continuing runs the caller's ContinueCallback, while cancelling only records the
 * choice.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;

public class TwoPeriodDialog {
    public TwoPeriodDialog() {
    }

    /**
     * days fills the format argument of the tip and also ends the analytics label after date and
     * currentDate; savePeriodDate appears only in the log line. Replacing newlines with <br> keeps
     * the resource's line breaks once the text is parsed as HTML.
     */
    public void showTwoPeriodDialog(final Context activity, final int diff, long date, long currentDate, int days, final ContinueCallback callback, long savePeriodDate) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setTitle(activity.getString(R.string.tip));
            String tip = activity.getString(
                    R.string.two_period_short_tip, days).replace("\n",
                    "<br>");
            final AppConfig appConfig = AppConfig.getInstance();
            String errorCodeString = "<br><br>"
                    + activity.getString(R.string.error_code)
                    + " : <font color='red'>"
                    + (appConfig.twoPeriodShortCodeBase + diff) + "</font>";
            builder.setMessage(Html
                    .fromHtml(tip + errorCodeString));
            builder.setPositiveButton(
                    activity.getString(R.string.continue_text), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A null callback is allowed, in which case Continue only sends the
                            // click event.
                            if(callback != null){
                                callback.onContinue();
                            }
                            AnalyticsHelper.getInstance().sendEvent(activity, "ErrorCode点击", (diff + appConfig.twoPeriodShortCodeBase) + "",
                                    "Continue", null);
                        }
                    });
            builder.setNegativeButton(
                    activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AnalyticsHelper.getInstance().sendEvent(activity, "ErrorCode点击", (diff + appConfig.twoPeriodShortCodeBase) + "",
                                    "Cancel", null);
                        }
                    });
            // The shown event and the log entry are sent right after show, before any button is
            // pressed, so they are recorded whatever the user chooses.
            builder.create().show();
            AnalyticsHelper.getInstance().sendEvent(activity, "ErrorCode",  (appConfig
                            .twoPeriodShortCodeBase + diff) + "",
                    AppSettings.dateUtils.formatDate(date) + "/" + currentDate + "/" + days, null);
            PeriodLogger.getInstance().logError(activity, (appConfig
                    .twoPeriodShortCodeBase + diff) + " add period start "+AppSettings.dateUtils.formatDate(savePeriodDate));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the caller to carry on with its action once the user taps Continue.
     */
    public interface ContinueCallback{
        void onContinue();
    }
}
