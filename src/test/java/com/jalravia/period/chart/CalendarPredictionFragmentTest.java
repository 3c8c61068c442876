/*
 * Checks the fertile-window cards on tab 6 of the report centre against three saved periods 28
 * days apart, the last one starting 10 days ago. One note on day 13 of the middle cycle carries a
 * positive ovulation test, which moves that cycle's ovulation day in the history list. row reads
 * the start, ovulation and end text from one row of the list card. days formats the same three
 * dates as offsets from a period start, using the activity's locale, so the two strings are equal
 * only when all three dates match. The activity field must be set before either helper is used.
 */
package com.jalravia.period.chart;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.view.ReportPeriodView;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class CalendarPredictionFragmentTest {

    private ReportActivity activity;

    /** The fertile window on a row of the list card: start, ovulation day, end. */
    private String row(int index) {
        // The list card is the second child of the report list, and its log_list holds one view
        // per cycle row.
        ViewGroup card = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.recycle_view_layout)).getChildAt(1)
                .findViewById(R.id.parent);
        View row = ((ViewGroup) card.findViewById(R.id.log_list)).getChildAt(index);
        return ((TextView) row.findViewById(R.id.fertile_start)).getText() + "|"
                + ((TextView) row.findViewById(R.id.ovulation_day)).getText() + "|"
                + ((TextView) row.findViewById(R.id.fertile_end)).getText();
    }

    /**
     * Offsets are zero-based: first = 9 is the tenth day of the cycle that begins at start.
     */
    private String days(long start, int first, int ovulation, int last) {
        return CycleCalculator.formatDate(activity, CycleCalculator.addDays(start, first), activity.locale) + "|"
                + CycleCalculator.formatDate(activity, CycleCalculator.addDays(start, ovulation), activity.locale) + "|"
                + CycleCalculator.formatDate(activity, CycleCalculator.addDays(start, last), activity.locale);
    }

    @Test
    public void cycleGraphicAndFertileWindowsOfPastCyclesWithAnOvulationTestAndPredictions() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        // Starting points 66, 38 and 10 days back give two full 28-day cycles and a current one in
        // progress.
        long[] starts = {CycleCalculator.addDays(today, -66), CycleCalculator.addDays(today, -38), CycleCalculator.addDays(today, -10)};
        CycleChartFragmentTest.savePeriods(c, starts);
        // a positive ovulation test on day 13 of the middle cycle
        NoteCompat test = new NoteCompat(0, CycleCalculator.addDays(starts[1], 12), false, "", "", 0, 0, "", "");
        test.setOvulationTest(1);
        CycleCalculator.updateNote(c, AppSettings.db, test);

        // open also waits for the tab to load before the views are read.
        activity = CycleChartFragmentTest.open(c, 6);
        AppStart.screenshot(activity, new File("target/t11-fertile.png"));

        // the current cycle of 28 days, fertile from day 10 with ovulation on day 15
        ReportPeriodView graphic = (ReportPeriodView) ((ViewGroup) ((RecyclerView) activity.findViewById(R.id.recycle_view_layout))
                .getChildAt(0).findViewById(R.id.log_period_view)).getChildAt(0);
        // The graphic's values sit in private fields that are not shown as text, so they are read
        // by reflection.
        assertEquals(28, (int) ReflectionHelpers.getField(graphic, "cycleLength"));
        assertEquals(10, (int) ReflectionHelpers.getField(graphic, "fertileStart"));
        assertEquals(15, (int) ReflectionHelpers.getField(graphic, "ovulationDay"));

        // history: the tested cycle ovulates on the test day, the one before on day 15
        assertEquals(days(starts[1], 9, 12, 15), row(0));
        assertEquals(days(starts[0], 9, 14, 15), row(1));

        // the toggle shows the predicted windows, the current cycle's first
        activity.findViewById(R.id.list_icon).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(days(starts[2], 9, 14, 15), row(0));
        // The second predicted window is the first one shifted by a 28-day cycle, so offsets 9 to
        // 15 become 37 to 43.
        assertEquals(days(starts[2], 28 + 9, 28 + 14, 28 + 15), row(1));
    }
}
