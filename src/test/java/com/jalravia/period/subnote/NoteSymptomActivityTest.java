/*
 * Tests the symptom editor, which the day entry's `card_symp_layout` card starts with request code
 * 5. The first test sets a level on the "Acne" row and checks the stored category and the card
 * icon. The second renames "Acne" to "Spots" and moves it to the category from the popup's
 * `mental_layout`. It then checks on the next visit that "Spots" is listed after "Mind". The `row`
 * helper climbs from a label to the list row that holds it.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class NoteSymptomActivityTest {

    /** The list row that holds the view. */
    private static View row(View view) {
        // The loop stops at the direct child of the `RecyclerView`, and that child is what
        // `getChildAdapterPosition` accepts.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void symptomLevelIsSavedAndShownOnTheCard() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteSymptomActivity editor = EntryCards.openEditor(entry, R.id.card_symp_layout, 5, NoteSymptomActivity.class);
        // Star 3 is searched inside the Acne row only, since every row has its own `star_3`.
        EntryCards.tap(row(EntryCards.withText(editor.getWindow().getDecorView(), "Acne")).findViewById(R.id.star_3));
        EntryCards.screenshot(editor, "symptoms");
        EntryCards.back(entry, editor);

        // The category string is what the Acne row with star 3 stores.
        assertEquals("3:3#", EntryCards.stored(entry).getCategory());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.symp_1).getVisibility());
    }

    @Test
    public void renameAndBodyPartAreKeptForTheNextVisit() {
        EntryActivity entry = EntryCards.openEntry();
        NoteSymptomActivity editor = EntryCards.openEditor(entry, R.id.card_symp_layout, 5, NoteSymptomActivity.class);
        View acne = EntryCards.withText(editor.getWindow().getDecorView(), "Acne");
        // The label itself may not take long clicks, so the walk climbs to the first ancestor that
        // does.
        while (!acne.isLongClickable()) {
            acne = (View) acne.getParent();
        }
        acne.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Spots");
        EntryCards.tap(dialog.findViewById(R.id.category));
        // Tapping `category` opens a popup window, not a dialog, so the popup is fetched from the
        // application shadow.
        EntryCards.tap(shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mental_layout));
        EntryCards.tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        EntryCards.back(entry, editor);

        editor = EntryCards.openEditor(entry, R.id.card_symp_layout, 5, NoteSymptomActivity.class);
        RecyclerView list = editor.findViewById(R.id.symp_recycler_view);
        // Only rows near the scroll position are children of the list, so it scrolls to the end
        // where the moved entry is expected. Idling lets the rows lay out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // `getChildAdapterPosition` gives positions in the adapter, so the comparison holds even
        // though child indexes change with scrolling.
        int mind = list.getChildAdapterPosition(row(EntryCards.withText(list, "Mind")));
        int spots = list.getChildAdapterPosition(row(EntryCards.withText(list, "Spots")));
        assertTrue(spots > mind);
    }
}
