/*
 * Types text into the note editor that the day entry's note card starts with request code 3. It
 * leaves the editor with back and checks that the text reaches both the stored note and the card.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.jalravia.period.EntryActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class NoteAddNoteActivityTest {

    @Test
    public void noteTextIsSavedAndShownOnTheCard() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteAddNoteActivity editor = EntryCards.openEditor(entry, R.id.card_note, 3, NoteAddNoteActivity.class);
        ((EditText) editor.findViewById(R.id.note)).setText("Long walk, felt fine");
        EntryCards.screenshot(editor, "note-text");
        EntryCards.back(entry, editor);

        // The note text is stored as the note's title, not in a separate body field.
        assertEquals("Long walk, felt fine", EntryCards.stored(entry).getTitle());
        assertEquals("Long walk, felt fine", EntryCards.text(entry, R.id.card_note));
    }
}
