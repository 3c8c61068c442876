/*
 * Binds a ring's days in and days out to a PillVRing wrapped around the shared pill and adds a
 * second reminder text for removal. The two day pickers write straight into the model;
 * applySettings copies only the remove text, since that field is read just at save.
 */
package com.jalravia.period.pill.notification;

import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.NumberPickerDialog;
import com.jalravia.period.pill.PillCompat;
import com.jalravia.period.pill.PillVRing;

/**
 * Vaginal ring settings (pill type 5): days the ring stays in and out, the day it was inserted,
 * and the insert and remove reminder texts.
 */
public class VRingSetDaysActivity extends ContraceptiveSetDaysActivity {
    private PillVRing ring;

    @Override
    protected PillCompat initSettings() {
        // Wraps the shared pill, so the base class's edits reach this model.
        ring = new PillVRing(this, pill);
        days1Key.setText(R.string.set_days_ring_in);
        days2Key.setText(R.string.set_days_ring_out);
        startDateKey.setText(R.string.set_days_ring_start);
        showDays(days1Text, ring.getContinueDays());
        showDays(days2Text, ring.getBreakDays());
        days1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both day counts start at 1, so neither phase can be zero days.
                pickDays(1, ring.getContinueDays(), R.string.set_days_ring_in, new NumberPickerDialog.OnNumbersSetListener() {
                    @Override
                    public void onNumbersSet(int leftValue, int value, int rightValue) {
                        ring.setContinueDays(value);
                        showDays(days1Text, value);
                    }
                });
            }
        });
        days2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDays(1, ring.getBreakDays(), R.string.set_days_ring_out, new NumberPickerDialog.OnNumbersSetListener() {
                    @Override
                    public void onNumbersSet(int leftValue, int value, int rightValue) {
                        ring.setBreakDays(value);
                        showDays(days2Text, value);
                    }
                });
            }
        });
        // Shown only for the ring. An empty stored tip shows the default with the name as it is
        // now; the name watcher does not update this field later.
        removeText.setVisibility(View.VISIBLE);
        removeText.setText(ring.getRemoveTip().equals("")
                ? getString(R.string.set_days_ring_remove_default, pill.getName()) : ring.getRemoveTip());
        return ring;
    }

    @Override
    protected void applySettings() {
        // Stored trimmed; if left empty, the default is shown again on the next open.
        ring.setRemoveTip(removeText.getText().toString().trim());
    }

    @Override
    protected void increaseCount() {
        // Raises the stored ring count by one for the next default name.
        AppSettings.setVRingCount(this, AppSettings.getVRingCount(this) + 1);
    }

    @Override
    protected String defaultText() {
        // The insert text embeds the current name, so it follows renames while left unedited.
        return getString(R.string.set_days_ring_insert_default, pill.getName());
    }
}
