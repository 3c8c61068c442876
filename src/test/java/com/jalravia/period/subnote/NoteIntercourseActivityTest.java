/*
 * Fills in the intercourse editor opened from the `card_sex_layout` card with request code 11. The
 * test taps the condom and orgasm rows and the times plus button, then saves with back. It then
 * checks the stored note fields and the switch icon on the entry.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.jalravia.period.AppStart;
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
public class NoteIntercourseActivityTest {

    @Test
    public void condomOrgasmAndTimesAreSavedAndTheSwitchShowsOn() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteIntercourseActivity editor = EntryCards.openEditor(entry, R.id.card_sex_layout, 11, NoteIntercourseActivity.class);
        // The page loads its cycle and history figures in the background first.
        AppStart.settle(editor);
        EntryCards.tap(editor.findViewById(R.id.with_condom_layout));
        EntryCards.tap(editor.findViewById(R.id.org_layout));
        // One tap on plus gives a count of 2, so the count starts at 1.
        EntryCards.tap(editor.findViewById(R.id.muti_sex_plus));
        assertEquals("2", EntryCards.text(editor, R.id.muti_sex_count));
        // Settling again lets the page's background loads finish before the screenshot is taken.
        AppStart.settle(editor);
        EntryCards.screenshot(editor, "intercourse");
        EntryCards.back(entry, editor);

        NoteCompat note = EntryCards.stored(entry);
        // The condom choice is read back through `isReminded`, and `getRemark` holds "#".
        assertTrue(note.isReminded());
        assertEquals("#", note.getRemark());
        assertEquals(2, note.getOrgasmCount());
        assertEquals(2, note.getSexTimes());
        ImageView sexSwitch = entry.findViewById(R.id.sex_btn);
        // The switch is checked through the resource id that the drawable was created from, since
        // the `ImageView` exposes no on or off state.
        assertEquals(R.drawable.icon_switch_on, shadowOf(sexSwitch.getDrawable()).getCreatedFromResId());
    }
}
