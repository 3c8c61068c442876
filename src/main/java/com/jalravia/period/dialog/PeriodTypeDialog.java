/*
 * Asks the user to tag a newly added period with one of two choices and reports the choice to an
 * OnTypeSelectedListener. Tapping the spot row or the new row toggles a single selection held in
 * selectedSpot and swaps the matching highlight and check images. The tip about the short gap is
 * visible only while the new row is chosen. OK passes the selection on and logs an analytics
 * event; once the dialog is shown, the caller's type and dates are logged to analytics and to
 * PeriodLogger.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;

public class PeriodTypeDialog {
    /**
     * 0 selects the spot row, 1 the new row and -1 nothing. It starts at 0 and is not reset when
     * the same instance shows the dialog again.
     */
    private int selectedSpot = 0;

    public void showPeriodTypeDialog(final Context context, final int type, final long newDate, final long oldDate, final int days,
                                     final OnTypeSelectedListener listener, final long id) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(context);
            builder.setTitle(context.getString(R.string.select_period));
            final AppConfig appConfig = AppConfig.getInstance();
            View contentView = LayoutInflater.from(context).inflate(R.layout.npc_dialog_tow_p_short, null);
            final LinearLayout tipLayout = (LinearLayout) contentView.findViewById(R.id.tip_layout);
            TextView tip = (TextView) contentView.findViewById(R.id.tip);
            // The day count is wrapped in bold tags and the whole message is parsed by
            // Html.fromHtml, so the number appears bold inside the translated text.
            String daysStr = "<b>" + days + "</b>";
            tip.setText(Html.fromHtml(context.getString(R.string.two_p_short_tip, daysStr)));
            LinearLayout spotLayout = (LinearLayout) contentView.findViewById(R.id.spot_layout);
            final ImageView spotBg = (ImageView) contentView.findViewById(R.id.spot_bg);
            final ImageView spotCheck = (ImageView) contentView.findViewById(R.id.spot_check);
            LinearLayout newLayout = (LinearLayout) contentView.findViewById(R.id.new_layout);
            final ImageView newBg = (ImageView) contentView.findViewById(R.id.new_bg);
            final ImageView newCheck = (ImageView) contentView.findViewById(R.id.new_check);
            spotLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any tap on the spot row hides the tip, whether it selects the row or clears
                    // it.
                    tipLayout.setVisibility(View.INVISIBLE);
                    // Tapping the row that is already selected clears the choice to -1 and hides
                    // both highlights; otherwise this row is selected and the other row's marks
                    // are cleared.
                    if (selectedSpot == 0) {
                        selectedSpot = -1;
                        spotBg.setVisibility(View.INVISIBLE);
                        spotCheck.setVisibility(View.GONE);
                        newBg.setVisibility(View.INVISIBLE);
                        newCheck.setVisibility(View.GONE);
                        AnalyticsHelper.getInstance().sendEvent(context, "PeriodEditWeakTipDialog", "点击", "取消spot", null);
                    } else {
                        selectedSpot = 0;
                        spotBg.setVisibility(View.VISIBLE);
                        spotCheck.setVisibility(View.VISIBLE);
                        newBg.setVisibility(View.INVISIBLE);
                        newCheck.setVisibility(View.GONE);
                        AnalyticsHelper.getInstance().sendEvent(context, "PeriodEditWeakTipDialog", "点击", "选中spot", null);
                    }
                }
            });

            newLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirrors the spot row with value 1, except that the tip is shown on select
                    // and hidden on clear.
                    if (selectedSpot == 1) {
                        selectedSpot = -1;
                        tipLayout.setVisibility(View.INVISIBLE);
                        spotBg.setVisibility(View.INVISIBLE);
                        spotCheck.setVisibility(View.GONE);
                        newBg.setVisibility(View.INVISIBLE);
                        newCheck.setVisibility(View.GONE);
                        AnalyticsHelper.getInstance().sendEvent(context, "PeriodEditWeakTipDialog", "点击", "取消new", null);
                    } else {
                        selectedSpot = 1;
                        tipLayout.setVisibility(View.VISIBLE);
                        spotBg.setVisibility(View.INVISIBLE);
                        spotCheck.setVisibility(View.GONE);
                        newBg.setVisibility(View.VISIBLE);
                        newCheck.setVisibility(View.VISIBLE);
                        AnalyticsHelper.getInstance().sendEvent(context, "PeriodEditWeakTipDialog", "点击", "选中new", null);
                    }
                }
            });
            builder.setView(contentView);
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The selection may be -1 if the user cleared both rows, and it is passed on
                    // unchanged.
                    if (listener != null) {
                        listener.onTypeSelected(selectedSpot);
                    }
                    // The label is the type offset by the configured error code base plus the
                    // selection; for example, selection 1 gives a label ending in _type_1.
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", (type + appConfig.errorCodeBase) + "_type_" + selectedSpot, "Continue", null);
                }
            });
            // Cancel only closes the dialog, so the listener is never called on that path.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
            // Logged as soon as the dialog is visible, before any choice is made. newDate is
            // formatted as a date, while oldDate and days go in as raw numbers.
            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", "" + (type + appConfig.errorCodeBase), AppSettings.DateUtils.formatDate(newDate) + "/" + oldDate + "/" + days, null);
            PeriodLogger.getInstance().logError(context, (type + appConfig.errorCodeBase) + " add period start " + AppSettings.DateUtils.formatDate(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }
}
