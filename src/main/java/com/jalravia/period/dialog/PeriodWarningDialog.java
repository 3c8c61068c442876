/*
 * Helpers for the warning shown when a period end date looks too far from its start.
 * shouldShowEndAhead compares a date with the end of the first entry of AppSettings.periodList,
 * and showBleedDayWarning shows the day count since that entry's start together with an error code
 * built from an offset. Cancel in the warning opens a PeriodDatePickerDialog to choose the end
 * date again, and Continue hands control to the caller's listener.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.Calendar;
import java.util.List;

/**
 * 经期相关预警对话框工具类
 * 封装经期预警提示逻辑
 */
public class PeriodWarningDialog {

    /**
     * 回调接口
     */
    public interface OnContinueListener {
        void onContinue();
    }

    /**
     * 检查是否应该弹出经期已超出的预警
     * @return true=预警超出, false=范围内
     */
    public boolean shouldShowEndAhead(Context context, long date) {
        // Defaults to date itself, so with an empty list or a null first entry date > startTime is
        // false and the method returns false.
        long startTime = date;
        int periodLength = 0;
        List<PeriodCompat> periodList = AppSettings.periodList;
        if (periodList.size() > 0) {
            PeriodCompat period = periodList.get(0);
            if (period != null) {
                if (period.isPredicted()) {
                    // For a predicted period this clears the predicted flag on the shared list
                    // entry and uses the length from calcCycleLength.
                    period.setPredicted(false);
                    periodLength = AppSettings.periodHelper.calcCycleLength(context, period);
                } else {
                    periodLength = period.getPeriodLength();
                }
                // The end day is start plus length minus one, e.g. a start on the 1st with length
                // 5 ends on the 5th, so a date on the 6th is past it.
                startTime = AppSettings.periodHelper.addDays(period.getStartDate(), periodLength - 1);
                // The length tested below is read again from the period, replacing the value used
                // for the end day.
                periodLength = period.getPeriodLength();
            }
        }
        // True only when the date falls after the computed end and the stored period length is at
        // least 15.
        return startTime != 0 && date > startTime && periodLength >= 15;
    }

    /**
     * 显示经期结束日超出预警对话框
     */
    public void showBleedDayWarning(
            final Context context,
            final PeriodDatePickerDialog.DateSetListener listener,
            final OnContinueListener onContinueListener,
            long date,
            final int errorOffset) {
        try {
            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);
            builder.setTitle(R.string.warning);
            int bleedDay = 0;
            if (AppSettings.periodList.size() > 0) {
                // The +1 makes the count one-based, so the start day itself is day 1 when
                // daysBetween returns 0; with an empty list bleedDay stays 0.
                bleedDay = AppSettings.periodHelper.daysBetween(AppSettings.periodList.get(0).getStartDate(), date) + 1;
            }
            String content = context.getString(
                    R.string.bleed_day_tip, bleedDay);
            content = content.replace("\n", "<br>");
            AppConfig config = AppConfig.getInstance();
            // errorCodeBase2 plus the caller's offset is the code shown in red, sent with both
            // button events and logged.
            String errorCode = "<br><br>"
                    + context.getString(R.string.error_code)
                    + " : <font color='red'>" + (config.errorCodeBase2 + errorOffset) + "</font>";
            builder.setMessage(Html.fromHtml(content + errorCode));
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                    if (listener != null) {
                        // The picker opens on today's date, and the first period's start is passed
                        // as its endTime argument, which stays 0 when the list is empty.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(System.currentTimeMillis());
                        long endTime = 0;
                        List<PeriodCompat> periodList = AppSettings.periodList;
                        if (periodList.size() > 0) {
                            PeriodCompat period = periodList.get(0);
                            endTime = period.getStartDate();
                        }
                        PeriodDatePickerDialog dialog2 = new PeriodDatePickerDialog(
                                context, listener,
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH),
                                endTime, 0, errorOffset);
                        dialog2.setLabels(context.getString(R.string.main_period_end), context.getString(R.string.end), context.getString(R.string.not_yet));
                        dialog2.setCycleType(1);
                        dialog2.show();
                    }
                    // Sent for every Cancel press, even when no listener was given and no picker
                    // opened.
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                            "" + (config.errorCodeBase2 + errorOffset), "Cancel", null);
                }
            });
            builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (onContinueListener != null) {
                        // Continue leaves any saving to the caller; without a listener it only
                        // records the click.
                        onContinueListener.onContinue();
                    }
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                            "" + (config.errorCodeBase2 + errorOffset), "Continue", null);
                }
            });
            builder.create();
            builder.show();
            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode",
                    "" + (config.errorCodeBase2 + errorOffset), "" + bleedDay, null);
            PeriodLogger.getInstance().logError(context, (config.errorCodeBase2 + errorOffset) + " set period length " + bleedDay);
        } catch (Exception e) {
            // Any exception while building or showing the warning is reported and swallowed.
            AnalyticsHelper.getInstance().reportError(context, "EndAheadDialog", 0, e, "");
            e.printStackTrace();
        }
    }
}
