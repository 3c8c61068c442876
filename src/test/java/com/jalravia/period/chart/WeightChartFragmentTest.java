/*
 * Checks the weight page of the report screen with kilograms chosen. Two weight notes stored in
 * pounds must come out converted in the chart's value series. The period and fertile bands are
 * placed from a period that starts ten days back. The menu's legend row must start the legend
 * screen. All data is written through CycleCalculator before the activity opens, and the plotted
 * dataset is then read by reflection from the chart layout's first child and probed with has.
 */
package com.jalravia.period.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.setting.ChartLegendActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WeightChartFragmentTest {

    /**
     * Scans the series point by point for an x equal to the day's chart position and a y equal to
     * the given mark. Both are exact double comparisons, so the day must be the same start-of-day
     * value the chart used. An empty series gives false.
     */
    private static boolean has(XYSeries series, long day, int y) {
        for (int i = 0; i < series.size(); i++) {
            if (series.getX(i) == CycleCalculator.toChartX(day) && series.getY(i) == y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void weightsShowInKilogramsWithThePeriodAndFertileBandsAndTheMenuOpensTheLegend() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.setWeightUnit(c, 1);
        // Day-aligned, so every date derived from it matches the chart's x positions exactly.
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        long start = CycleCalculator.addDays(today, -10);
        CycleChartFragmentTest.savePeriods(c, start);
        // weights are stored in pounds
        CycleCalculator.updateNote(c, AppSettings.db, new NoteCompat(0, CycleCalculator.addDays(today, -2), false, "", "", 0, 150, "", ""));
        CycleCalculator.updateNote(c, AppSettings.db, new NoteCompat(0, CycleCalculator.addDays(today, -1), false, "", "", 0, 160, "", ""));

        ReportActivity a = CycleChartFragmentTest.open(c, 3);
        AppStart.screenshot(a, new File("target/t11-weight.png"));
        assertEquals("kg", ((TextView) a.findViewById(R.id.chart_y_unit)).getText().toString());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) a.findViewById(R.id.bottom_date)).getText().toString());

        ViewGroup chartLayout = a.findViewById(R.id.chart_layout);
        XYMultipleSeriesDataset data = ReflectionHelpers.getField(chartLayout.getChildAt(0), "dataset");
        assertEquals(2, data.values.size());
        // 150 lb × 0.45359237 ≈ 68.04 kg and 160 lb ≈ 72.57 kg; index 0 holds the earlier note.
        assertEquals(68.04, data.values.getY(0), 0.001);
        assertEquals(72.57, data.values.getY(1), 0.001);
        // the period band from its start, the fertile window around the ovulation 14 days before
        // the next period (a 28-day cycle)
        assertTrue(has(data.periods, start, 1));
        // Ovulation falls on day 28 − 14 = 14 of the cycle and carries mark 1; days 9 and 16 carry
        // marks 2 and 3.
        assertTrue(has(data.fertile, CycleCalculator.addDays(start, 14), 1));
        assertTrue(has(data.fertile, CycleCalculator.addDays(start, 9), 2));
        assertTrue(has(data.fertile, CycleCalculator.addDays(start, 16), 3));

        a.findViewById(R.id.list_icon).performClick();
        // The menu is a popup window, so it is reached through the application's shadow rather
        // than the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.legned_layout).performClick();
        Intent legend = shadowOf(a).getNextStartedActivity();
        assertEquals(ChartLegendActivity.class.getName(), legend.getComponent().getClassName());
        ChartLegendActivity l = Robolectric.buildActivity(ChartLegendActivity.class, legend).setup().get();
        AppStart.screenshot(l, new File("target/t11-legend.png"));
    }
}
