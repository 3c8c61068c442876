/*
 * Tests of the symptom and mood list screens reached from the settings hub. One hides and renames
 * symptoms, then checks the symptom editor opened from the entry screen shows only the new name.
 * The other does the same on moods and checks the stored setting strings, so mood ids never change
 * the symptom keys. The tall screen qualifier keeps every list row laid out, since rows are
 * reached through getChildAt.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.setting.CalendarSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.jalravia.period.AppStart;
import com.jalravia.period.EntryActivity;
import com.jalravia.period.adapter.ReportPeriodAdapterTest;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.subnote.NoteSymptomActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Symptom and mood lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class SypmSettingActivityTest {

    private final Context c = RuntimeEnvironment.getApplication();

    /** Unticks the row, then renames it (a second name replaces the first). */
    private static void hideAndRename(Activity screen, int hide, int rename, String... names) {
        // Row indexes are child indexes, which hold only while every needed row is laid out; the
        // tall screen configuration ensures that.
        ListView list = screen.findViewById(R.id.symp_list);
        list.getChildAt(hide).findViewById(R.id.is_selected_layout).performClick();
        for (String name : names) {
            // Each name opens its own rename dialog on the same row, so a later name replaces the
            // earlier one.
            list.getChildAt(rename).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.name)).setText(name);
            ReportPeriodAdapterTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the row through the shared helper, asserts the started class and builds that screen
     * from the intent so its extras reach it.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        tap(from.getWindow().getDecorView(), row);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void aHiddenSymptomLeavesTheEditorAndARenamedOneShowsItsNewName() throws Exception {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 6 of the hub opens the symptom and mood menu; row 0 of that menu opens the symptom
        // list.
        SymptomAndMoodActivity menu = open(hub, 6, SymptomAndMoodActivity.class);
        SypmSettingActivity screen = open(menu, 0, SypmSettingActivity.class);
        hideAndRename(screen, 0, 2, "Spots"); // Headache, Acne
        // Drawables jump to their end state so the screenshot shows the ticks as they now are.
        screen.getWindow().getDecorView().jumpDrawablesToCurrentState();
        AppStart.screenshot(screen, new File("target/t17-symptoms.png"));

        // The entry screen, started with from 1, opens the symptom editor through its symptom
        // card.
        NoteSymptomActivity editor = UnitActivityTest.openCard(Robolectric.buildActivity(EntryActivity.class,
                new Intent(c, EntryActivity.class).putExtra("from", 1)).setup().get(), R.id.card_symp_layout, NoteSymptomActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The hidden Headache and the old name Acne are gone; only the new name Spots shows.
        assertNull(ReportPeriodAdapterTest.withText(editor.getWindow().getDecorView(), "Headache"));
        assertNotNull(ReportPeriodAdapterTest.withText(editor.getWindow().getDecorView(), "Spots"));
        assertNull(ReportPeriodAdapterTest.withText(editor.getWindow().getDecorView(), "Acne"));
    }

    @Test
    public void moodsAreHiddenAndRenamedApartFromTheSymptomsWithTheSameIds() throws Exception {
        SymptomAndMoodActivity menu = Robolectric.buildActivity(SymptomAndMoodActivity.class).setup().get();
        MoodSettingActivity screen = open(menu, 1, MoodSettingActivity.class);
        hideAndRename(screen, 0, 1, "Serene", "Peaceful"); // moods 1 and 2
        // Only mood 1 is excluded, and the rename list keeps just the last name, Peaceful, for
        // mood 2.
        assertEquals(",1,", AppSettings.getExcludedIds(c));
        assertEquals("{\"mood_rename_list\":[{\"2\":\"Peaceful\"}]}", AppSettings.getPinnedIds(c));
        // The symptom keys hold these values after the mood edits, so moods with the same ids
        // leave the symptoms untouched.
        assertEquals(",", AppSettings.getHiddenSymptoms(c));
        assertEquals("", AppSettings.getSymptomRenames(c));
    }
}
