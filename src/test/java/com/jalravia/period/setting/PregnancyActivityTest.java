/*
 * Robolectric tests of pregnancy mode: starting it from the settings list, showing the due date
 * and days left, ending it on a chosen day, forecasting the period after it, and removing or
 * editing pregnancy entries from the report log. A pregnancy is kept as a predicted period entry
 * in AppSettings.periods, latest first. It runs 280 days until ended, and ending it cuts its
 * length to the end date. Each check reads that entry's length and flag together with
 * isPregnancyMode.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.adapter.ReportPeriodAdapterTest.click;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.pickDate;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.press;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.waitFor;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.PeriodCompat;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PregnancyActivityTest {

    /** Static caches outlive a test; load them as the start screen does. */
    @Before
    public void loadSettings() {
        AppSettings.initSettings(RuntimeEnvironment.getApplication());
    }

    private final Context c = RuntimeEnvironment.getApplication();
    private final long today = CycleCalculator.startOfDay(System.currentTimeMillis());

    /**
     * Converts a day offset from today into a start-of-day timestamp, e.g. day(-10) is ten
     * midnights back.
     */
    private long day(int offset) {
        return CycleCalculator.addDays(today, offset);
    }

    /** Taps the row of the settings list whose title is the string. */
    private static void tapRow(PregnancyActivity a, int title) {
        // Child views exist only for laid-out rows, so null children are skipped. The loop pairs
        // child index with adapter position, which holds only while the list sits at its top.
        ListView list = (ListView) a.findViewById(R.id.setting_list);
        String text = a.getString(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getChildAt(i) != null && withText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                // Idling the main looper lets the dialog the row opens be posted before the caller
                // reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Two starts 30 days apart; confirming turns the latest one, at day -10, into a 280-day
     * predicted pregnancy.
     */
    private PregnancyActivity startPregnancy() {
        assertTrue(CycleCalculator.insertDate(c, AppSettings.db, day(-40)));
        assertTrue(CycleCalculator.insertDate(c, AppSettings.db, day(-10)));
        PregnancyActivity a = Robolectric.buildActivity(PregnancyActivity.class).setup().get();
        tapRow(a, R.string.i_now_pregnancy);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppSettings.isPregnancyMode(c));
        PeriodCompat p = AppSettings.periods.get(0);
        assertTrue(p.isPredicted());
        assertEquals(280, p.getPeriodLength());
        return a;
    }

    @Test
    public void aPregnancyStartsShowsItsDueDateAndWeeksAndEnds() throws Exception {
        PregnancyActivity a = startPregnancy();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.screenshot(a, new File("target/t10-pregnancy.png"));
        // Due date: start at -10 plus 279 days, the last of the 280, gives day 269.
        assertTrue(withText(a.findViewById(R.id.setting_list), CycleCalculator.formatDate(a, day(269), a.locale)) != null);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen counts the same 269 days from today to that due date.
        assertTrue(withText(home.getWindow().getDecorView(), "269") != null); // days to the due date
        AppStart.screenshot(home, new File("target/t10-pregnancy-home.png"));

        tapRow(a, R.string.delivery_or_miscarriage);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Ending today makes the entry run from day -10 to day 0 inclusive, 11 days, and the row
        // offers to start a pregnancy again.
        pickDate(today);
        assertFalse(AppSettings.isPregnancyMode(c));
        assertEquals(11, AppSettings.periods.get(0).getPeriodLength());
        assertTrue(withText(a.findViewById(R.id.setting_list), a.getString(R.string.i_now_pregnancy)) != null);
    }

    @Test
    public void afterAPregnancyEndsTheNextPeriodFollowsTheRegularCycle() throws Exception {
        // Three starts 28 days apart, so the regular cycle after the pregnancy is 28 days.
        for (int start : new int[] {-300, -272, -244}) {
            assertTrue(CycleCalculator.insertDate(c, AppSettings.db, day(start)));
        }
        PregnancyActivity a = Robolectric.buildActivity(PregnancyActivity.class).setup().get();
        tapRow(a, R.string.i_now_pregnancy);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        tapRow(a, R.string.delivery_or_miscarriage);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Ending on day -20 makes the pregnancy, started at -244, span -244 to -20 inclusive: 225
        // days.
        pickDate(day(-20));
        assertEquals(225, AppSettings.periods.get(0).getPeriodLength());
        // expected 19 days ago, the day after the pregnancy's end; then the 28-day cycles before it
        PeriodCompat next = CycleCalculator.findNextPeriod(c, today);
        // The next forecast start is day -19 plus 28, with the 28-day length.
        assertEquals(day(-19 + 28), next.getStartDate());
        assertEquals(28, next.getPeriodLength());
        assertEquals(day(-19), CycleCalculator.findLatestPeriod(c, today).getStartDate());
        // the calendar shows it too
        assertTrue(CycleCalculator.getCell(c, AppSettings.db, day(9)).isMensesDay());
    }

    @Test
    public void theLogRemovesTheRunningPregnancy() throws Exception {
        startPregnancy();
        // The log marks the running pregnancy as its own row and offers no add button while it
        // runs.
        final ReportActivity r = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 1)).setup().get();
        waitFor(() -> withText(r.getWindow().getDecorView(), r.getString(R.string.pregnant)) != null);
        assertNull(withText(r.getWindow().getDecorView(), "ADD PERIOD"));
        click(withText(r.getWindow().getDecorView(), r.getString(R.string.pregnant)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the entry's menu removes it; the looper is idled so the confirm dialog is shown
        // before it is pressed.
        menu.getListView().performItemClick(null, 1, 1); // remove
        shadowOf(Looper.getMainLooper()).idle();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppSettings.isPregnancyMode(c));
        // After removal the head entry is an ordinary period again, not a predicted one.
        assertFalse(AppSettings.periods.get(0).isPredicted());
    }

    @Test
    public void theLogEditsTheEndOfAPastPregnancyWithinItsNeighbours() throws Exception {
        // A past pregnancy from day -300, 200 days long (to day -101), followed by a period at
        // -60; periods is latest first, so the pregnancy is at index 1.
        PeriodCompat pregnancy = new PeriodCompat();
        pregnancy.setStartDate(day(-300));
        pregnancy.setPredicted(true);
        pregnancy.setPeriodLength(200);
        assertTrue(CycleCalculator.insertPeriod(c, AppSettings.db, pregnancy));
        assertTrue(CycleCalculator.insertDate(c, AppSettings.db, day(-60)));
        final ReportActivity r = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 1)).setup().get();
        final String row = "200 " + r.getString(R.string.days);
        waitFor(() -> withText(r.getWindow().getDecorView(), row) != null);
        click(withText(r.getWindow().getDecorView(), row));
        // Day -50 lies past the next period's start at -60, so the length stays 200 and a dialog
        // offers to pick again.
        pickDate(day(-50)); // after the next period's start
        assertEquals(200, AppSettings.periods.get(1).getPeriodLength());
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // re-enter
        pickDate(day(-80));
        // Re-entered end at day -80: -300 to -80 inclusive is 221 days, and the entry stays
        // predicted.
        assertEquals(221, AppSettings.periods.get(1).getPeriodLength());
        assertTrue(AppSettings.periods.get(1).isPredicted());
    }
}
