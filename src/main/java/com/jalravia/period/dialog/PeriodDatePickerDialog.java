/*
 * Shows a spinner date picker in an alert dialog, keeps the chosen year, month and day in fields,
 * and checks that choice against minTime and maxTime when the positive button is pressed. The
 * setters, and setLabels above all, must run before show(), which builds the dialog once through
 * buildDialog and then reuses it. The picker's change listener corrects wraps at month and year
 * edges and can hold dates to at most tomorrow. A valid confirm goes to DateSetListener, while an
 * out-of-range one opens an error dialog whose Re-enter button builds a fresh copy of this dialog
 * from the constructor's date and settings. The hosting BaseActivity's dialogShowing flag keeps
 * two dialogs from opening at once.
 */
package com.jalravia.period.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.AppSettings.DateUtils;
import com.jalravia.period.log.PeriodLogger;

import java.util.Calendar;
import java.util.Locale;

public class PeriodDatePickerDialog extends AppAlertDialog {

    private DatePicker datePicker;
    /**
     * Date currently held as chosen, with a 0-based month as in Calendar; the change listener
     * commits it only after a change passes its wrap and future checks, and the positive button
     * reads it.
     */
    private int year, month, day;
    private TextView daysLabel;
    private TextView weekLabel;
    private DateSetListener dateListener; // callback to set date
    /**
     * A maxTime of 0 turns off the upper bound on confirm, while minTime is always checked.
     */
    private long minTime, maxTime; // minimum/maximum date allowed
    private String title;
    private String positiveText, negativeText;
    private Context context;
    /**
     * Base error code; the error dialogs add an AppConfig offset to a local copy, so this field
     * keeps the base value for Re-enter.
     */
    private int sourceCode;
    /**
     * Date after the constructor's range checks, used by Re-enter so the new dialog starts from
     * the first date again rather than from the rejected one.
     */
    private int initialYear, initialMonth, initialDay;
    /**
     * Picks the message, reference date and code offset in showEndDateError, for the values 1, 3
     * and 4.
     */
    private int cycleType;
    /**
     * Picks the message and code offset in showStartDateError for 6, 7 and 8; any other value
     * gives an empty message and no offset.
     */
    private int inputState;
    /**
     * Passed to DatePicker.setMinDate only when above 0.
     */
    private long minDate;
    /**
     * When false, the change listener will not let the picker move past tomorrow.
     */
    private boolean allowFuture;
    private Locale locale;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Built by the first show() and reused by every later one.
     */
    private AlertDialog dialog;

    protected PeriodDatePickerDialog(Context context) {
        super(context);
        this.context = context;
        // The locale drives date formatting and decides whether future dates get a days-later
        // text.
        locale = this.context.getResources().getConfiguration().locale;
    } // PeriodDatePickerDialog(Context)

    public PeriodDatePickerDialog(Context context, DateSetListener dateListener, int year, int month, int day,
                                  long minTime, long maxTime, int sourceCode) {
        this(context);

        this.dateListener = dateListener;

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());

        // Each out-of-range part falls back to today's value on its own, e.g. year 1850, month 4
        // and day 10 become the current year, May and 10; the day is checked only against 1..31,
        // not against the month's length.
        this.year = (year < 1900 || year > 2100) ? date.get(Calendar.YEAR) : year;
        this.month = (month < 0 || month > 11) ? date.get(Calendar.MONTH) : month;
        this.day = (day < 1 || day > 31) ? date.get(Calendar.DAY_OF_MONTH) : day;

        initialYear = this.year;
        initialMonth = this.month;
        initialDay = this.day;

        this.minTime = minTime;
        this.maxTime = maxTime;
        this.sourceCode = sourceCode;

    } // PeriodDatePickerDialog(Context, DateSetListener, int, int, int, long, long, int)

    /**
     * 设置定义输入期的方式
     *
     * @param cycleType
     */
    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
    }

    /**
     * 设置错误码的类型
     */
    public void setInputState(int state) {
        this.inputState = state;
    }

    public void setLabels(String title, String positiveText, String negativeText) {
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setAllowFuture(boolean allowFuture) {
        this.allowFuture = allowFuture;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    @SuppressLint("NewApi")
    public void buildDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.npc_date_picker, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_pick);
        // setSaveFromParentEnabled needs API 11, hence the check; it keeps the parent's
        // instance-state save and restore from touching this picker.
        if (Build.VERSION.SDK_INT > 10) {
            datePicker.setSaveFromParentEnabled(false);
        }

        daysLabel = (TextView) view.findViewById(R.id.days);
        weekLabel = (TextView) view.findViewById(R.id.week);

        // Computed once per build, so the future limit stays at the day after the dialog was
        // built.
        long tomorrow = DateUtils.addDays(System.currentTimeMillis(), 1);

        // Errors from setMinDate are printed and ignored, so the dialog still builds, only without
        // a lower bound.
        try {
            if (minDate > 0) {
                datePicker.setMinDate(minDate);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The listener's parameters are years, months and days, while bare year, month and day are
        // the stored fields, i.e. the date before this change.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker datePicker, int years, int months, int days) {
                // lastDay is the length of the stored month, used to spot the day spinner wrapping
                // inside one month.
                long oldDate = DateUtils.toMillis(year, month, day);
                Calendar oldC = Calendar.getInstance();
                oldC.setTimeInMillis(oldDate);
                int lastDay = oldC.getActualMaximum(Calendar.DAY_OF_MONTH);

                // The day went from 1 to the month's last day with the month unchanged, a backward
                // wrap of the day spinner, so the picker moves to the previous month's last day,
                // e.g. 1 March to 31 March becomes the end of February; only the stored day is
                // set, and the method returns without refreshing the label.
                if (PeriodDatePickerDialog.this.day == 1 && days == lastDay && PeriodDatePickerDialog.this.month == months) {
                    if (PeriodDatePickerDialog.this.month == 0) {
                        PeriodDatePickerDialog.this.day = DateUtils.daysInMonth(PeriodDatePickerDialog.this.year, 11);
                        PeriodDatePickerDialog.this.datePicker.updateDate(PeriodDatePickerDialog.this.year, 11, DateUtils.daysInMonth(PeriodDatePickerDialog.this.year, 11));
                    } else {
                        PeriodDatePickerDialog.this.day = DateUtils.daysInMonth(PeriodDatePickerDialog.this.year, PeriodDatePickerDialog.this.month - 1);
                        PeriodDatePickerDialog.this.datePicker.updateDate(PeriodDatePickerDialog.this.year, PeriodDatePickerDialog.this.month - 1, DateUtils.daysInMonth(PeriodDatePickerDialog.this.year, PeriodDatePickerDialog.this.month - 1));
                    }
                    return;

                } else if (PeriodDatePickerDialog.this.day == lastDay && days == 1 && PeriodDatePickerDialog.this.month == months) {
                    // Reached when the day went from the month's last day to 1 in the same month,
                    // a forward wrap; the picker moves to the 1st of the next month, e.g. 30 April
                    // to 1 April becomes 1 May.
                    if (PeriodDatePickerDialog.this.month == 11) {
                        PeriodDatePickerDialog.this.datePicker.updateDate(PeriodDatePickerDialog.this.year, 0, 1);
                        PeriodDatePickerDialog.this.day = 1;
                    } else {
                        PeriodDatePickerDialog.this.datePicker.updateDate(PeriodDatePickerDialog.this.year, PeriodDatePickerDialog.this.month + 1, 1);
                        PeriodDatePickerDialog.this.day = 1;
                    }
                    return;

                } else if (PeriodDatePickerDialog.this.month == 0 && months == 11) {

                    // The month went from January to December within the same year, a backward
                    // wrap of the month spinner, so the year is lowered by one; if the year also
                    // changed, the move is real and falls through to the checks below.
                    if (PeriodDatePickerDialog.this.year == years) {
                        PeriodDatePickerDialog.this.datePicker.updateDate(PeriodDatePickerDialog.this.year - 1, months, days);
                        return;
                    }
                } else if (PeriodDatePickerDialog.this.month == 11 && months == 0) {

                    // The month went from December to January within the same year, a forward
                    // wrap, so the year is raised by one.
                    if (PeriodDatePickerDialog.this.year == years) {
                        PeriodDatePickerDialog.this.datePicker.updateDate(PeriodDatePickerDialog.this.year + 1, months, days);
                        return;
                    }
                }

                // When future dates are off, a date after tomorrow snaps the picker back to
                // tomorrow, and the fields and label stay as they were.
                if (!allowFuture && DateUtils.toMillis(years, months, days) > tomorrow) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(tomorrow);
                    PeriodDatePickerDialog.this.datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                } else {
                    // Only here are the fields committed, once every correction branch above has
                    // been passed.
                    PeriodDatePickerDialog.this.year = years;
                    PeriodDatePickerDialog.this.month = months;
                    PeriodDatePickerDialog.this.day = days;

                    refreshDayLabel();

                }
            }
        });

        // title is dereferenced here, so setLabels must be called before buildDialog or show.
        if (title.equals(context.getString(R.string.period_start_date))) {
            daysLabel.setVisibility(View.VISIBLE);
        }

        refreshDayLabel();

        // AlertDialog closes itself after a button's listener runs, so the picker closes whether
        // the confirm passes or opens an error dialog.
        dialog = new AppAlertDialogBuilder(context).create();
        dialog.setTitle(title);
        dialog.setView(view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                datePicker.requestFocus();
                // The bounds are checked on the stored fields, while the listener receives the
                // picker's own current values.
                long selectDate = DateUtils.toMillis(year, month, day);
                // Below minTime the end-date error is shown only if AppSettings.periods has an
                // entry, since that dialog reads periods.get(0); with no periods the click just
                // closes the picker.
                if (selectDate < minTime) {
                    if (AppSettings.periods.size() > 0) {
                        showEndDateError(selectDate, sourceCode);
                    }

                } else if (maxTime != 0 && selectDate > maxTime) {
                    // Reached when selectDate is past a nonzero maxTime.
                    showStartDateError(selectDate, sourceCode);

                } else {
                    // Only a date inside both bounds reaches the caller.
                    dateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
        // A listener passed to setCancelListener before the build replaces this default, which
        // only dismisses and reports any failure as error 0.
        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        AnalyticsHelper.getInstance().reportError(context, "PCDatePickerDialog", 0, e, "");
                        e.printStackTrace();
                    }
                }
            };
        }

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, cancelListener);

        // Clears the flag that show() set, so a later show() can open a dialog; the context must
        // be a BaseActivity for this cast.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ((BaseActivity) context).dialogShowing = false;

            }
        });

    }

    /**
     * Describes the stored date relative to now through daysBetween, which is positive for past
     * dates: 0 gives today, 1 yesterday, 2 or more the days-ago text and negatives the days-later
     * text, each followed by the date with its weekday; e.g. a date three days back gives days = 3
     * and the days_ago string.
     */
    private void refreshDayLabel() {
        long nowDate = DateUtils.toMillis(year, month, day);
        int days = DateUtils.daysBetween(nowDate, System.currentTimeMillis());

        // Both texts are built from the absolute count, and only the branches below choose between
        // them.
        String dayYuan = CycleFormatter.format(Math.abs(days), context).toLowerCase();
        String daysAgo = context.getResources().getString(R.string.days_ago, Math.abs(days), dayYuan);
        String daysLater = context.getResources().getString(R.string.days_later, Math.abs(days), dayYuan);

        if (days == 0) {
            daysLabel.setVisibility(View.VISIBLE);
            daysLabel.setText(context.getString(R.string.today) + ", " + DateUtils.formatWithWeekday(context, nowDate, locale));
            weekLabel.setVisibility(View.GONE);

        } else if (days == 1) {
            daysLabel.setVisibility(View.VISIBLE);
            daysLabel.setText(context.getString(R.string.yesterday) + ", " + DateUtils.formatWithWeekday(context, nowDate, locale));
            weekLabel.setVisibility(View.GONE);

        } else if (days < 0) {
            // Future dates get the days-later text only for English and Chinese locales; others
            // hide daysLabel and show just the date with its weekday on weekLabel.
            if (locale.getLanguage().toLowerCase().equals("en") || locale.getLanguage().toLowerCase().equals("zh")) {
                daysLabel.setText(daysLater + ", " + DateUtils.formatWithWeekday(context, nowDate, locale));
                daysLabel.setVisibility(View.VISIBLE);
                weekLabel.setVisibility(View.GONE);
            } else {
                daysLabel.setVisibility(View.GONE);
                weekLabel.setVisibility(View.VISIBLE);
                weekLabel.setText(DateUtils.formatWithWeekday(context, nowDate, locale));
            }

        } else {
            daysLabel.setVisibility(View.VISIBLE);
            daysLabel.setText(daysAgo + ", " + DateUtils.formatWithWeekday(context, nowDate, locale));
            weekLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {

        try {
            // Does nothing while the activity's dialogShowing flag is set; otherwise it sets the
            // flag and shows the dialog, building it on first use, and reports any exception,
            // including a context that is not a BaseActivity, as error 1.
            if (!((BaseActivity) context).dialogShowing) {
                ((BaseActivity) context).dialogShowing = true;
                if (dialog != null) {
                    dialog.show();
                } else {
                    buildDialog();
                    dialog.show();
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "PCDatePickerDialog", 1, e, "");
            e.printStackTrace();
        }

    }


    /**
     * 点击开始时间不合法的弹出框
     *
     * @param date         选择的时间
     * @param sourceCode   对应的错误码的Code
     */
    private void showStartDateError(long date, int sourceCode) {
        // Reached when the chosen date is after maxTime; the offset is added to the sourceCode
        // parameter, not to the field.
        try {
            final AppAlertDialogBuilder builder = new AppAlertDialogBuilder(
                    context);
            builder.setTitle(R.string.tip);

            String dateStr = DateUtils.formatDate(context, date, locale);
            String startDateStr = "";
            String longDateStr = "";

            AppConfig appConfig = AppConfig.getInstance();
            String dialogTip = "";
            switch (inputState) {
                case 6:
                    dialogTip = context.getString(R.string.pregnancy_start_input_date_late);
                    // Newlines become <br> before formatting because the message is rendered as
                    // HTML below.
                    dialogTip = dialogTip.replace("\n", "<br>");
                    // The first highlighted date is the first stored period's start plus its
                    // period length, where that period ends; the chosen date is second, and both
                    // are wrapped in red font tags.
                    startDateStr = DateUtils.formatDate(context,
                            DateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
                                    AppSettings.periods.get(0).getPeriodLength()),
                            locale);
                    // Short form of that same date, used only in the analytics label.
                    longDateStr = DateUtils.formatShortDate(DateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
                            AppSettings.periods.get(0).getPeriodLength()));
                    dialogTip = String.format(dialogTip, "<font color=\"red\">" + startDateStr + "</font>", "<font color=\"red\">" + dateStr + "</font>");
                    sourceCode += appConfig.pregnancyStartLateCode;
                    break;

                case 7:
                    // This message takes no arguments, and its analytics label uses today's date.
                    String warnMessage = context.getString(R.string.ahead_dialog_tip);
                    longDateStr = DateUtils.formatShortDate(System.currentTimeMillis());
                    dialogTip = String.format(warnMessage);
                    sourceCode += appConfig.aheadCode;
                    break;

                case 8:
                    // Shown as is, with no date arguments and no newline conversion.
                    dialogTip = context.getString(R.string.pregnancy_end_input_date_too_long);
                    sourceCode += appConfig.pregnancyEndTooLongCode;
                    break;
            }

            String sourCodeStr = context.getString(R.string.error_code);
            // The error code is appended in red after two line breaks, and Html.fromHtml then
            // parses the whole text.
            String pcCode = "<br><br>" + sourCodeStr + " : <font color='red'>" + sourceCode + "</font>";
            builder.setMessage(Html.fromHtml(dialogTip + pcCode));
            // A final copy lets the button listeners report the code with its offset.
            final int finalSourceCode = sourceCode;
            builder.setPositiveButton(R.string.re_enter,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Re-enter builds a new dialog from the initial date and the field's
                            // base code, so offsets never pile up over retries; it opens only once
                            // the picker's dismiss listener has cleared dialogShowing, since
                            // show() does nothing while the flag is set.
                            PeriodDatePickerDialog datePickerDialog = new PeriodDatePickerDialog(context,
                                    dateListener, initialYear, initialMonth, initialDay,
                                    minTime, maxTime, PeriodDatePickerDialog.this.sourceCode);
                            datePickerDialog.setMinDate(minDate);
                            datePickerDialog.setAllowFuture(allowFuture);
                            datePickerDialog.setLabels(title, positiveText, negativeText);
                            datePickerDialog.setCycleType(cycleType);
                            datePickerDialog.setInputState(inputState);
                            if (cancelListener != null) {
                                datePickerDialog.setCancelListener(cancelListener);
                            }
                            datePickerDialog.show();
                            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                                    finalSourceCode + "", "Re-enter", null);
                        }
                    });

            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                                    finalSourceCode + "", "Cancel", null);
                        }
                    }
            );
            builder.create().show();
            // Records the shown code with a "reference date/chosen date" label and writes the code
            // to the period log.
            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", sourceCode + "",
                    longDateStr + "/" + DateUtils.formatShortDate(date), null);
            PeriodLogger.getInstance().writeEntry(context, "" + sourceCode);
        } catch (WindowManager.BadTokenException e) {
            // BadTokenException, thrown when the window token is no longer valid, is reported as
            // error 3.
            AnalyticsHelper.getInstance().reportError(context, "PCDatePickerDialog", 3, e, "");
            e.printStackTrace();
        }
    }

    /**
     * 点击结束时间不合法的弹出框
     *
     * @param date         选择的时间
     * @param sourceCode   对应的错误码code
     *
     */
    private void showEndDateError(long date, int sourceCode) {
        // Reached when the date is before minTime and AppSettings.periods is not empty; cycleType
        // picks the message, a reference date from periods.get(0) and the offset, and any other
        // type gives an empty message.
        try {
            final AppAlertDialogBuilder builder = new AppAlertDialogBuilder(
                    context);
            builder.setTitle(R.string.tip);
            String dialogTip = "";

            String dateStr = "";
            AppConfig appConfig = AppConfig.getInstance();

            switch (cycleType) {
                case 1:
                    dialogTip = context.getString(R.string.period_input_end_date_early);
                    dateStr = DateUtils.formatDate(context,
                            AppSettings.periods.get(0).getStartDate(), locale);
                    sourceCode += appConfig.periodEndEarlyCode;
                    break;

                case 3:
                    dialogTip = context.getString(R.string.pregnancy_end_input_date_early);
                    // The reference date here is the first period's start plus getPregnancyDate()
                    // days.
                    dateStr = DateUtils.formatDate(context,
                            DateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
                                    AppSettings.periods.get(0).getPregnancyDate()),
                            locale);
                    sourceCode += appConfig.pregnancyEndEarlyCode;
                    break;

                case 4:
                    dialogTip = context.getString(R.string.pregnant_end_input_date_early);
                    dateStr = DateUtils.formatDate(context,
                            AppSettings.periods.get(0).getStartDate(), locale);
                    sourceCode += appConfig.pregnantEndEarlyCode;
                    break;

            }
            String str = DateUtils.formatDate(context, date, locale);
            // The reference date goes first and the chosen date second, both in red; unlike the
            // start-date dialog, newlines are converted after formatting.
            dialogTip = String.format(dialogTip, "<font color=\"red\">"
                    + dateStr + "</font>", "<font color=\"red\">" + str + "</font>");
            dialogTip = dialogTip.replace("\n", "<br>");

            String sourCodeStr = context.getString(R.string.error_code);
            String pcCode = "<br><br>" + sourCodeStr + " : <font color='red'>" + sourceCode + "</font>";
            builder.setMessage(Html.fromHtml(dialogTip + pcCode));
            final int finalSourceCode = sourceCode;
            builder.setPositiveButton(R.string.re_enter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Same Re-enter flow as the start-date error: a fresh dialog from the initial
                    // date with the base code.
                    PeriodDatePickerDialog datePickerDialog = new PeriodDatePickerDialog(context, dateListener,
                            initialYear, initialMonth, initialDay, minTime, maxTime, PeriodDatePickerDialog.this.sourceCode);
                    datePickerDialog.setMinDate(minDate);
                    datePickerDialog.setAllowFuture(allowFuture);
                    datePickerDialog.setLabels(title, positiveText, negativeText);
                    datePickerDialog.setCycleType(cycleType);
                    datePickerDialog.setInputState(inputState);
                    if (cancelListener != null) {
                        datePickerDialog.setCancelListener(cancelListener);
                    }
                    datePickerDialog.show();
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                            finalSourceCode + "", "Re-enter", null);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击",
                            finalSourceCode + "", "Cancel", null);

                }
            });
            builder.create().show();
            // The analytics label always uses the first period's start date, whichever reference
            // date cycleType chose.
            AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", sourceCode + "",
                    DateUtils.formatShortDate(AppSettings.periods.get(0).getStartDate()) + "/" + DateUtils.formatShortDate(date), null);
            PeriodLogger.getInstance().writeEntry(context, "" + sourceCode);
        } catch (WindowManager.BadTokenException e) {
            // Reported as error 2, apart from the start-date dialog's 3.
            AnalyticsHelper.getInstance().reportError(context, "PCDatePickerDialog", 2, e, "");
            e.printStackTrace();
        }
    }

    /**
     * callback interface to set the passed date if it is within the specified limits
     */
    public static interface DateSetListener {
        /**
         * @param view        the picker associated with the dialog
         * @param year        the selected year
         * @param monthOfYear the selected month (0-11)
         * @param dayOfMonth  the selected day of the month (1-31)
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
} // class PeriodDatePickerDialog
