/*
 * Opens ReportActivity on the page named by its tab extra and checks two ways of adding data from
 * it. The add layout asks for a day and starts EntryActivity for result on that day. The menu add
 * on the weight and temperature pages opens their note screens. Settings written by a test change
 * what the next open builds, so each test stores the note-type order or page switches before
 * calling open.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.adapter.ReportPeriodAdapterTest;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model.Cell;
import com.jalravia.period.subnote.NoteTempActivity;
import com.jalravia.period.subnote.NoteWeightActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /** Static caches outlive a test; load them as the start screen does. */
    @Before
    public void loadSettings() {
        AppSettings.initSettings(RuntimeEnvironment.getApplication());
    }

    private static ReportActivity open(int tab) {
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, ReportActivity.class).putExtra("tab", tab);
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // Lets work the activity posted during setup run before the caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void tabsFollowTheSavedOrderAndTheButtonAddsANoteForAPickedDay() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The saved list and the ovulation switch fix which pages exist and in what order; the
        // asserted title string is what they produce.
        AppSettings.saveRecentNoteTypes(c, "5,3,4,2,");
        AppSettings.setHasOvulation(c, true);
        ReportActivity a = open(0);
        // The titles sit in the first child of the tab view, each a TextView; joining them with |
        // checks both count and order in one assertion.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(((TextView) strip.getChildAt(i)).getText()).append('|');
        }
        assertEquals("TIMELINE|PERIOD|SYMPTOMS|WEIGHT|TEMPERATURE|INTERCOURSE|FERTILE WINDOW|", titles.toString());

        a.findViewById(R.id.report_add_layout).performClick();
        // The shared helper fills the shown date dialog and presses its positive button, which
        // starts the editor.
        ReportPeriodAdapterTest.pickDate(CycleCalculator.toMillis(2026, 2, 14));
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EntryActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3, next.requestCode);
        assertEquals(CycleCalculator.toMillis(2026, 2, 14), next.intent.getLongExtra("date", 0));
        // the editor opens on that day
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, next.intent).setup().get();
        // Building the editor from that very intent checks that it accepts the date and stays
        // open.
        assertTrue(!entry.isFinishing());
    }

    @Test
    public void reportMenuAddsWeightAndTemperatureForToday() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // without the intercourse page the weight and temperature pages move up to 2 and 3
        AppSettings.setShowIntercourse(c, false);
        ReportActivity a = open(3);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        ShadowActivity.IntentForResult temp = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NoteTempActivity.class.getName(), temp.intent.getComponent().getClassName());
        assertEquals(2, temp.requestCode);
        Cell cell = (Cell) temp.intent.getSerializableExtra("cell");
        // The new note's date is the start of today, not the current instant.
        assertEquals(CycleCalculator.startOfDay(System.currentTimeMillis()), cell.getNote().getDate());
        // Building each target from the captured intent shows it can start with those extras.
        Robolectric.buildActivity(NoteTempActivity.class, temp.intent).setup();

        a = open(2);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        // Weight is started as a plain activity, not for result, and the report finishes behind
        // it, unlike with the temperature screen.
        Intent weight = shadowOf(a).getNextStartedActivity();
        assertEquals(NoteWeightActivity.class.getName(), weight.getComponent().getClassName());
        assertEquals(1, weight.getIntExtra("from", 0));
        assertTrue(a.isFinishing());
        Robolectric.buildActivity(NoteWeightActivity.class, weight).setup();
    }
}
