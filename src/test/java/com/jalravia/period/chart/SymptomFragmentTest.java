/*
 * Checks the symptom page, tab 5 of the report centre, and the per-symptom chart screen it opens.
 * Three periods 28 days apart are saved, and dizziness notes are stored 1, 2, 4 and 35 days back,
 * so only three of them fall in the 30-day summary. Clicking the row starts the chart activity,
 * which the test builds from the captured intent; it shows one chart per cycle, current cycle
 * first. range formats the "from - to" label each chart uses to head its window.
 */
package com.jalravia.period.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.report.SympChartActivity;
import com.jalravia.period.view.ReportSympChartView;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class SymptomFragmentTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryCountsTheLast30DaysAndARowOpensThreeCycleWindows() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        long[] starts = {CycleCalculator.addDays(today, -66), CycleCalculator.addDays(today, -38), CycleCalculator.addDays(today, -10)};
        CycleChartFragmentTest.savePeriods(c, starts);
        // dizziness (id 2) on 3 of the last 30 days, level 3; one more 35 days ago, level 1
        for (int daysAgo : new int[]{1, 2, 4, 35}) {
            // The symptom field reads id:level#, so the recent days carry level 3 and the oldest
            // day level 1.
            CycleCalculator.updateNote(c, AppSettings.db, new NoteCompat(0, CycleCalculator.addDays(today, -daysAgo),
                    false, "", "", 0, 0, daysAgo == 35 ? "2:1#" : "2:3#", ""));
        }

        ReportActivity a = CycleChartFragmentTest.open(c, 5);
        AppStart.screenshot(a, new File("target/t11-symptoms.png"));
        RecyclerView list = a.findViewById(R.id.symp_list);
        View row = ((ViewGroup) list.getChildAt(0).findViewById(R.id.parent)).getChildAt(0);
        assertEquals("Dizziness", text(row, R.id.name));
        // The count is the number of days with the symptom in the 30-day window; the note 35 days
        // back falls outside it.
        assertEquals("3/30", text(row, R.id.count));

        row.performClick();
        // The click only starts the chart screen by intent, so the intent is taken from the shadow
        // and the activity is built by hand.
        Intent open = shadowOf(a).getNextStartedActivity();
        SympChartActivity s = Robolectric.buildActivity(SympChartActivity.class, open).setup().get();
        AppStart.settle(s);
        AppStart.screenshot(s, new File("target/t11-sympchart.png"));
        // The second child of the chart list holds the cycle charts inside its parent view.
        ViewGroup charts = (ViewGroup) ((RecyclerView) s.findViewById(R.id.recycle_view_layout)).getChildAt(1).findViewById(R.id.parent);
        // the current cycle, then the two before it, each from its period start
        String[] expected = {
                range(s, starts[2], CycleCalculator.addDays(starts[2], 27)),
                range(s, starts[1], CycleCalculator.addDays(starts[2], -1)),
                range(s, starts[0], CycleCalculator.addDays(starts[1], -1))};
        // The current window runs to offset 27, a 28-day cycle, and each past window ends the day
        // before the next start.
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], text(charts.getChildAt(i), R.id.time));
        }
        // the note 35 days ago is day 4 of the cycle before, at level 1
        View second = ((ViewGroup) charts.getChildAt(1).findViewById(R.id.chart_view)).getChildAt(0);
        // 35 days ago is three days after the start 38 days back, so the point lands on cycle day
        // 4.
        Map<Integer, Integer> points = ReflectionHelpers.getField((ReportSympChartView) second, "pointValues");
        assertEquals(Collections.singletonMap(4, 1), points);
    }

    private static String range(SympChartActivity s, long from, long to) {
        return CycleCalculator.formatDate(s, from, s.locale) + " - " + CycleCalculator.formatDate(s, to, s.locale);
    }
}
