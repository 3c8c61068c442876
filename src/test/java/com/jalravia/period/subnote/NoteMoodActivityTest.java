/*
 * Picks a mood and renames another in the mood editor, opened from `card_mood_layout` with request
 * code 6. After back it checks the stored remark and the mood icon on the card. The editor is
 * opened a second time from the same entry, so the recent list and the renamed label must come
 * from what the first visit stored. Renaming the mood back to "Happy" must show that name again.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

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
public class NoteMoodActivityTest {

    @Test
    public void pickedMoodIsSavedShownAndRecentRenameKept() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteMoodActivity editor = EntryCards.openEditor(entry, R.id.card_mood_layout, 6, NoteMoodActivity.class);
        EntryCards.tap(EntryCards.withText(editor.getWindow().getDecorView(), "Calm"));
        ((View) EntryCards.withText(editor.getWindow().getDecorView(), "Happy").getParent()).performLongClick();
        // The latest dialog is the rename dialog just opened, and its `name` field takes the new
        // label.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Joyful");
        EntryCards.tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        EntryCards.back(entry, editor);

        // The remark "2," is what picking "Calm" stores, and the card then shows the first mood
        // slot.
        assertEquals("2,", EntryCards.stored(entry).getRemark());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.mood_1).getVisibility());

        editor = EntryCards.openEditor(entry, R.id.card_mood_layout, 6, NoteMoodActivity.class);
        EntryCards.screenshot(editor, "moods");
        // Calm is searched only inside the recent list, so it must have been recorded as a recent
        // pick, not just shown in the full grid.
        assertNotNull(EntryCards.withText(editor.findViewById(R.id.recent_list_layout), "Calm"));
        assertNotNull(EntryCards.withText(editor.getWindow().getDecorView(), "Joyful"));

        // renamed back to its own name
        ((View) EntryCards.withText(editor.getWindow().getDecorView(), "Joyful").getParent()).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Happy");
        EntryCards.tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        // The label is read from the open editor, so the rename shows at once, before any back.
        assertNotNull(EntryCards.withText(editor.getWindow().getDecorView(), "Happy"));
    }
}
