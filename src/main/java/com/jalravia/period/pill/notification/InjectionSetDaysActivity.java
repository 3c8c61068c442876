/*
 * Binds an injection's settings to a PillInjection wrapped around the shared pill. Only the first
 * days row is used, showing the interval as a count with its unit, and one picker sets both
 * together. The picker writes straight into the model, so applySettings has nothing to copy, and
 * save stores the model returned here.
 */
package com.jalravia.period.pill.notification;

import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.NumberPickerDialog;
import com.jalravia.period.pill.PillCompat;
import com.jalravia.period.pill.PillInjection;

import java.util.ArrayList;

/**
 * Injection settings (pill type 9): the interval, a number of weeks (unit 0) or months (unit 1),
 * and the day of the last injection, from which the next ones are counted.
 */
public class InjectionSetDaysActivity extends ContraceptiveSetDaysActivity {
    private PillInjection injection;

    @Override
    protected PillCompat initSettings() {
        // The model wraps the shared pill, so the base class's start date and time edits reach it
        // too.
        injection = new PillInjection(this, pill);
        days1Key.setText(R.string.set_days_injection_every);
        startDateKey.setText(R.string.set_days_injection_start);
        days2Layout.setVisibility(View.GONE);
        showInterval();
        days1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count runs from 1 to 99; the left value is ignored, value is the count and
                // rightValue the index of the picked unit.
                NumberPickerDialog dialog = new NumberPickerDialog(InjectionSetDaysActivity.this, 1, injection.getWeek(), 99, new NumberPickerDialog.OnNumbersSetListener() {
                    @Override
                    public void onNumbersSet(int leftValue, int value, int rightValue) {
                        injection.setWeek(value);
                        injection.setUnit(rightValue);
                        showInterval();
                    }
                });
                ArrayList<Integer[]> units = new ArrayList<>();
                units.add(new Integer[]{R.string.set_days_unit_week, R.string.set_days_unit_weeks});
                units.add(new Integer[]{R.string.set_days_unit_month, R.string.set_days_unit_months});
                dialog.setMode(3);
                // The unit list is weeks then months, so unit 0 selects weeks and any other unit
                // selects months.
                dialog.setRightOptions(units, injection.getUnit() == 0 ? 0 : 1);
                dialog.setTitle(getString(R.string.set_days_injection_every));
                dialog.show();
            }
        });
        return injection;
    }

    private void showInterval() {
        int n = injection.getWeek();
        // The plural is used only above 1, e.g. 1 week, 2 weeks, 3 months.
        int unit = injection.getUnit() == 0
                ? (n > 1 ? R.string.set_days_unit_weeks : R.string.set_days_unit_week)
                : (n > 1 ? R.string.set_days_unit_months : R.string.set_days_unit_month);
        days1Text.setText(n + " " + getString(unit));
    }

    @Override
    protected void applySettings() {
    }

    @Override
    protected void increaseCount() {
        // Raises the stored injection count by one for the next default name.
        AppSettings.setInjectionCount(this, AppSettings.getInjectionCount(this) + 1);
    }

    @Override
    protected String defaultText() {
        // The default text embeds the current name, which lets the name watcher keep it in step.
        return getString(R.string.set_days_injection_default, pill.getName());
    }
}
