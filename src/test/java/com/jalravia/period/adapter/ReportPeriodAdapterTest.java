/*
 * Exercises the period log page of ReportActivity, tab 1. openLog inserts period starts as day
 * offsets from today and waits for the ADD PERIOD row. The tests then add, move, extend, shorten
 * and delete periods, checking AppSettings.periods through starts and the screen through the
 * formatted date ranges. Views are found by their visible text with withText and clicked through
 * their nearest listening ancestor. The static helpers are public, and ReportActivityTest reuses
 * pickDate.
 */
package com.jalravia.period.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalravia.period.AppStart;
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
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportPeriodAdapterTest {

    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Fixed once per test instance at the start of today, so every offset below counts from the
     * same midnight.
     */
    private final long today = CycleCalculator.startOfDay(System.currentTimeMillis());

    /** Static caches outlive a test; load them as the start screen does. */
    @Before
    public void loadSettings() {
        AppSettings.initSettings(c);
    }

    private long day(int offset) {
        return CycleCalculator.addDays(today, offset);
    }

    private String range(ReportActivity a, int start, int last) {
        // Matches a row's label: the first and last day joined by -, each formatted with the
        // activity's locale.
        return CycleCalculator.formatDate(a, day(start), a.locale) + "-" + CycleCalculator.formatDate(a, day(last), a.locale);
    }

    /** The stored starts, latest first, as days from today. */
    private String starts() {
        StringBuilder s = new StringBuilder();
        for (PeriodCompat p : AppSettings.periods) {
            // Past starts give negative offsets, so a log of -10, -40 and -70 reads -10,-40,-70,.
            s.append(CycleCalculator.daysBetween(today, p.getStartDate())).append(',');
        }
        return s.toString();
    }

    /** Runs the main looper until the condition holds (the log reloads on a thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 20 ms, about two seconds; the final assertTrue fails the test if
        // the condition never held.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    public static View withText(View v, String text) {
        // contentEquals compares with whatever CharSequence the view holds, and isShown skips
        // matches that are hidden or sit in hidden parents.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        // Depth-first in child order, so the first shown match wins; null means none was found.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view, from v up, that listens for clicks. */
    public static void click(View v) {
        // A label's own TextView may have no listener, so the loop climbs parents until it reaches
        // the view that has one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReportActivity openLog(int... starts) throws Exception {
        for (int s : starts) {
            // Each insert must succeed, or the starting history would not be the one the
            // assertions assume.
            assertTrue(CycleCalculator.insertDate(c, AppSettings.db, day(s)));
        }
        final ReportActivity a = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 1)).setup().get();
        // The log loads on a thread, so the page is ready only once the ADD PERIOD text is shown.
        waitFor(() -> withText(a.getWindow().getDecorView(), "ADD PERIOD") != null);
        return a;
    }

    /** Taps ADD PERIOD and picks the day in the date dialog. */
    private void addPeriod(ReportActivity a, int offset) {
        withText(a.getWindow().getDecorView(), "ADD PERIOD").performClick();
        pickDate(day(offset));
    }

    /** Sets the day in the shown date dialog and presses its positive button. */
    public static void pickDate(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_pick)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of an alert dialog; its handler runs through the main looper. */
    public static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingAPastPeriodShowsItInTheHistoryAndUndoTakesItBack() throws Exception {
        final ReportActivity a = openLog(-70, -40, -10);
        addPeriod(a, -100);
        // The older start goes last, after -70, keeping the list latest first.
        assertEquals("-10,-40,-70,-100,", starts());
        // The new period's row spans -100 to -96, five days counting both ends.
        waitFor(() -> withText(a.getWindow().getDecorView(), range(a, -100, -96)) != null);
        AppStart.screenshot(a, new File("target/t10-log.png"));

        // The undo offered after the add removes that start again.
        withText(a.getWindow().getDecorView(), "UNDO").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-10,-40,-70,", starts());
    }

    @Test
    public void aStartNearAStoredPeriodMovesOrExtendsItAndAShortCycleAsksFirst() throws Exception {
        final ReportActivity a = openLog(-70, -40, -10);
        addPeriod(a, -8);
        // A start two days before the -10 period moves that period to -8 instead of adding a new
        // one.
        assertEquals("-8,-40,-70,", starts());
        waitFor(() -> withText(a.getWindow().getDecorView(), range(a, -8, -4)) != null);
        addPeriod(a, -3);
        // Extending to -3 makes the stored length 5, the last day minus the start: -3 - (-8) = 5,
        // while the row covers the six days -8 to -3.
        assertEquals(5, AppSettings.periods.get(0).getCycleLength());
        waitFor(() -> withText(a.getWindow().getDecorView(), range(a, -8, -3)) != null);
        // eight days after the last start: the short-cycle warning, then the add on Continue
        addPeriod(a, 0);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Eight days after -8 the warning comes first, and nothing is stored until its positive
        // button.
        assertEquals("-8,-40,-70,", starts());
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0,-8,-40,-70,", starts());
    }

    @Test
    public void aRowOpensTheEditorThatShortensOrDeletesThePeriod() throws Exception {
        final ReportActivity a = openLog(-70, -40, -10);
        click(withText(a.getWindow().getDecorView(), range(a, -40, -36)));
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        // The editor shows 5 for the -40 to -36 period; data_down lowers it, the stored value
        // becomes 3, and the row then ends at -37.
        assertEquals("5", ((TextView) edit.findViewById(R.id.data)).getText().toString());
        edit.findViewById(R.id.data_down).performClick();
        edit.findViewById(R.id.update).performClick();
        // Index 1 is the -40 period, the second latest.
        assertEquals(3, AppSettings.periods.get(1).getCycleLength());
        waitFor(() -> withText(a.getWindow().getDecorView(), range(a, -40, -37)) != null);

        click(withText(a.getWindow().getDecorView(), range(a, -40, -37)));
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Remove asks for confirmation; its positive button deletes the -40 start.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("-10,-70,", starts());
    }
}
