/*
 * Shows a scrolling list of days in an alert dialog, one entry per day from baseDate up to the day
 * after today, and reports the chosen day in milliseconds through DaySelectListener. show()
 * rebuilds the list and the dialog through buildDialog on every call and is guarded by the hosting
 * BaseActivity's dialogShowing flag, which the negative button, cancel and dismiss listeners clear
 * again. A label under the picker describes the picked day relative to today.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings.DateUtils;

import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class PeriodDayPickerDialog extends AppAlertDialog {

    private NumberPicker dayPicker;
    private String[] dayLabels;
    private DaySelectListener listener; // callback to set date
    private String title;
    private String positiveText, negativeText;
    private Context context;
    private Locale locale;
    private AppAlertDialogBuilder builder;
    /**
     * First day of the list, so picker index i stands for baseDate plus i days; buildDialog may
     * replace it.
     */
    private long baseDate;
    /**
     * Day to preselect; 0 means today.
     */
    private long selectedDate = 0;
    private int selectedIndex = 0;
    private TextView daysLabel;
    /**
     * Holds the day after DateUtils.today(), the last day the list offers.
     */
    private long todayMillis;

    public PeriodDayPickerDialog(Context context, long baseDate) {
        super(context);
        this.context = context;
        setBaseDate(baseDate);
        locale = this.context.getResources().getConfiguration().locale;

        todayMillis = DateUtils.addDays(DateUtils.today(), 1);
    }

    public void setListener(DaySelectListener listener) {
        this.listener = listener;
    }

    public void setBaseDate(long baseDate) {
        this.baseDate = baseDate;
    }

    public void setLabels(String title, String positiveText, String negativeText) {
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void buildDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.npc_dialog_day_picker, null);
        dayPicker = (NumberPicker) view.findViewById(R.id.date_pick);
        daysLabel = (TextView) view.findViewById(R.id.days);

        int maxDay = 180;
        // With no base date, or one after todayMillis, the list is the 180 days ending at
        // todayMillis; otherwise it runs from baseDate to todayMillis inclusive, e.g. a base five
        // days before today gives daysBetween of 6 and 7 entries.
        if (baseDate == 0 || baseDate > todayMillis) {
            baseDate = DateUtils.addDays(todayMillis, 1 - maxDay);
        } else {
            maxDay = DateUtils.daysBetween(baseDate, todayMillis) + 1;
        }

        dayLabels = new String[maxDay];
        // Defaults to the last entry unless the loop finds selectedDate, which needs exact
        // millisecond equality with the addDays results.
        selectedIndex = dayLabels.length - 1;
        selectedDate = selectedDate == 0 ? DateUtils.today() : selectedDate;

        for (int i = 0; i < dayLabels.length; i++) {
            long date = DateUtils.addDays(baseDate, i);

            if (selectedDate == date) {
                selectedIndex = i;
            }

            // Today's entry reads "today", and the entry before it is relabelled "yesterday",
            // overwriting the date written on the previous pass.
            if (DateUtils.today() == date) {
                dayLabels[i] = context.getString(R.string.today);
                if (i > 0) {
                    dayLabels[i - 1] = context.getString(R.string.yesterday);
                }
            } else {
                dayLabels[i] = DateUtils.formatDate(context, DateUtils.addDays(baseDate, i), locale);
            }
        }

        dayPicker.setDisplayedValues(dayLabels);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayLabels.length - 1);
        // No wrapping, so the first and last days are hard ends.
        dayPicker.setWrapSelectorWheel(false);
        dayPicker.setValue(selectedIndex);
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayLabel(DateUtils.addDays(baseDate, newVal));
            }
        });

        // title is dereferenced here, so setLabels must be called before show.
        if (title.equals(context.getString(R.string.period_start_date))) {
            daysLabel.setVisibility(View.VISIBLE);
        }

        updateDayLabel(DateUtils.addDays(baseDate, selectedIndex));

        builder = new AppAlertDialogBuilder(context);
        builder.setView(view);

        builder.setTitle(title);
        // Confirming reports baseDate plus the picker's index, and only when a listener is set.
        builder.setPositiveButton(positiveText.toUpperCase(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper.getInstance().sendEvent(context, "PCDayPickerDialog", "set", "", null);

                if (listener != null) {
                    listener.onDaySelected(DateUtils.addDays(baseDate, dayPicker.getValue()));
                }
            }
        });
        // The negative button, cancel and dismiss all clear the flag, so the next show() can open.
        builder.setNegativeButton(negativeText.toUpperCase(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                AnalyticsHelper.getInstance().sendEvent(context, "PCDayPickerDialog", "cancle", "", null);

                ((BaseActivity) context).dialogShowing = false;
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((BaseActivity) context).dialogShowing = false;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ((BaseActivity) context).dialogShowing = false;
            }
        });

        builder.create();

    }

    /**
     * daysBetween(date, today) is 0 for today, 1 for yesterday, higher for older days and negative
     * for later ones; e.g. tomorrow, the last entry, gives -1 and the days_later text with 1.
     */
    private void updateDayLabel(long date) {
        int days = DateUtils.daysBetween(date, DateUtils.today());
        String dates = CycleFormatter.format(Math.abs(days), context).toLowerCase();
        String daysAgo = context.getResources().getString(R.string.days_ago, Math.abs(days), dates);
        String daysLater = context.getResources().getString(R.string.days_later, Math.abs(days), dates);

        if (days == 0) {
            daysAgo = context.getResources().getString(R.string.today) + ", ";
        } else if (days == 1) {
            daysAgo = context.getResources().getString(R.string.yesterday) + ", ";
        } else if (days > 1) {
            daysAgo += ", ";
        } else {
            daysAgo = daysLater + ", ";
        }
        daysLabel.setText(daysAgo + DateUtils.formatWithWeekday(context, date, locale));
    }

    @Override
    public void show() {

        try {
            // buildDialog runs on every call in either branch, and builder.show() creates and
            // shows a new dialog each time; on failure the flag is reset and the error reported as
            // 0.
            if (!((BaseActivity) context).dialogShowing) {
                ((BaseActivity) context).dialogShowing = true;
                if (builder != null) {
                    buildDialog();
                    builder.show();
                } else {
                    buildDialog();
                    builder.show();
                }

                AnalyticsHelper.getInstance().sendEvent(context, "PCDayPickerDialog", "show", "", null);
            }
        } catch (Exception e) {
            ((BaseActivity) context).dialogShowing = false;
            AnalyticsHelper.getInstance().reportError(context, "PCDayPickerDialog", 0, e, "");
            e.printStackTrace();
        }

    }

    /**
     * callbacks when an item is selected
     */
    public static interface DaySelectListener {
        void onDaySelected(long date);
    }
} // class PeriodDayPickerDialog
