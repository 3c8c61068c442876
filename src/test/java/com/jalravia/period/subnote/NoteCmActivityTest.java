/*
 * Exercises the mucus and cervix editor behind the day entry's `card_cm_layout` card, which the
 * entry starts with request code 10. Both tests pick `cm5_star_2` and `cm1_level_3`, and the
 * second test then taps the level again. Each test then checks the stored note and the summary
 * line the card shows after back.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;

import com.jalravia.period.EntryActivity;
import com.jalravia.period.model_compat.NoteCompat;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class NoteCmActivityTest {

    @Test
    public void mucusAndCervixAreSavedAndShownOnTheCard() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteCmActivity editor = EntryCards.openEditor(entry, R.id.card_cm_layout, 10, NoteCmActivity.class);
        EntryCards.tap(editor.findViewById(R.id.cm5_star_2));
        EntryCards.tap(editor.findViewById(R.id.cm1_level_3));
        EntryCards.screenshot(editor, "cervix");
        EntryCards.back(entry, editor);

        NoteCompat note = EntryCards.stored(entry);
        // The star pick lands in the note's category string, while the level is kept separately as
        // the cervical position.
        assertEquals("55:2#", note.getCategory());
        assertEquals(3, note.getCervicalPosition());
        // The card's summary line shows the level picked last.
        assertEquals("Position - High", EntryCards.text(entry, R.id.cm_tip_key));
    }

    @Test
    public void clearingTheLastChoiceShowsTheOneBefore() {
        EntryActivity entry = EntryCards.openEntry();
        NoteCmActivity editor = EntryCards.openEditor(entry, R.id.card_cm_layout, 10, NoteCmActivity.class);
        EntryCards.tap(editor.findViewById(R.id.cm5_star_2));
        EntryCards.tap(editor.findViewById(R.id.cm1_level_3));
        // A second tap on the already chosen level clears it, as the stored position of 0 below
        // shows.
        EntryCards.tap(editor.findViewById(R.id.cm1_level_3));
        EntryCards.back(entry, editor);

        assertEquals(0, EntryCards.stored(entry).getCervicalPosition());
        // With the level cleared, the summary falls back to the star choice made before it.
        assertEquals("Egg white++", EntryCards.text(entry, R.id.cm_tip_key));
    }
}
