/*
 * Collects a new user's average cycle length, period length and an optional period start date in a
 * dialog fragment, checks them, and hands them on. onCreateView inflates a left-to-right or
 * right-to-left layout, and bindViews prefills the fields from AppSettings and wires the focus,
 * click and tip listeners. validateInput runs when a field gains focus, when the date field is
 * tapped and on submit; out-of-range values open warning dialogs whose buttons either reset the
 * field or record the value as kept, so the same number is not flagged again. submit asks for a
 * start date once if none is chosen, then either passes the values to the SubmitListener or, when
 * none is set, writes them to AppSettings and finishes the activity. The flags canProceed, askDate
 * and submitAfterDate tie these warning dialogs, the date picker and submit together.
 */
package com.jalravia.period.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

/**
 * Each of the three listeners may be left null; every place that calls one checks for null first.
 */
public class NewUserDialog extends DialogFragment {

    /**
     * Label passed to the analytics calls of the three tip dialogs and of the cycle range dialog.
     */
    private final String dialogName = "新用户参数设置对话框";

    /**
     * Set at the start of onCreateView and used as the context for all later dialogs, toasts and
     * settings calls, so the other methods rely on the view having been created.
     */
    private Activity activity;

    private CancelListener cancelListener;
    private SubmitListener submitListener;
    private FailListener failListener;
    /**
     * Last period length the user kept by pressing continue on, or cancelling, the long-period
     * dialog; validateInput skips that warning while the field holds exactly this value. 0 means
     * nothing kept yet.
     */
    private int lastRejectedPeriod = 0;
    /**
     * Same for the cycle length. Because the starting 0 matches, a typed cycle of 0 gets past
     * validateInput's range test until some cycle has been kept, and is then stopped by the 1 to
     * 99 check in submit.
     */
    private int lastRejectedCycle = 0;

    /**
     * True while no period-versus-cycle warning is open; showCycleWarning clears it so a second
     * warning cannot stack on the first, and both ways of closing that warning set it again.
     */
    private boolean cycleWarningShown = true;
    /**
     * False while a long-period or cycle range dialog is open; the date field does not open the
     * picker until a button or a cancel on that dialog sets it back to true.
     */
    private boolean canProceed = true;
    /**
     * True until the date picker has been opened once by any path; submit prompts for a date only
     * while it is true, so a later submit goes ahead with selectedDate still 0 if no day was
     * picked.
     */
    private boolean askDate = true;
    /**
     * Set only when submit itself opened the picker, so that dateListener resumes the submit once
     * a day is chosen; a tap on the date field clears it.
     */
    private boolean submitAfterDate = false;

    public void setCancelListener(CancelListener l) {
        cancelListener = l;
    }

    public void setSubmitListener(SubmitListener l) {
        submitListener = l;
    }

    public void setFailListener(FailListener l) {
        failListener = l;
    }

    private TextView periodTip;

    private EditText cycleInput;
    private EditText periodInput;
    /**
     * cycleLength and periodLength hold the last parsed values: bindViews prefills them,
     * validateInput overwrites them on every run even when it then rejects them, and the warning
     * dialogs may reset them.
     */
    private int cycleLength;
    private int periodLength;

    /**
     * Chosen period start in epoch milliseconds as delivered by the picker; 0 means no day chosen
     * yet, and 0 is what the SubmitListener then receives.
     */
    private long selectedDate;
    /**
     * Made non-focusable in bindViews, so a tap reaches its click listener instead of the
     * keyboard; its window token is also used to hide the keyboard in submit.
     */
    private EditText dateInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null if inflation fails, and onCreateView then returns null after notifying the
        // FailListener.
        View v = null;
        try {
            activity = getActivity();

            // The activity is cast to BaseActivity to read its locale; in any other host activity
            // the cast throws and ends in the catch below.
            if (AppSettings.isRightToLeft(((BaseActivity) activity).locale)) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.npc_ldrtl_dialog_new_user, null);
            } else {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.npc_dialog_new_user, null);
            }

            bindViews(v);

            getDialog().getWindow().setBackgroundDrawableResource(R.color.no_color);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A touch outside the dialog does not cancel it, so the CancelListener only fires on
            // an explicit cancel such as the back key.
            getDialog().setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            // Any failure while building the view is reported with code 0 and passed to the
            // FailListener, if one is set.
            AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 0, e, "");
            e.printStackTrace();
            if (failListener != null) {
                failListener.notifyFail();
            }
        }

        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.notifyCancel();
        }
    }

    /**
     * Looks up every view inside v, prefills both lengths and attaches all listeners; it needs
     * activity to be set already.
     */
    private void bindViews(View v) {
        periodTip = (TextView) v.findViewById(R.id.period_input_tip);
        periodTip.setText(Html.fromHtml(getString(R.string.set_average_mense_tip)));

        TextView startButton = (TextView) v.findViewById(R.id.btn_start);

        cycleInput = (EditText) v.findViewById(R.id.dialog_edittext_cycle);
        periodInput = (EditText) v.findViewById(R.id.dialog_edittext_period);

        ImageView cycleTip = (ImageView) v.findViewById(R.id.cycle_tip);
        ImageView periodTip1 = (ImageView) v.findViewById(R.id.menses_tip);
        ImageView dateTip = (ImageView) v.findViewById(R.id.date_tip);

        // A stored value of -1 means no cycle length has been saved, giving 28; otherwise the
        // stored value is read a second time with 28 as its fallback.
        cycleLength = AppSettings.getCycleLength(activity, -1) != -1 ? AppSettings.getCycleLength(
                activity, 28) : 28;
        cycleInput.setText(String.valueOf(cycleLength));
        // Puts the cursor after the prefilled digits, e.g. after the two characters of "28".
        cycleInput.setSelection(cycleInput.getText().toString().length());
        // Gaining focus in either length field re-validates both values, so moving from one field
        // to the other checks the one just edited.
        cycleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    validateInput();
                }
            }
        });

        // The setting stores the period's days minus one, matching submit, which writes
        // periodLength - 1; a stored 4 therefore shows as 5 here.
        periodLength = AppSettings.getPeriodLength(activity) + 1;
        periodInput.setText(String.valueOf(periodLength));
        periodInput.setSelection(periodInput.getText().toString().length());
        periodInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    validateInput();
                }
            }
        });

        startButton.setText(getResources().getString(R.string.done).toUpperCase());
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        dateInput = (EditText) v.findViewById(R.id.dialog_edittext_date);
        dateInput.setFocusable(false);
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker only when both values pass and no warning dialog is open; this
                // opening is not part of a submit, so submitAfterDate is cleared.
                if (validateInput() && canProceed) {
                    submitAfterDate = false;
                    showDatePicker();
                }
            }
        });

        // The three tip icons are shown or hidden together, depending on the activity's locale.
        if (AppSettings.supportsTips(((BaseActivity) activity).locale)) {
            cycleTip.setVisibility(View.VISIBLE);
            periodTip1.setVisibility(View.VISIBLE);
            dateTip.setVisibility(View.VISIBLE);
        } else {
            cycleTip.setVisibility(View.GONE);
            periodTip1.setVisibility(View.GONE);
            dateTip.setVisibility(View.GONE);
        }
        // Each tip icon opens its own message dialog; the listeners are attached even when the
        // icons are gone, where they cannot be tapped.
        cycleTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showCycleTip();
            }
        });
        periodTip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMensesTip();
            }
        });
        dateTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDateTip();
            }
        });

        try {
            // Russian uses its own wording for the usual ranges
            if (getActivity().getResources().getConfiguration().locale.getLanguage()
                    .equals("ru")) {
                ((TextView) v.findViewById(R.id.cycle_subtip))
                        .setText("обычно около 23-35 дней.");
                ((TextView) v.findViewById(R.id.period_subtip))
                        .setText("обычно около 4-7 дней.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the period is longer than the cycle. Both the OK button and a cancel put 4 days
     * back in the period field, so the next check passes the period-versus-cycle test whenever the
     * cycle is at least 4.
     */
    private void showCycleWarning() {
        try {
            if (cycleWarningShown) {
                cycleWarningShown = false;
                AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
                builder.setMessage(getString(R.string.cycle_length_wrong));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        periodLength = 4;
                        periodInput.setText(String.valueOf(periodLength));
                        cycleWarningShown = true;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        periodLength = 4;
                        periodInput.setText(String.valueOf(periodLength));
                        cycleWarningShown = true;
                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showCycleTip, showMensesTip and showDateTip follow one pattern: send an analytics event,
     * then show a message with a single OK button; each reports its own error code (1, 2, 3) on
     * failure.
     */
    private void showCycleTip() {
        try {
            AnalyticsHelper.getInstance().sendEvent(activity, "i系统", "新用户周期提示",
                    dialogName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setMessage(getString(R.string.new_user_cycle_tip));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 1, e, "");
            e.printStackTrace();
        }
    }

    private void showMensesTip() {
        try {
            AnalyticsHelper.getInstance().sendEvent(activity, "i系统", "新用户经期提示",
                    dialogName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setMessage(getString(R.string.new_user_menses_tip));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 2, e, "");
            e.printStackTrace();
        }
    }

    private void showDateTip() {
        try {
            AnalyticsHelper.getInstance().sendEvent(activity, "i系统", "新用户时间提示",
                    dialogName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setMessage(getString(R.string.new_user_date_tip));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create();
            builder.show();

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 3, e, "");
            e.printStackTrace();
        }
    }

    public void showDatePicker() {
        try {
            // Clearing askDate here means any opening, from the date field or from submit, counts
            // as the one date prompt submit gives. The chosen day arrives in dateListener.
            askDate = false;

            Calendar c = Calendar.getInstance();
            if (selectedDate != 0) {
                c.setTimeInMillis(selectedDate);
            } else {
                c.setTimeInMillis(System.currentTimeMillis());
            }

            PeriodDayPickerDialog datePickerDialog = new PeriodDayPickerDialog(
                    activity, 0L);
            datePickerDialog.setLabels(getString(R.string.period_start_date), getString(R.string.main_period_start),
                    getString(R.string.cancel));
            datePickerDialog.setListener(dateListener);
            datePickerDialog.show();

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 5, e, "");
            e.printStackTrace();
        }
    }

    /**
     * 对本对话框需要输入的参数进行合法性检测，如果错误则弹出Toast或者Dialog提示修改并返回false
     */
    private boolean validateInput() {
        // 1.经期长度是否>=10天，是的话，直接弹出提示对话框长经期
        // 2.周期长度是否在20-36天内，否的话，直接弹出提示对话框周期长度是否正常
        // 3.经期长度是否>周期长度，是的话，直接弹出对话框经期长度是否大于周期长度

        // 顺序1-2-3
        try {
            // A field that is not a number, including an empty one, makes parseInt throw and ends
            // in the toast below.
            periodLength = Integer.parseInt(periodInput.getText().toString());
            // Example: typing 12 opens the long-period dialog; after continue, lastRejectedPeriod
            // is 12, so 12 passes here next time, while 13 would be flagged again.
            if (periodLength >= 10 && lastRejectedPeriod != periodLength) {
                showLongPeriodError(periodLength, periodInput);
                return false;
            }
        } catch (NumberFormatException e) {
            ToastUtils.show(
                    new WeakReference<Context>(activity),
                    getString(R.string.number_invalid),
                    "显示toast/新用户设置dialog/周期长度数字输入错误");
            e.printStackTrace();
            return false;
        }

        // 1 通过
        try {
            cycleLength = Integer.parseInt(cycleInput.getText().toString());
            // Accepted cycles are 21 to 36 inclusive: both 20 and 37 open the dialog, which
            // handles cycles above the range as well as below it.
            if ((cycleLength <= 20 || cycleLength >= 37)
                    && lastRejectedCycle != cycleLength) {
                showShortCycleError(cycleLength, cycleInput);
                return false;
            }
        } catch (NumberFormatException e) {
            ToastUtils.show(
                    new WeakReference<Context>(activity),
                    getString(R.string.number_invalid),
                    "显示toast/新用户设置dialog/经期长度数字输入错误");
            e.printStackTrace();
            return false;
        }

        // 1.2 通过
        if (periodLength > cycleLength) {
            // Uses the values parsed just above, so, for example, a kept cycle of 7 together with
            // a period of 8 opens this warning.
            showCycleWarning();
            return false;
        }

        // 1.2.3 通过
        return true;
    }

    /**
     * Sets canProceed to false until the user answers. The message picks a plural string for
     * length, underlines the number, turns line breaks into <br>, appends the error code
     * errorCodeBase + shortCycleCode in red, and renders it all through Html.fromHtml.
     */
    private void showShortCycleError(final int length, final EditText input) {
        try {
            canProceed = false;
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            String tip = activity.getString(CycleFormatter.getPluralResId(activity, length,
                    R.string.cycle_short_tip_1, R.string.cycle_short_tip,
                    R.string.cycle_short_tip_2), "<u>" + length + "</u>");
            final AppConfig appConfig = AppConfig.getInstance();
            String code = "<br><br>" + activity.getString(R.string.error_code)
                    + " : " + "<font color='red'>" + (appConfig.errorCodeBase + appConfig.shortCycleCode)
                    + "</font>";
            builder.setMessage(Html.fromHtml(tip.replace("\n", "<br>") + code));
            builder.setPositiveButton(R.string.continue_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            canProceed = true;
                            // cycleLength still holds the value just flagged, so recording it lets
                            // validateInput pass that same number next time.
                            lastRejectedCycle = cycleLength;
                            AnalyticsHelper.getInstance().sendEventByMode(activity, dialogName,
                                    "新用户参数设置-周期过短", "continue", null);
                        }
                    });
            builder.setNegativeButton(R.string.change,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            canProceed = true;
                            AnalyticsHelper.getInstance().sendEventByMode(activity, dialogName,
                                    "新用户参数设置-周期过短", "change", null);
                            // Change replaces the typed value with the default 28 rather than
                            // keeping it.
                            cycleLength = 28;
                            input.setText(String.valueOf(cycleLength));
                            input.setSelection(input.getText().toString()
                                    .length());
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    canProceed = true;
                    // Cancelling counts as keeping the value, the same as continue.
                    lastRejectedCycle = cycleLength;
                }
            });
            builder.create();
            builder.show();

            // The error is also sent as an analytics event and written as a log line, both
            // carrying the code and the typed length.
            AnalyticsHelper.getInstance().sendEvent(activity, "ErrorCode",
                    "" + (appConfig.errorCodeBase + appConfig.shortCycleCode), "" + length, null);

            PeriodLogger.getInstance().logError(activity,
                    appConfig.errorCodeBase + appConfig.shortCycleCode + " input cycle length " + length);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 6, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showShortCycleError, for a period of 10 days or more: continue or cancel keeps
     * the value, change resets the field to 4, and each button press sends its own analytics event
     * tagged with the error code.
     */
    private void showLongPeriodError(final int len, final EditText input) {
        try {
            canProceed = false;
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            String tip = activity.getString(CycleFormatter.getPluralResId(activity, len,
                    R.string.menses_long_tip_1, R.string.menses_long_tip,
                    R.string.menses_long_tip_2), "<u>" + len + "</u>");
            final AppConfig appConfig = AppConfig.getInstance();
            String code = "<br><br>" + getString(R.string.error_code) + " : "
                    + "<font color='red'>" + (appConfig.errorCodeBase + appConfig.longPeriodCode)
                    + "</font>";
            builder.setMessage(Html.fromHtml(tip.replace("\n", "<br>") + code));
            // Held in a final local so the button listeners below can send it.
            final int errorCode = appConfig.errorCodeBase + appConfig.longPeriodCode;
            builder.setPositiveButton(R.string.continue_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            canProceed = true;
                            lastRejectedPeriod = periodLength;
                            AnalyticsHelper.getInstance().sendEvent(activity,
                                    "ErrorCode点击", errorCode + "", "continue", null);
                        }
                    });
            builder.setNegativeButton(R.string.change,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface arg0,
                                int arg1) {
                            canProceed = true;
                            periodLength = 4;
                            input.setText(String.valueOf(periodLength));
                            input.setSelection(input.getText().toString()
                                    .length());
                            AnalyticsHelper.getInstance().sendEvent(activity,
                                    "ErrorCode点击", errorCode + "", "change", null);
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    canProceed = true;
                    lastRejectedPeriod = periodLength;
                }
            });
            builder.create();
            builder.show();

            AnalyticsHelper.getInstance().sendEvent(activity, "ErrorCode",
                    "" + (appConfig.errorCodeBase + appConfig.longPeriodCode), "" + len, null);

            PeriodLogger.getInstance().logError(activity,
                    appConfig.errorCodeBase + appConfig.longPeriodCode + " input period length " + len);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 7, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Runs from the done button and again from dateListener when a paused submit resumes after a
     * start date is picked.
     */
    private void submit() {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so it does not stay over the picker or warning dialogs that may
        // follow.
        inputManager.hideSoftInputFromWindow(dateInput.getWindowToken(), 0);

        if (validateInput()) {
            // A second bound on top of validateInput: a value kept through a warning, e.g. a
            // period of 150 after continue, is still refused here; only 1 to 99 passes each check.
            if (periodLength <= 0 || periodLength > 99) {
                ToastUtils.show(
                        new WeakReference<Context>(activity),
                        getString(R.string.number_invalid),
                        "显示toast/新用户设置dialog/周期长度数字输入错误");
                return;
            }
            if (cycleLength <= 0 || cycleLength > 99) {
                ToastUtils.show(
                        new WeakReference<Context>(activity),
                        getString(R.string.number_invalid),
                        "显示toast/新用户设置dialog/经期长度数字输入错误");
                return;
            }

            // The first submit without a chosen day opens the picker and stops; dateListener calls
            // submit again after a choice. Since showDatePicker clears askDate, this prompt
            // appears at most once.
            if (selectedDate == 0 && askDate) {
                submitAfterDate = true;
                showDatePicker();
                return;
            }

            if (periodLength > cycleLength) {
                showCycleWarning();
                return;
            }

            // With a listener set, the values go to it and this branch does not dismiss the dialog
            // itself.
            if (submitListener != null) {
                submitListener.notifySubmit(periodLength, cycleLength,
                        selectedDate);
            } else {
                // Without a listener (a dialog the system restored), the dialog stores the entered
                // lengths itself; the setting holds the period's days - 1.
                try {
                    this.dismiss();
                    if (activity != null) {
                        AppSettings.setCycleLength(activity, cycleLength);
                        AppSettings.setPeriodLength(activity, periodLength - 1);
                        // uid尚未设置时
                        if (AppSettings.getPrefs(activity).getInt("uid", -1) == -1) {
                            // When no uid is stored, it is set to 0 only if recorded periods
                            // already exist; otherwise it stays unset.
                            if (AppSettings.DateUtils.hasPeriod(activity, AppSettings.recordStore)) {
                                AppSettings.getPrefs(activity).edit().putInt("uid", 0).apply();
                            } else {
                                if (AppSettings.DateUtils.hasPeriod(activity, AppSettings.recordStore)) {
                                    AppSettings.getPrefs(activity).edit().putInt("uid", 0).apply();
                                }
                            }
                        }

                        // Drops AppState's cached data, then finishes the host activity.
                        AppState.getInstance().cachedData = null;
                        activity.finish();
                    }
                } catch (Exception e) {
                    // Failures while saving are reported with code 4 and otherwise ignored, so the
                    // dialog may already be dismissed at that point.
                    AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 4, e, "");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the chosen day and shows it formatted in the date field; getResources() throws
     * IllegalStateException when the fragment is no longer attached, and the device's default
     * locale is used instead.
     */
    private PeriodDayPickerDialog.DaySelectListener dateListener = new PeriodDayPickerDialog.DaySelectListener() {
        @Override
        public void onDaySelected(long date) {
            selectedDate = date;
            try {
                dateInput.setText(AppSettings.DateUtils.formatDate(activity, selectedDate,
                        getResources().getConfiguration().locale));
            } catch (IllegalStateException e) {
                AnalyticsHelper.getInstance().reportError(activity, "NewUserDialog", 1, e, "");
                e.printStackTrace();
                dateInput.setText(AppSettings.DateUtils.formatDate(activity, selectedDate,
                        Locale.getDefault()));
            }

            // Resumes a submit that was paused for the date; a second prompt cannot follow because
            // askDate is already false.
            if (submitAfterDate) {
                submit();
            }
        }
    };

    /**
     * Called from onCancel when the dialog is cancelled.
     */
    public interface CancelListener {
        void notifyCancel();
    }

    /**
     * Receives the checked period and cycle lengths in days and the start date in milliseconds, or
     * 0 if none was chosen.
     */
    public interface SubmitListener {
        void notifySubmit(int periodLength, int cycleLength, long start);
    }

    /**
     * Called when onCreateView fails to build the view.
     */
    public interface FailListener {
        void notifyFail();
    }
}
