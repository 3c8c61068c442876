package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model.Cell;
import com.jalravia.period.subnote.NoteTempActivity;
import com.jalravia.period.subnote.NoteWeightActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportActivityTest {

    private static ReportActivity open(int tab) {
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, ReportActivity.class).putExtra("tab", tab);
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Picks a day in the shown PeriodDatePickerDialog and presses its positive button. */
    static void pickDate(int year, int month, int day) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_pick)).updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsFollowTheSavedOrderAndTheButtonAddsANoteForAPickedDay() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.saveRecentNoteTypes(c, "5,3,");
        AppSettings.setHasOvulation(c, true);
        ReportActivity a = open(0);
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(((TextView) strip.getChildAt(i)).getText()).append('|');
        }
        assertEquals("TIMELINE|PERIOD|SYMPTOMS|WEIGHT|FERTILE WINDOW|", titles.toString());
        AppStart.screenshot(a, new File("target/t10-report-timeline.png"));

        a.findViewById(R.id.report_add_layout).performClick();
        pickDate(2026, 2, 14);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EntryActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3, next.requestCode);
        assertEquals(CycleCalculator.toMillis(2026, 2, 14), next.intent.getLongExtra("date", 0));
        // the editor opens on that day
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, next.intent).setup().get();
        assertTrue(!entry.isFinishing());
    }

    @Test
    public void reportMenuAddsWeightAndTemperatureForToday() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.saveRecentNoteTypes(c, "2,3,4,5,");
        ReportActivity a = open(4);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        ShadowActivity.IntentForResult temp = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NoteTempActivity.class.getName(), temp.intent.getComponent().getClassName());
        assertEquals(2, temp.requestCode);
        Cell cell = (Cell) temp.intent.getSerializableExtra("cell");
        assertEquals(CycleCalculator.startOfDay(System.currentTimeMillis()), cell.getNote().getDate());
        Robolectric.buildActivity(NoteTempActivity.class, temp.intent).setup();

        a = open(3);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        Intent weight = shadowOf(a).getNextStartedActivity();
        assertEquals(NoteWeightActivity.class.getName(), weight.getComponent().getClassName());
        assertEquals(1, weight.getIntExtra("from", 0));
        assertTrue(a.isFinishing());
        Robolectric.buildActivity(NoteWeightActivity.class, weight).setup();
    }
}
