/*
 * Tests the temperature editor behind `card_temp_layout`, which the entry starts with request code
 * 8. The first test switches the editor to Fahrenheit, enters 99.5 and leaves with back. It then
 * checks that the note stores the value in Celsius and the card shows Fahrenheit. The second
 * enters a value outside the allowed range and checks that pressing done is refused with a dialog.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.jalravia.period.EntryActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class NoteTempActivityTest {

    @Test
    public void fahrenheitIsStoredInCelsiusAndShownOnTheCard() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteTempActivity editor = EntryCards.openEditor(entry, R.id.card_temp_layout, 8, NoteTempActivity.class);
        EntryCards.tap(editor.findViewById(R.id.temp_unit_F_layout));
        // Switching units converts the default, shown here with one decimal.
        assertEquals("98.6°F", EntryCards.text(editor, R.id.temp));
        ((EditText) editor.findViewById(R.id.temp)).setText("99.5");
        EntryCards.screenshot(editor, "temperature");
        EntryCards.back(entry, editor);

        // 99.5 °F becomes (99.5 − 32) × 5 / 9 = 37.5 °C in the stored amount.
        assertEquals(37.5, EntryCards.stored(entry).getAmount(), 0.0001);
        assertEquals("99.5°F", EntryCards.text(entry, R.id.temp_tip));
    }

    @Test
    public void aTemperatureOutOfRangeIsRefused() {
        EntryActivity entry = EntryCards.openEntry();
        NoteTempActivity editor = EntryCards.openEditor(entry, R.id.card_temp_layout, 8, NoteTempActivity.class);
        ((EditText) editor.findViewById(R.id.temp)).setText("55");
        EntryCards.tap(editor.findViewById(R.id.done));
        // The editor stays open, so nothing goes back to the entry.
        assertFalse(editor.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the range the check allows
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("between 30 and 50 °C"));
        // The stored amount stays 0, so the refused value was not written.
        assertEquals(0, EntryCards.stored(entry).getAmount(), 0);
    }
}
