/*
 * Binds a patch's break days to a PillPatch wrapped around the shared pill, hiding the second days
 * row and showing the hint row. The picker writes the break straight into the model, so
 * applySettings is empty and save stores the returned model.
 */
package com.jalravia.period.pill.notification;

import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.NumberPickerDialog;
import com.jalravia.period.pill.PillCompat;
import com.jalravia.period.pill.PillPatch;

/**
 * Patch settings (pill type 7): the day the first patch was applied and the patch-free days. A
 * new patch goes on every 7 days for 3 weeks from that day, then the break follows.
 */
public class PatchSetDaysActivity extends ContraceptiveSetDaysActivity {
    private PillPatch patch;

    @Override
    protected PillCompat initSettings() {
        // Wraps the shared pill, so start date and reminder time edits reach this model.
        patch = new PillPatch(this, pill);
        days1Key.setText(R.string.set_days_patch_break);
        startDateKey.setText(R.string.set_days_patch_start);
        days2Layout.setVisibility(View.GONE);
        // Of the three subclasses, only the patch shows the hint row.
        hintText.setVisibility(View.VISIBLE);
        showDays(days1Text, patch.getBreakDays());
        days1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minimum is 0, so a schedule with no patch-free days can be set.
                pickDays(0, patch.getBreakDays(), R.string.set_days_patch_break, new NumberPickerDialog.OnNumbersSetListener() {
                    @Override
                    public void onNumbersSet(int leftValue, int value, int rightValue) {
                        patch.setBreakDays(value);
                        showDays(days1Text, value);
                    }
                });
            }
        });
        return patch;
    }

    @Override
    protected void applySettings() {
    }

    @Override
    protected void increaseCount() {
        // Raises the stored patch count by one for the next default name.
        AppSettings.setPatchCount(this, AppSettings.getPatchCount(this) + 1);
    }

    @Override
    protected String defaultText() {
        // Built from the current name, so the watcher can update an unedited reminder text.
        return getString(R.string.set_days_patch_default, pill.getName());
    }
}
