/*
 * Tests the ovulation and pregnancy test editor behind `card_test_layout`, which the entry starts
 * with request code 9. A positive ovulation result is stored and shown on the card. A positive
 * pregnancy result asks for confirmation. Confirming turns on pregnancy mode and changes the first
 * period at once, before the editor is left.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.jalravia.period.EntryActivity;
import com.jalravia.period.database.AppSettings;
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
public class NoteTestActivityTest {

    @Test
    public void ovulationTestIsSavedAndShownOnTheCard() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteTestActivity editor = EntryCards.openEditor(entry, R.id.card_test_layout, 9, NoteTestActivity.class);
        EntryCards.tap(editor.findViewById(R.id.test_o_result_1));
        EntryCards.screenshot(editor, "tests");
        EntryCards.back(entry, editor);

        assertEquals(1, EntryCards.stored(entry).getOvulationTest());
        // The card's summary line shows the positive ovulation result.
        assertEquals("Ovulation +", EntryCards.text(entry, R.id.test_tip_key));
    }

    @Test
    public void positivePregnancyTestTurnsOnPregnancyMode() {
        EntryActivity entry = EntryCards.openEntry();
        NoteTestActivity editor = EntryCards.openEditor(entry, R.id.card_test_layout, 9, NoteTestActivity.class);
        EntryCards.tap(editor.findViewById(R.id.test_p_result_1));
        // Choosing the positive pregnancy result opens a confirmation dialog, and only its
        // positive button turns the mode on.
        EntryCards.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        // These checks run before back, so the mode and the period change happen when the dialog
        // is confirmed, not when the note is saved.
        assertTrue(AppSettings.isPregnancyMode(editor));
        // The first period in the static list now spans 280 days.
        assertEquals(280, AppSettings.periods.get(0).getPeriodLength());
        // no bleeding: only its start is marked
        assertEquals(0, AppSettings.periods.get(0).getPeriodLength(true));
        EntryCards.back(entry, editor);
        // The test result itself is stored only once the editor returns to the entry.
        assertEquals(1, EntryCards.stored(entry).getPregnancyTest());
    }
}
