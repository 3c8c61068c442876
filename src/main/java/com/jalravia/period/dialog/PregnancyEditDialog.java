/*
 * Lets the user change when a pregnancy ends by picking a date, or delete the pregnancy, within a
 * PeriodListState at a given index. buildDialog() reads the period at index for the initial date
 * and the entry at index + 1 for the allowed range, so the list needs an entry after index. Saving
 * a date inside the range writes a new length to the entry at index + 1 through
 * AppSettings.DateUtils.updatePeriod and calls the Callbacks.Callback. A date outside the range
 * opens an error dialog whose re-enter button starts a fresh PregnancyEditDialog on the same list
 * and index. The context must be a BaseActivity, whose dialogShowing flag is cleared on dismiss.
 */
package com.jalravia.period.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.adapter.PeriodListState;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.Calendar;

public class PregnancyEditDialog extends AppAlertDialog {
    private int year;
    private int month;
    private int day;
    private PeriodCompat period;
    private Callbacks.Callback listener;
    /**
     * Allowed end dates in milliseconds. buildDialog() sets them from the entry at index + 1 and,
     * when index > 0, from the entry at index - 1.
     */
    private long minDate = 0;
    private long maxDate = 0;
    private Context context;
    private DatePicker datePicker;
    /**
     * Position in periods.getPeriods(). The entry at index + 1 sets the lower end of the range,
     * and the entry at index - 1 can cap it from above.
     */
    private int index;
    private PeriodListState periods;
    private android.support.v7.app.AlertDialog dialog;

    //构造函数
    protected PregnancyEditDialog(Context c) {
        super(c);
        context = c;
    }

    /**
     * The only public constructor. The protected one leaves periods null, and buildDialog() needs
     * periods.
     */
    public PregnancyEditDialog(Context c, PeriodListState p, int i) {
        this(c);
        context = c;
        index = i;
        periods = p;
    }

    /**
     * Lets each instance open at most one re-enter dialog, even when both error dialogs or
     * repeated taps would ask for more. Each new instance starts with it true.
     */
    private boolean canReEnter = true;

    @SuppressLint("NewApi")
    public void buildDialog() {
        View dayView = LayoutInflater.from(context).inflate(R.layout.npc_dialog_log_pregnancy_edit, null);
        datePicker = (DatePicker) dayView.findViewById(R.id.date_pick);
        // setSaveFromParentEnabled needs API 11. Turning it off keeps the picker out of its
        // parent's saved and restored state, so the date set by init() is what appears.
        if (Build.VERSION.SDK_INT > 10) {
            datePicker.setSaveFromParentEnabled(false);
        }
        period = periods.getPeriods().get(index);
        Calendar today = Calendar.getInstance();
        // The initial date is the last day of the period at index, that is start plus length minus
        // one; for example, a start on day S with length 5 opens on S + 4.
        today.setTimeInMillis(AppSettings.DateUtils.addDays(period.getStartDate(), period.getPeriodLength() - 1));
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);

        // Worked range: if the entry at index + 1 starts on S, dates from S to S + 349 days are
        // accepted. If index is 1 and the entry at 0 starts on S + 300, maxDate drops to S + 300.
        minDate = periods.getPeriods().get(index + 1).getStartDate();
        maxDate = AppSettings.DateUtils.addDays(periods.getPeriods().get(index + 1).getStartDate(), 349);
        if (index != 0) {
            long t = periods.getPeriods().get(index - 1).getStartDate();
            maxDate = maxDate <= t ? maxDate : t;
        }
        // The change listener keeps year, month and day current, so the save handler reads these
        // fields rather than the picker. month is zero-based, as in Calendar.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                PregnancyEditDialog.this.year = year;
                month = monthOfYear;
                day = dayOfMonth;
            }
        });

        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);

        dialog = builder.create();
        dialog.setView(dayView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.requestFocus();
                long currentDate = AppSettings.DateUtils.toMillis(year, month, day);
                // A date before minDate or after maxDate opens an error dialog and closes this one
                // without saving. Both bounds are themselves accepted.
                if (currentDate < minDate) {
                    showEndTooEarlyDialog(currentDate);
                    dismiss();
                } else if ((maxDate != 0) && (currentDate > maxDate)) {
                    showEndTooLateDialog(currentDate);
                    dismiss();
                } else {
                    period = periods.getPeriods().get(index + 1);
                    // The new length counts both ends; for example, an end 9 days after the start
                    // of the entry at index + 1 gives 10.
                    period.setPeriodLength(AppSettings.DateUtils.daysBetween(
                            period.getStartDate(),
                            AppSettings.DateUtils
                                    .toMillis(year, month, day)) + 1);
                    // Keep the menses length shorter than the new period length
                    if (period.getPeriodLength() < Math.abs(period.getPeriodLength(true))) {
                        // The sign of getPeriodLength(true) is kept. With a new length of 5 and a
                        // value of 7, the cycle length becomes 4; with -7 it becomes -4.
                        period.setCycleLength(period.getPeriodLength(true) > 0 ?
                                period.getPeriodLength() - 1 : -period.getPeriodLength() + 1);
                    }
                    AppSettings.DateUtils.updatePeriod(context, period);

                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete asks for confirmation in a separate dialog before anything changes.
                confirmDelete();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((BaseActivity) context).dialogShowing = false;
            }
        });

    }

    @Override
    public void dismiss() {
        ((BaseActivity) context).dialogShowing = false;
        super.dismiss();
    }

    @Override
    public void show() {
        // The built dialog is kept and shown again on later calls, so its range and initial date
        // reflect the list as it was when first shown.
        if (dialog != null) {
            dialog.show();
        } else {
            buildDialog();
            dialog.show();
        }
    }

    /**
     * 删除怀孕记录
     */
    private void confirmDelete() {
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.delete_pregnancy_tip);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Deletion only changes the entry at index + 1, and only when that entry exists.
                // In either case the dialog is dismissed afterwards.
                if (index + 1 <= periods.getPeriods().size() - 1) {
                    period = periods.getPeriods().get(index + 1);
                    period.setPredicted(false);
                    // With index 0 there is no entry at index - 1, so calculatePeriodLength
                    // recomputes the length. Otherwise the length spans from this entry's start to
                    // the start of the entry at index - 1.
                    if (index == 0) {
                        period.setPeriodLength(AppSettings.DateUtils.calculatePeriodLength(context, period));
                    } else {
                        period.setPeriodLength(AppSettings.DateUtils.daysBetween(period.getStartDate(), periods.getPeriods().get(index - 1).getStartDate()));
                    }
                    AppSettings.DateUtils.updatePeriod(context, period);

                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();

    }

    private void showEndTooEarlyDialog(long currentDate) {
        try {
            AppAlertDialogBuilder b = new AppAlertDialogBuilder(context);
            b.setTitle(R.string.tip);

            // start is the chosen date and end is the start of the entry at index + 1. Both are
            // wrapped in red font tags, and end is passed to the format string first.
            String start = AppSettings.DateUtils.formatDate(context, currentDate, ((BaseActivity) context).locale);
            String end = AppSettings.DateUtils.formatDate(context, periods.getPeriods().get(index + 1).getStartDate(), ((BaseActivity) context)
                    .locale);
            String tip = String.format(context.getString(R.string.pregnant_end_input_date_early), "<font color=\"red\">"
                    + end + "</font>", "<font color=\"red\">" + start + "</font>").replace("\n", "<br>");
            AppConfig config = AppConfig.getInstance();
            // The error code is pregnancyErrorBase + errorEndTooEarly. The same sum appears in the
            // message, the analytics events and the log.
            String code = "<br><br>" + context.getString(R.string.error_code) + " : <font color='red'>"
                    + (config.pregnancyErrorBase + config.errorEndTooEarly) + "</font>";
            b.setMessage(Html.fromHtml(tip + code));
            b.setPositiveButton(R.string.re_enter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Re-enter builds a new dialog with the same list, index and listener instead
                    // of reshowing this one, which is dismissed right after this error dialog
                    // opens.
                    if (canReEnter) {
                        canReEnter = false;
                        PregnancyEditDialog reEnterDialog = new PregnancyEditDialog(context, periods, index);
                        reEnterDialog.setCanceledOnTouchOutside(false);
                        reEnterDialog.setOnFinishListener(listener);
                        reEnterDialog.show();
                    }
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", ""+(config.pregnancyErrorBase + config.errorEndTooEarly), "Re-enter", null);
                }
            });
            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", ""+(config.pregnancyErrorBase + config.errorEndTooEarly), "Cancel", null);
                }
            });
            b.create().show();
            // The analytics label pairs the chosen date with the start of the entry at index + 1,
            // separated by a slash.
            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", ""+(config.pregnancyErrorBase + config.errorEndTooEarly), AppSettings.DateUtils.toDateString(currentDate) + "/"
                    + AppSettings.DateUtils.toDateString(periods.getPeriods().get(index + 1).getStartDate()), null);
            PeriodLogger.getInstance().logError(context, config.pregnancyErrorBase + config.errorEndTooEarly + " end pregnancy at " + AppSettings.DateUtils.toDateString(currentDate));
        } catch (Exception e) {
            // Failures while building or showing this error dialog are only printed, and the
            // caller still dismisses the edit dialog afterwards.
            e.printStackTrace();
        }

    }

    private void showEndTooLateDialog(long currentDate) {
        try {
            AppAlertDialogBuilder b = new AppAlertDialogBuilder(context);
            b.setTitle(R.string.tip);
            AppConfig config = AppConfig.getInstance();
            boolean isDiff = false;
            // isDiff holds when the start of the entry at index - 1 falls on or before 350 days
            // after the start of the entry at index + 1, so that neighbour set the limit.
            // Otherwise the too-long message is shown.
            if (index != 0 && (AppSettings.DateUtils.addDays(periods.getPeriods().get(index + 1).getStartDate(), 350)) >= (periods.getPeriods().get(index - 1).getStartDate())) {
                isDiff = true;
            }
            // type holds the chosen error code for the button handlers. Each branch assigns it
            // exactly once, which lets the inner classes read it.
            int type;
            if (isDiff) {
                String end = AppSettings.DateUtils.formatDate(context, periods.getPeriods().get(index - 1).getStartDate(), ((BaseActivity) context)
                        .locale);
                String start = AppSettings.DateUtils.formatDate(context, currentDate, ((BaseActivity) context).locale);
                String code = "<br><br>" + context.getString(R.string.error_code) + " : <font color='red'>"
                        + (config.pregnancyErrorBase + config.errorEndAfterNext) + "</font>";
                String tip = String.format(context.getString(R.string.pregnant_end_input_date_late), "<font color=\"red\">"
                        + end + "</font>", "<font color=\"red\">" + start + "</font>").replace("\n", "<br>");
                b.setMessage(Html.fromHtml(tip + code));
                type = config.pregnancyErrorBase + config.errorEndAfterNext;
                AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", ""+type,
                        AppSettings.DateUtils.toDateString(periods.getPeriods().get(index - 1).getStartDate()) + "/"
                                + AppSettings.DateUtils.toDateString(currentDate), null);
                PeriodLogger.getInstance().logError(context, type + " end pregnancy at " + AppSettings.DateUtils.toDateString(currentDate));

            } else {
                String code = "<br><br>" + context.getString(R.string.error_code) + " : <font color='red'>"
                        + (config.pregnancyErrorBase + config.errorEndTooLong) + "</font>";
                type = config.pregnancyErrorBase + config.errorEndTooLong;
                b.setMessage(Html.fromHtml(context.getString(R.string.pregnancy_end_input_date_too_long) + code));
                AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", ""+type, "", null);
                PeriodLogger.getInstance().logError(context, type + " end pregnancy at " + AppSettings.DateUtils.toDateString(currentDate));
            }
            b.setPositiveButton(R.string.re_enter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (canReEnter) {
                        canReEnter = false;
                        PregnancyEditDialog reEnterDialog = new PregnancyEditDialog(context, periods, index);
                        reEnterDialog.setCanceledOnTouchOutside(false);
                        reEnterDialog.setOnFinishListener(listener);
                        reEnterDialog.show();
                    }
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", ""+type, "Re-enter", null);
                }
            });
            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", ""+type, "Cancel", null);
                }
            });
            b.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The listener is also passed on to every re-enter dialog, so the caller receives onConfirm
     * from whichever instance finally saves.
     */
    public void setOnFinishListener(Callbacks.Callback listener) {
        this.listener = listener;
    }

}
