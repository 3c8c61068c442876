/*
 * Shows a dialog for editing one logged or predicted period from a PeriodListState list. The user
 * picks a new start day on a wheel and changes the length in days with up and down buttons.
 * onCreate binds the views, then initPicker reads the period at the given position and its
 * neighbours to bound the wheel, then setListeners wires the buttons. The list is read by index:
 * position+1 (or position+2 past a predicted entry) bounds the earliest start, and position-1 (or
 * position-2) bounds the latest. Saving deletes the stored period and reinserts it at the chosen
 * start, sometimes after a conflict prompt.
 */
package com.jalravia.period.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.adapter.PeriodListState;
import com.jalravia.period.analytics.AlarmScheduler;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.simonvt.numberpicker.NumberPicker;

public class LogPeriodEditDialog extends Dialog {

    /**
     * Wheel whose index i stands for the day maxStart plus i days.
     */
    private NumberPicker dayPicker;
    private TextView dataText;
    private TextView dataUnitText;
    private Button upButton;

    private Button removeButton;

    private Button updateButton;
    private ImageButton closeButton;
    private Context context;
    private PeriodListState adapter;
    private int position;
    private String[] displayedValues;
    /**
     * Start day currently chosen on the wheel; savePeriod writes it as the new start, and the
     * length checks measure from it.
     */
    private long selectedDate;
    /**
     * Day at wheel index 0, the earliest selectable start; zero means there is no older neighbour,
     * which makes initPicker fall back to a 180-day range.
     */
    private long maxStart = 0;
    /**
     * Day at the last wheel index, the latest selectable start.
     */
    private long minStart = 0;
    private Callbacks.Callback finishListener;
    /**
     * Length in days shown in dataText; the down button keeps it at one or more, and updateLength
     * and increaseLength cap it.
     */
    private int periodLength;
    /**
     * Lets the Re-enter action open only one replacement dialog per instance.
     */
    private boolean canReEnter = true;
    private boolean allowDelete = true;
    private long periodStart = 0;
    /**
     * Wheel index of the period's current start, or the last index when that day lies outside the
     * range.
     */
    private int selectedIndex = 0;
    private PeriodCompat currentPeriod;
    private Button downButton;
    /**
     * Time of the last warning shown by increaseLength, used to drop repeat warnings.
     */
    private long lastErrorTime = 0;
    /**
     * Start date when the dialog was built; if it is unchanged, update skips all conflict checks.
     */
    private long originalStart = 0;

    /**
     * Only stores the arguments; the list is read later in onCreate, so the adapter must still
     * hold the period at position when the dialog is shown. With allowDelete false the remove
     * button becomes a cancel button.
     */
    public LogPeriodEditDialog(Context context, PeriodListState adapter, int position, boolean allowDelete) {
        super(context, R.style.dialog);
        this.context = context;
        this.position = position;
        this.adapter = adapter;
        this.allowDelete = allowDelete;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_dialog_log_period_edit);
        // bindViews must run first because initPicker writes into the views it looks up.
        bindViews();
        initPicker();
        setListeners();
    }

    @Override
    public void dismiss() {
        ((BaseActivity) context).dialogShowing = false;
        super.dismiss();
    }

    @SuppressLint("NewApi")
    private void bindViews() {
        dayPicker = (NumberPicker) findViewById(R.id.date_pick);

        dataText = (TextView) findViewById(R.id.data);
        dataUnitText = (TextView) findViewById(R.id.data_unit);
        upButton = (Button) findViewById(R.id.data_up);
        downButton = (Button) findViewById(R.id.data_down);
        updateButton = (Button) findViewById(R.id.update);
        removeButton = (Button) findViewById(R.id.remove);

        closeButton = (ImageButton) findViewById(R.id.close);

    }

    /**
     * Reads the period at position and its neighbours to set the selectable start range, fills the
     * wheel labels and sets the starting length.
     */
    private void initPicker() {
        try {
            currentPeriod = (PeriodCompat) adapter.getPeriods().get(position);
            originalStart = selectedDate = currentPeriod.getStartDate();
            selectedDate = currentPeriod.getStartDate();
            // The stored length is taken as an absolute value and one is added to get a count of
            // days; a stored 4 shows as 5.
            periodLength = Math.abs(currentPeriod.getPeriodLength(true)) + 1;
            // With an older neighbour, the earliest start is its start plus days plus 2. A
            // neighbour starting Jan 1 with stored length 4 gives days 5 and an earliest start of
            // Jan 8. A predicted neighbour is skipped for the one after it, and that one's length
            // is used without the plus one.
            if (position != adapter.getPeriods().size() - 1) {
                PeriodCompat nextPeriod = (PeriodCompat) adapter.getPeriods().get(position + 1);
                int days = Math.abs(nextPeriod.getPeriodLength(true)) + 1;
                if (nextPeriod.isPredicted()) {
                    nextPeriod = (PeriodCompat) adapter.getPeriods().get(position + 2);
                    days = Math.abs(nextPeriod.getPeriodLength(true));
                }
                maxStart = AppSettings.dateUtils.addDays(nextPeriod.getStartDate(), days + 2);
            }
            // The latest start is tomorrow for the newest entry and for a predicted entry at
            // position 1. Otherwise it is four days before the start of the newer entry, one step
            // back, or two steps back when the current entry is predicted.
            if (position != 0) {
                if (currentPeriod.isPredicted()) {
                    if (position == 1) {
                        minStart = AppSettings.dateUtils.addDays(AppSettings.dateUtils.getToday(), 1);
                    } else {
                        long prePeriodStart = ((PeriodCompat) adapter.getPeriods().get(position - 2)).getStartDate();
                        minStart = AppSettings.dateUtils.addDays(prePeriodStart, -4);
                    }
                } else {
                    long prePeriodStart = ((PeriodCompat) adapter.getPeriods().get(position - 1)).getStartDate();
                    minStart = AppSettings.dateUtils.addDays(prePeriodStart, -4);
                }
            } else {
                minStart = AppSettings.dateUtils.addDays(AppSettings.dateUtils.getToday(), 1);
            }

            // Set to the start of its day so it can be matched exactly against the wheel days
            // built below.
            periodStart = AppSettings.dateUtils.getDayStart(currentPeriod.getStartDate());
            // Without a valid range the picker shows 180 days, reaching further back if the period starts earlier
            int length = 180;
            // The fallback runs when there is no older neighbour or when maxStart lies after
            // minStart. Otherwise the wheel covers maxStart through minStart inclusive. In the
            // fallback, with minStart tomorrow, index 0 is 179 days before tomorrow and index 179
            // is tomorrow.
            if (maxStart == 0 || maxStart > minStart) {
                maxStart = AppSettings.dateUtils.addDays(minStart, -179);
                if (periodStart <= maxStart) {
                    maxStart = AppSettings.dateUtils.addDays(periodStart, -179);
                    length = AppSettings.dateUtils.daysBetween(maxStart, minStart) + 1;
                }
            } else {
                length = AppSettings.dateUtils.daysBetween(maxStart, minStart) + 1;
            }
            displayedValues = new String[length];
            // Defaults to the last, latest day and is replaced below if the period's start falls
            // inside the range.
            selectedIndex = displayedValues.length - 1;
            for (int i = 0; i < length; i++) {
                long tempDate = AppSettings.dateUtils.addDays(maxStart, i);
                if (periodStart == tempDate) {
                    selectedIndex = i;
                }
                // When today is found, the entry just before it, filled on the previous pass, is
                // relabelled as yesterday. If today is index 0, no yesterday label is set.
                if (AppSettings.dateUtils.getToday() == tempDate) {
                    displayedValues[i] = context.getString(R.string.today);
                    if (i > 0) {
                        displayedValues[i - 1] = context.getString(R.string.yesterday);
                    }
                } else {
                    displayedValues[i] = AppSettings.dateUtils.formatDate(
                            context,
                            AppSettings.dateUtils.addDays(maxStart, i),
                            context.getResources().getConfiguration().locale);
                }
            }

            // The label array has one entry for each index from 0 to its last index, which matches
            // the min and max set next.
            dayPicker.setDisplayedValues(displayedValues);
            dayPicker.setMinValue(0);
            dayPicker.setMaxValue(displayedValues.length - 1);
            // With wrapping off, scrolling stops at the earliest and latest days instead of
            // cycling round.
            dayPicker.setWrapSelectorWheel(false);
            dayPicker.setValue(selectedIndex);

            dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker,
                                  int oldVal, int newVal) {
                    // A wheel move only ever shortens the length. For real entries, and predicted
                    // ones past position 1, the length is clamped so it fits before the newer
                    // neighbour's start.
                    selectedDate = AppSettings.dateUtils.addDays(maxStart, newVal);
                    if (position != 0) {
                        if (currentPeriod.isPredicted()) {
                            if (position > 1) {
                                long prePeriodStart = ((PeriodCompat) adapter.getPeriods().get(
                                        position - 2)).getStartDate();
                                updateLength(prePeriodStart);
                            }
                        } else {
                            long prePeriodStart = ((PeriodCompat) adapter.getPeriods().get(
                                    position - 1)).getStartDate();
                            updateLength(prePeriodStart);
                        }
                    }

                }
            });
            dataText.setText(String.valueOf(periodLength));
            // Limits the length field to two characters.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(2);
            dataText.setFilters(FilterArray);
            dataUnitText.setText(CycleFormatter.getDayUnit(periodLength, context));
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "LogPeriodEditDialog", 0, e, "");
            CrashLogger.getInstance().uploadReport(context, buildErrorReport(e), false);
            dismiss();
        }

    }

    /**
     * Sets periodLength to the smaller of itself and the daysBetween count from selectedDate to
     * date, with a negative count floored at zero. A count of 5 with length 7 gives 5. The length
     * is never raised here, so moving the wheel back does not restore it.
     */
    private void updateLength(long date) {

        int length = AppSettings.dateUtils.daysBetween(selectedDate, date);
        if (length <= 0) {
            length = 0;
        }
        if (periodLength >= length) {
            periodLength = length;
        }

        dataText.setText(String.valueOf(periodLength));
        dataUnitText.setText(CycleFormatter.getDayUnit(periodLength, context));

    }

    /**
     * Builds text for the crash upload: list size, position, current start, every period as JSON,
     * then the stack trace. If a step fails, for example because currentPeriod is still null after
     * an early failure, that error is reported with code 1 and the text gathered so far is
     * returned.
     */
    private String buildErrorReport(Throwable throwable) {
        StringBuffer report = new StringBuffer();
        try {
            report.append("Adapter size:");
            report.append(adapter.getPeriods().size());
            report.append("\n");
            report.append("Position:");
            report.append(position);
            report.append("\n");
            report.append("Menses_start:");
            report.append(currentPeriod.getStartDate());
            report.append("\n");
            for (int i = 0; i < adapter.getPeriods().size(); i++) {
                report.append("Period ");
                report.append(i);
                report.append(":");
                report.append(((PeriodCompat) adapter.getPeriods().get(i)).toJsonString());
                report.append("\n");
            }

            report.append("\n\n");
            StringWriter info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            throwable.printStackTrace(printWriter);
            report.append(info.getBuffer());
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "LogPeriodEditDialog", 1, e, "");
            e.printStackTrace();
        }
        return report.toString();
    }

    private void setListeners() {
        // The up button chooses the cap passed to increaseLength. It is the daysBetween count from
        // the selected start to the newer neighbour's start, or the configured maximum period
        // length for the newest entry and for a predicted entry at position 1.
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (position != 0) {
                    if (currentPeriod.isPredicted()) {
                        if (position > 1) {
                            long prePeriodStart = ((PeriodCompat) adapter.getPeriods().get(
                                    position - 2)).getStartDate();
                            int length = AppSettings.dateUtils.daysBetween(selectedDate, prePeriodStart);
                            increaseLength(length);
                        } else {
                            // A new PeriodCompat is passed because no list entry supplies the cap
                            // in this case.
                            PeriodCompat newUserTempPeriod = new PeriodCompat();
                            int maxLength = AppSettings.dateUtils.getMaxPeriodLength(context, newUserTempPeriod);

                            increaseLength(maxLength);
                        }
                    } else {
                        long prePeriodStart = ((PeriodCompat) adapter.getPeriods().get(
                                position - 1)).getStartDate();
                        int length = AppSettings.dateUtils.daysBetween(selectedDate, prePeriodStart);
                        increaseLength(length);
                    }
                } else {
                    PeriodCompat tempPeriod = (PeriodCompat) adapter.getPeriods().get(position);
                    increaseLength(AppSettings.dateUtils.getMaxPeriodLength(context, tempPeriod));
                }
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The length never goes below one day.
                if (periodLength > 1) {
                    periodLength--;
                    dataText.setText(String.valueOf(periodLength));
                    dataUnitText.setText(CycleFormatter.getDayUnit(periodLength, context));
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dayPicker.requestFocus();
                // Kept as a final copy so the anonymous callbacks below can read it.
                final long selectTempDate = selectedDate;
                // With the start unchanged, the conflict checks are skipped, so a length-only edit
                // saves at once.
                if (originalStart == selectedDate) {
                    savePeriod();
                    dismiss();
                    return;
                }
                long nextLastDay = 0;
                boolean hasConflice = false;

                // Checks the chosen start against the older neighbour, skipping a predicted one as
                // initPicker does.
                if (adapter.getPeriods().size() != 0
                        && position != adapter.getPeriods().size() - 1) {
                    PeriodCompat nextPeriod = (PeriodCompat) adapter.getPeriods().get(position + 1);
                    int days = Math.abs(nextPeriod.getPeriodLength(true)) + 1;
                    if (nextPeriod.isPredicted()) {
                        nextPeriod = (PeriodCompat) adapter.getPeriods().get(position + 2);
                        days = Math.abs(nextPeriod.getPeriodLength(true));

                    }
                    nextLastDay = nextPeriod.getStartDate();
                    hasConflice = AlarmScheduler.getInstance().hasConflict(nextLastDay, selectedDate, days);
                }
                // On a conflict, saving waits for Continue in TwoPeriodDialog. That dialog gets
                // the older period's start, its stored length and the daysBetween count from it to
                // the new start.
                if (hasConflice) {
                    PeriodCompat firstPeriod = (PeriodCompat) adapter.getPeriods().get(position + 1);
                    if (firstPeriod.isPredicted()) {
                        firstPeriod = (PeriodCompat) adapter.getPeriods().get(position + 2);
                    }
                    long startTime = firstPeriod.getStartDate();
                    int endDiffToday = AppSettings.dateUtils.daysBetween(startTime, selectTempDate);

                    TwoPeriodDialog dialog = new TwoPeriodDialog();
                    dialog.showTwoPeriodDialog(
                            context,
                            AppConfig.getInstance().errorPrefix,
                            startTime, Math.abs(firstPeriod.getPeriodLength(true)),
                            endDiffToday,
                            new TwoPeriodDialog.ContinueCallback() {
                                @Override
                                public void onContinue() {
                                    savePeriod();
                                }
                            }, selectTempDate);
                } else if (adapter.getPeriods().size() != 0 && position != 0) {
                    PeriodCompat preItem = null;
                    if (((PeriodCompat) adapter.getPeriods().get(position)).isPredicted()) {
                        if (position == 1) {
                            savePeriod();
                        } else {
                            preItem = (PeriodCompat) adapter.getPeriods().get(position - 2);
                        }
                    } else {
                        preItem = (PeriodCompat) adapter.getPeriods().get(position - 1);
                    }
                    if (preItem != null) {
                        long laterTime = preItem.getStartDate();
                        int laterDiffToday = AppSettings.dateUtils.daysBetween(selectedDate, laterTime);
                        boolean isConflice = AlarmScheduler.getInstance().hasConflict(
                                selectTempDate, laterTime,
                                AppSettings.dateUtils.getDefaultPeriodLength(context));
                        if (isConflice) {
                            TwoPeriodDialog dialog = new TwoPeriodDialog();
                            dialog.showTwoPeriodDialog(
                                    context,
                                    AppConfig.getInstance().errorPrefix,
                                    selectTempDate,
                                    AppSettings.dateUtils.getDefaultPeriodLength(context), laterDiffToday,
                                    new TwoPeriodDialog.ContinueCallback() {
                                        @Override
                                        public void onContinue() {
                                            savePeriod();
                                        }
                                    }, selectTempDate);
                        } else {
                            savePeriod();
                        }
                    }
                } else {
                    savePeriod();
                }

                // This dialog closes in every branch, even while a TwoPeriodDialog is still open.
                // A later Continue still saves from this instance's fields.
                dismiss();

            }
        });

        // A predicted entry at position 1 in pregnancy mode is handled by PregnancyModelDialog,
        // which calls the listener on turn-off. Every other entry asks for confirmation before it
        // is deleted.
        if (allowDelete) {
            removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (currentPeriod.isPredicted()) {
                        if (position == 1 && AppSettings.isPregnancyMode(context)) {
                            PregnancyModelDialog frenzyDaysDialog = new PregnancyModelDialog();
                            frenzyDaysDialog
                                    .setListener(new PregnancyModelDialog.TurnOffListener() {

                                        @Override
                                        public void onTurnOff() {
                                            if (finishListener != null) {
                                                finishListener.onConfirm();
                                            }
                                            dismiss();
                                        }
                                    });
                            frenzyDaysDialog.show(context, 1);
                        } else {
                            AppAlertDialog.AppAlertDialogBuilder dialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(context);
                            dialogBuilder.setTitle(context.getString(R.string.tip));
                            dialogBuilder
                                    .setMessage(context.getString(R.string.delete_pregnant_perid_tip));
                            dialogBuilder.setPositiveButton(context.getString(R.string.delete),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The start is read before deletePeriod so the
                                            // deletion log gets it. The log is written only when
                                            // deletePeriod returns true.
                                            long startTime = currentPeriod.getStartDate();
                                            boolean hasDelete = AppSettings.dateUtils.deletePeriod(context, AppSettings.db,
                                                    currentPeriod);
                                            if (finishListener != null) {
                                                finishListener.onConfirm();
                                            }
                                            dismiss();
                                            if (hasDelete) {
                                                PeriodLogger.getInstance().deletePeriod(context, startTime);
                                            }

                                        }
                                    });
                            dialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);
                            dialogBuilder.create().show();
                        }

                    } else {
                        AppAlertDialog.AppAlertDialogBuilder dialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(context);
                        dialogBuilder.setTitle(context.getString(R.string.tip));
                        dialogBuilder.setMessage(context.getString(R.string.delete_period_tip));
                        dialogBuilder.setPositiveButton(context.getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same order as the predicted branch: start read first,
                                        // listener called, and the log written only on a reported
                                        // delete.
                                        long startTime = currentPeriod.getStartDate();
                                        boolean hasDelete = AppSettings.dateUtils.deletePeriod(context, AppSettings.db,
                                                currentPeriod);
                                        if (finishListener != null) {
                                            finishListener.onConfirm();
                                        }
                                        dismiss();
                                        if (hasDelete) {
                                            PeriodLogger.getInstance().deletePeriod(context, startTime);
                                        }

                                    }
                                });
                        dialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);
                        dialogBuilder.create().show();
                    }

                }
            });
        } else {
            // Without delete rights, the second button just closes the dialog.
            removeButton.setText(context.getString(R.string.cancel));
            removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    // Repeated warnings are throttled to one per second
    private void increaseLength(int length) {
        // Below the cap, a step that would put the end day more than seven days after now shows
        // AheadDialog and leaves the length unchanged. A start of today with length 8 gives an end
        // eight days ahead, so the length stays 8.
        if (periodLength < length) {
            long endDay = AppSettings.dateUtils.addDays(selectedDate, periodLength);
            int diffToday = AppSettings.dateUtils.daysBetween(System.currentTimeMillis(), endDay);
            if (diffToday > 7) {
                if (System.currentTimeMillis() - lastErrorTime < 1000L) {
                    return;
                }
                lastErrorTime = System.currentTimeMillis();
                AheadDialog aheadDialog = new AheadDialog();
                AppConfig appConfig = AppConfig.getInstance();
                aheadDialog.show(context, System.currentTimeMillis(), endDay, appConfig.errorPrefix + appConfig.aheadErrorCode);
            } else {
                periodLength++;
                dataText.setText(String.valueOf(periodLength));
                dataUnitText.setText(CycleFormatter.getDayUnit(periodLength, context));
            }
        } else {
            // At or above the cap, a warning with a red error code is shown, at most once per
            // second.
            if (System.currentTimeMillis() - lastErrorTime < 1000L) {
                return;
            }
            lastErrorTime = System.currentTimeMillis();
            AppAlertDialog.AppAlertDialogBuilder alertDialog = new AppAlertDialog.AppAlertDialogBuilder(context);
            alertDialog.setTitle(context.getString(R.string.tip));
            AppConfig appConfig = AppConfig.getInstance();
            // For the newest entry, Continue still adds one day and writes periodLength plus 4
            // plus 1 to the list entry; cancel leaves the length as it is.
            if (position == 0) {
                String text1 = context.getString(
                        R.string.bleed_day_tip, periodLength + 1).replace("\n", "<br>");

                String text2 = "<br><br>" + context.getString(R.string.error_code) + " : <font color='red'>" + (appConfig.errorPrefix + appConfig.lengthErrorCode) + "</font>";
                alertDialog.setMessage(Html.fromHtml(text1 + text2));
                alertDialog.setPositiveButton(
                        context.getString(R.string.continue_text),
                        new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                periodLength++;
                                dataText.setText(String
                                        .valueOf(periodLength));
                                dataUnitText.setText(CycleFormatter
                                        .getDayUnit(periodLength, context));

                                PeriodCompat firstPeriod = (PeriodCompat) adapter.getPeriods().get(position);
                                firstPeriod.setPeriodLength(periodLength + 4 + 1);

                                AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", "" + (appConfig.errorPrefix + appConfig.lengthErrorCode), "Continue", null);
                            }
                        });
                // The event and the error log record the cap that was hit, not the current length.
                AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", "" + (appConfig.errorPrefix + appConfig.lengthErrorCode), length + "", null);
                PeriodLogger.getInstance().logError(context, appConfig.errorPrefix + appConfig.lengthErrorCode + " set period length " + length);
                alertDialog.setNegativeButton(context.getString(R.string.cancel), null);
            } else {
                String text1 = context.getString(R.string.period_input_end_date_too_long).replace("\n", "<br>");
                String text2 = "<br><br>" + context.getString(R.string.error_code) + " : <font color='red'>" + (appConfig.errorPrefix + appConfig.lengthErrorCode) + "</font>";
                alertDialog.setMessage(Html.fromHtml(text1 + text2));
                dismiss();
                AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode", "" + (appConfig.errorPrefix + appConfig.lengthErrorCode), length + "", null);
                PeriodLogger.getInstance().logError(context, appConfig.errorPrefix + appConfig.lengthErrorCode + " set period length " + length);
                alertDialog.setNegativeButton(
                        context.getString(R.string.re_enter),
                        new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // canReEnter stops repeated taps from opening more than one
                                // replacement dialog.
                                if (canReEnter) {
                                    canReEnter = false;
                                    LogPeriodEditDialog newDialog = new LogPeriodEditDialog(
                                            context, adapter, position, allowDelete);
                                    newDialog.setCanceledOnTouchOutside(false);
                                    newDialog.setFinishListener(finishListener);
                                    newDialog.show();
                                }
                                AnalyticsHelper.getInstance().sendEvent(context, "ErrorCode点击", "" + (appConfig.errorPrefix + appConfig.lengthErrorCode), "Re-enter", null);

                            }
                        });
            }
            alertDialog.create().show();
        }
    }

    /**
     * Replaces the stored period instead of editing it in place. The old record is deleted, and
     * its start is moved to selectedDate with length 0 before it is inserted again. On success the
     * end is written as selectedDate plus periodLength minus one, so a Mar 1 start with 5 days
     * ends Mar 5.
     */
    private void savePeriod() {
        // The old start and end are worked out before the delete, for use in the change log.
        long originStart = currentPeriod.getStartDate();
        long originEnd = AppSettings.dateUtils.addDays(originStart,
                Math.abs(currentPeriod.getPeriodLength(true)));
        AppSettings.dateUtils.deletePeriod(context, AppSettings.db,
                currentPeriod);
        currentPeriod.setStartDate(selectedDate);
        currentPeriod.setPeriodLength(0);
        AppState.getInstance().source = "Log-Edit";
        boolean insertSuccess = AppSettings.dateUtils.insertPeriod(context,
                AppSettings.db, currentPeriod);
        if (insertSuccess) {
            long newEnd = AppSettings.dateUtils.addDays(selectedDate, periodLength - 1);
            AppSettings.dateUtils.updatePeriodEnd(context, AppSettings.db, newEnd);
            PeriodLogger.getInstance().updatePeriod(context, originStart, originEnd, selectedDate, newEnd);
        }
        // The listener is called even when the insert fails.
        if (finishListener != null) {
            finishListener.onConfirm();
        }
    }

    /**
     * Callback run after a save, a delete or a pregnancy-mode turn-off.
     */
    public void setFinishListener(Callbacks.Callback finishListener) {
        this.finishListener = finishListener;
    }

}
