/*
 * Screen for choosing a period start day on a scrolling NumberPicker, where index i stands for
 * minDate plus i days, and days inside logged periods are coloured. onCreate calls initViews,
 * readIntentExtras and then setupDatePicker. That order is needed because setupDatePicker reads
 * maxDate, selectedDate and subTitleId, which readIntentExtras sets. The done action passes the
 * picked day to PeriodStartAdder, or, when the "get_time" extra is set, stores it in
 * AppState.pickedDate and closes. AppSettings periods are reloaded after every done action.
 */
package com.jalravia.period.period;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.PeriodStartAdder;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.theme.ThemeColors;

import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

public class PeriodStartActivity extends BaseSettingActivity {

    private NumberPicker datePicker;
    private String[] displayedDates;
    private int selectedIndex;
    /**
     * maxDate is tomorrow, set in readIntentExtras; minDate is derived in setupDatePicker when it
     * is still 0.
     */
    private long maxDate;
    private long minDate;
    /**
     * 0 means no day was requested; setupDatePicker then substitutes today.
     */
    private long selectedDate = 0;
    /**
     * Maps each day of a logged period to its index within that period; the day after the last
     * index is stored as a negative value.
     */
    private Map<Long, Integer> periodMarks;

    private TextView startDateText;
    private TextView startDateTipText;
    private TextView periodStartTipText;
    private boolean isSelectingTime = false;
    /**
     * String resource id taken from the intent; 0 means the default subtitle is used.
     */
    private int subTitleId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_period_start);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Narrow screens under 480 px, or devices without wide layout support, hide the banner
        // before the views are set up.
        if (metrics.widthPixels < 480 || !AppSettings.supportsWideLayout(this)) {
            bannerHidden = true;
        }

        initViews();
        readIntentExtras();
        // Must run after readIntentExtras, because the date range and the preset selection come
        // from it.
        setupDatePicker();
        com.jalravia.period.log.PeriodLogger.getInstance().enter(this, "Input Start page ");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_done:
                // Saving is only reached through the done menu item.
                saveSelectedDate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setPageName() {
        pageName = "\u7ecf\u671f\u5f00\u59cb\u8f93\u5165\u754c\u9762";
    }

    /**
     * Initialize views.
     */
    public void initViews() {
        datePicker = (NumberPicker) findViewById(R.id.date_pick);
        startDateText = (TextView) findViewById(R.id.start_date);
        startDateText.setTextColor(ThemeColors.getThemeColor(this));
        startDateTipText = (TextView) findViewById(R.id.start_date_tip);
        startDateTipText.setTextColor(ThemeColors.getThemeColor(this));
        periodStartTipText = (TextView) findViewById(R.id.period_start_tip);
    }

    /**
     * Initialize the NumberPicker.
     */
    public void setupDatePicker() {
        setToolbarTitle(getString(R.string.add_period));
        if (subTitleId != 0) {
            // Uses the subtitle resource passed in the intent.
            periodStartTipText.setText(subTitleId);
        } else {
            periodStartTipText.setText(R.string.period_start_date);
        }

        int count = 180;
        // With minDate unset, the range is 180 days ending at maxDate, so minDate = maxDate − 179
        // days and the range runs through tomorrow.
        if (minDate != 0 && minDate <= maxDate) {
            // daysBetween counts the gap, so +1 makes the range include both ends.
            count = AppSettings.cycleCalculator.daysBetween(minDate, maxDate) + 1;
        } else {
            minDate = AppSettings.cycleCalculator.addDays(maxDate, -(count - 1));
        }

        displayedDates = new String[count];
        // Defaults to the last entry, maxDate, when selectedDate is not inside the range.
        selectedIndex = displayedDates.length - 1;
        // Since maxDate is tomorrow, a default of today lands on index count − 2.
        selectedDate = selectedDate == 0 ? AppSettings.cycleCalculator.today() : selectedDate;
        // Built only after minDate and maxDate are final, because buildPeriodMarks filters periods
        // by them.
        periodMarks = buildPeriodMarks();

        Map<Integer, Integer> colorIndices = new HashMap<>();
        for (int i = 0; i < count; i++) {
            long date = AppSettings.cycleCalculator.addDays(minDate, i);
            if (selectedDate == date) {
                selectedIndex = i;
            }
            if (AppSettings.cycleCalculator.today() == date) {
                displayedDates[i] = getString(R.string.today);
                // When today is the first entry there is no earlier slot, so the guard avoids
                // index -1.
                if (i > 0) {
                    displayedDates[i - 1] = getString(R.string.yesterday);
                }
            } else {
                displayedDates[i] = AppSettings.cycleCalculator.formatDate(this, AppSettings.cycleCalculator.addDays(minDate, i), locale);
            }
            if (periodMarks.containsKey(date)) {
                // Colours the entries that fall inside a logged period.
                colorIndices.put(i, -1611406);
            }
        }

        datePicker.setDisplayedValues(displayedDates);
        datePicker.setMinValue(0);
        datePicker.setMaxValue(displayedDates.length - 1);
        // Without wrapping, the wheel cannot jump from the first day to tomorrow.
        datePicker.setWrapSelectorWheel(false);
        datePicker.setColorIndices(colorIndices);
        // Set after the bounds, so the index is accepted within 0..count−1.
        datePicker.setValue(selectedIndex);

        updateDateLabels(AppSettings.cycleCalculator.addDays(minDate, selectedIndex));

        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Maps the new index back to a day with the same minDate + index rule used to
                // build the list.
                updateDateLabels(AppSettings.cycleCalculator.addDays(minDate, newVal));
            }
        });
    }

    /**
     * Read extras from intent.
     */
    public void readIntentExtras() {
        // Ending the range at tomorrow lets the user pick one day ahead.
        maxDate = AppSettings.cycleCalculator.addDays(AppSettings.cycleCalculator.today(), 1);

        Intent intent = getIntent();
        isSelectingTime = intent.getBooleanExtra("get_time", false);
        subTitleId = intent.getIntExtra("sub_title_id", 0);
        if (isSelectingTime) {
            // A preset day is honoured only in selecting mode; otherwise today is used.
            selectedDate = intent.getLongExtra("select_time", 0);
        }
    }

    private void updateDateLabels(long date) {
        if (periodMarks.containsKey(date)) {
            startDateText.setTextColor(ThemeColors.getThemeColor(this));
            startDateTipText.setTextColor(ThemeColors.getThemeColor(this));
            int period = periodMarks.get(date);
            // 0 marks a period start, a negative value the day after the last index, and a
            // positive value j is shown as day j + 1; j=2 shows "day 3".
            if (period == 0) {
                startDateTipText.setText(R.string.previous_period_start);
            } else if (period < 0) {
                startDateTipText.setText(R.string.previous_period_end);
            } else {
                startDateTipText.setText(getString(R.string.previous_period_day, period + 1));
            }
        } else {
            startDateText.setTextColor(getResources().getColor(R.color.black_87));
            startDateTipText.setTextColor(getResources().getColor(R.color.black_87));
            // Positive when the day is before today: 1 shows "yesterday", 3 shows "3 days ago",
            // and tomorrow gives -1, shown as "1 day later".
            int diff = AppSettings.cycleCalculator.daysBetween(date, AppSettings.cycleCalculator.today());
            int days = Math.abs(diff);
            String daysWord = CycleFormatter.formatDays(days, this).toLowerCase();
            String tip;
            if (diff == 0) {
                tip = getResources().getString(R.string.today);
            } else if (diff == 1) {
                tip = getResources().getString(R.string.yesterday);
            } else if (diff > 1) {
                tip = getResources().getString(R.string.days_ago, Math.abs(diff), daysWord);
            } else {
                tip = getResources().getString(R.string.days_later, Math.abs(diff), daysWord);
            }
            startDateTipText.setText(tip);
        }
        startDateText.setText(AppSettings.cycleCalculator.formatDateLong(this, date, locale));
    }

    /**
     * Build a map of period marks.
     */
    private Map<Long, Integer> buildPeriodMarks() {
        Map<Long, Integer> marks = new HashMap<Long, Integer>();
        if (AppSettings.periods != null && AppSettings.periods.size() > 0) {
            for (int i = 0; i < AppSettings.periods.size(); i++) {
                PeriodCompat period = AppSettings.periods.get(i);
                // Returns as soon as a period ends before minDate, so list entries after it are
                // never marked.
                if (AppSettings.cycleCalculator.addDays(period.getStartDate(), Math.abs(period.getPeriodLength(true))) < minDate) {
                    return marks;
                }
                // Periods starting after tomorrow are skipped but do not stop the loop.
                if (period.getStartDate() <= maxDate) {
                    int length = Math.abs(period.getPeriodLength(true));
                    // Loops through length + 1 days: with length 5, the start day to start+4 map
                    // to 0–4 and start+5 maps to -5. With length 0, the single entry is -0, which
                    // equals 0 and reads as a start. A later list entry overwrites overlapping
                    // days.
                    for (int j = 0; j <= length; j++) {
                        if (j == length) {
                            marks.put(AppSettings.cycleCalculator.addDays(period.getStartDate(), j), -j);
                        } else {
                            marks.put(AppSettings.cycleCalculator.addDays(period.getStartDate(), j), j);
                        }
                    }
                }
            }
            return marks;
        }
        return marks;
    }

    private void saveSelectedDate() {
        // Converts the picker index back to a day with the same minDate + index rule.
        long selected = AppSettings.cycleCalculator.addDays(minDate, datePicker.getValue());
        if (!isSelectingTime) {
            PeriodStartAdder adder = new PeriodStartAdder();
            // The screen closes with RESULT_OK only when the adder accepts the day; otherwise it
            // stays open.
            if (adder.addPeriodStart(this, selected)) {
                AnalyticsHelper.getInstance().sendEvent(this, "PeriodStart", "修改开始", "", null);
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // The day is passed back through shared app state instead of the activity result.
            AppState.getInstance().pickedDate = selected;
            finish();
        }
        // Runs in both modes and also when the adder rejects the day.
        AppSettings.reloadPeriods(this, true);
    }
}
