/*
 * Tests PeriodEditActivity, both opened from CalendarActivity's menu and started directly, against
 * periods written through CycleCalculator into AppSettings.db. Each test reloads AppSettings
 * periods, builds its data relative to today, then checks the date labels, and after menu_done or
 * delete checks AppSettings.periods. Two tests drive the start-date strip, a RecyclerView,
 * scrolling by whole first-child widths. They then advance the main looper 2 s so the smooth
 * scroll settles before the label is read.
 */
package com.jalravia.period.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.CalendarActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Editing a period's end from the calendar, and deleting the latest period. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeriodEditActivityTest {

    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Read once when the test instance is built; every date in the tests is an offset from it.
     */
    private final long today = CycleCalculator.today();

    /**
     * Returns a view's text; throws ClassCastException if the id belongs to a view that is not a
     * TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theCalendarsSelectedDayBecomesThePeriodsEndAndDeleteRemovesIt() throws Exception {
        // Reloads so that AppSettings.periods matches the database before the inserts below.
        AppSettings.reloadPeriods(c);
        long start = CycleCalculator.addDays(today, -10);
        CycleCalculator.insertDate(c, AppSettings.db, start);
        // The stored period runs from start to start + 5; the calendar is opened at start + 3, the
        // day that should become the new end.
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.addDays(start, 5));
        long end = CycleCalculator.addDays(start, 3);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(c, CalendarActivity.class).putExtra("from", 1).putExtra("current_time", end)).setup().get();
        // Menu item id 3 must start PeriodEditActivity for a result, carrying the selected day in
        // its intent.
        shadowOf(calendar).clickMenuItem(3);
        Intent intent = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(PeriodEditActivity.class.getName(), intent.getComponent().getClassName());

        PeriodEditActivity a = Robolectric.buildActivity(PeriodEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CycleCalculator.formatDate(a, start, a.locale), text(a, R.id.start_date));
        assertEquals(CycleCalculator.formatDate(a, end, a.locale), text(a, R.id.end_date));
        // The label counts both end days: start to start + 3 is shown as "4 days", while
        // getPeriodLength(true) below gives 3 for the same range.
        assertEquals("4 days", text(a, R.id.menses_date));
        AppStart.screenshot(a, new File("target/t8-period-edit.png"));
        shadowOf(a).clickMenuItem(R.id.menu_done);
        assertTrue(a.isFinishing());
        assertEquals(start, AppSettings.periods.get(0).getStartDate());
        assertEquals(3, AppSettings.periods.get(0).getPeriodLength(true));

        // the latest period, as the home's card opens it
        a = Robolectric.buildActivity(PeriodEditActivity.class, new Intent(c, PeriodEditActivity.class)).setup().get();
        a.findViewById(R.id.text_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The only stored period is gone, so the list is empty.
        assertEquals(0, AppSettings.periods.size());
    }

    @Test
    public void aDayWellAfterTheLatestPeriodEditsThatPeriodAsItStands() {
        AppSettings.reloadPeriods(c);
        // A period from 43 to 39 days ago, while the calendar is opened on today, well after its
        // end.
        long start = CycleCalculator.addDays(today, -43);
        CycleCalculator.insertDate(c, AppSettings.db, start);
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.addDays(start, 4));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(c, CalendarActivity.class).putExtra("from", 1).putExtra("current_time", today)).setup().get();
        shadowOf(calendar).clickMenuItem(3);
        Intent intent = shadowOf(calendar).getNextStartedActivityForResult().intent;

        PeriodEditActivity a = Robolectric.buildActivity(PeriodEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The end stays at start + 4 instead of moving to today, so the label shows 5 days and the
        // stored length stays 4.
        assertEquals(CycleCalculator.formatDate(a, CycleCalculator.addDays(start, 4), a.locale), text(a, R.id.end_date));
        assertEquals("5 days", text(a, R.id.menses_date));
        shadowOf(a).clickMenuItem(R.id.menu_done);
        assertEquals(start, AppSettings.periods.get(0).getStartDate());
        assertEquals(4, AppSettings.periods.get(0).getPeriodLength(true));
    }

    @Test
    public void aStartMovedTooSoonAfterTheEarlierPeriodAsksFirst() {
        AppSettings.reloadPeriods(c);
        // An earlier period from day -40 to day -35, and a latest period starting at day -10.
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, -40));
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.addDays(today, -35));
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, -10));
        // as the calendar opens it on a day of the latest period
        PeriodEditActivity a = Robolectric.buildActivity(PeriodEditActivity.class, new Intent(c, PeriodEditActivity.class)
                .putExtra("edit_type", 2).putExtra("entry_end_time", CycleCalculator.addDays(today, -8))).setup().get();
        a.findViewById(R.id.start_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = a.findViewById(R.id.start_date_list);
        // the strip is scrolled 15 days back, to 15 days after the earlier period's start
        strip.smoothScrollBy(-15 * strip.getChildAt(0).getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long start = CycleCalculator.addDays(today, -25);
        assertEquals(CycleCalculator.formatDate(a, start, a.locale), text(a, R.id.start_date));

        shadowOf(a).clickMenuItem(R.id.menu_done);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's "Only 15 days" counts from the earlier period's start (day -40) to the new
        // start (day -25).
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Only 15 days"));
        // Confirming saves the early start anyway and finishes the activity.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(start, AppSettings.periods.get(0).getStartDate());
    }

    @Test
    public void aDayBeforeEveryPeriodScrollsItsStartWithoutACrash() {
        AppSettings.reloadPeriods(c);
        // The only stored period starts at day -10, while the entry day passed in, day -20, lies
        // before it.
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, -10));
        PeriodEditActivity a = Robolectric.buildActivity(PeriodEditActivity.class, new Intent(c, PeriodEditActivity.class)
                .putExtra("edit_type", 2).putExtra("entry_end_time", CycleCalculator.addDays(today, -20))).setup().get();
        a.findViewById(R.id.start_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = a.findViewById(R.id.start_date_list);
        strip.smoothScrollBy(-3 * strip.getChildAt(0).getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Three cells back from the existing start at day -10 gives day -13. So the strip opens on
        // the period's start, not on the entry day, and it scrolls without throwing.
        assertEquals(CycleCalculator.formatDate(a, CycleCalculator.addDays(today, -13), a.locale), text(a, R.id.start_date));
    }
}
