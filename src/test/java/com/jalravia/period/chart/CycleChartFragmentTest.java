/*
 * Checks the temperature chart on tab 4 of the report centre. open builds the activity on a given
 * tab and settles it, and savePeriods stores one period per start day; both helpers are also used
 * by the other chart tests. drag sends down, optional move and up touch events, and tap builds a
 * chart value from a day and a temperature, passes the array through the chart's left-axis a calls
 * and then uses it as touch coordinates, so the chart must already be laid out. The first test
 * saves nine daily temperatures after a period 10 days back, with a basal line of 10 degrees. The
 * second saves a reading from a year ago and drags the chart back to that year.
 */
package com.jalravia.period.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CycleChartFragmentTest {

    private static String text(ReportActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the report centre on tab and lets it load. */
    static ReportActivity open(Context c, int tab) throws Exception {
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", tab)).setup().get();
        AppStart.settle(a);
        return a;
    }

    /** Saves a period starting on each of the days. */
    static void savePeriods(Context c, long... starts) {
        for (long start : starts) {
            PeriodCompat p = new PeriodCompat();
            p.setStartDate(start);
            // savePeriod reports success as a boolean, so a false here fails the test on the
            // period that did not save.
            assertTrue(CycleCalculator.savePeriod(c, AppSettings.db, p));
        }
    }

    private static CombinedChart chart(ReportActivity a) {
        // The chart is the first child of the cycle_chart container.
        return (CombinedChart) ((ViewGroup) a.findViewById(R.id.cycle_chart)).getChildAt(0);
    }

    /** Touches the chart: down at x, moved to toX, up there. */
    private static void drag(CombinedChart chart, float x, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap sends no move event, so a down and an up at the same x read as a click rather than
        // a drag.
        if (toX != x) {
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Taps the point of day on the chart, whose window starts at windowStart. */
    private static void tap(CombinedChart chart, long windowStart, long day, float temperature) {
        // x is the day's index from windowStart, counted from 1, so the window's first day has x =
        // 1.
        float[] point = {CycleCalculator.daysBetween(windowStart, day) + 1, temperature};
        chart.a(YAxis.AxisDependency.LEFT).a(point);
        drag(chart, point[0], point[0], point[1]);
    }

    @Test
    public void temperaturesShowOnTheChartATapShowsTheDayAndTheBasalLineIsWrittenBack() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // A basal line far outside the temperature range sets up the write-back checked after the
        // tab opens.
        AppSettings.setBasalTemp(c, 10f);
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        long start = CycleCalculator.addDays(today, -10);
        savePeriods(c, start);
        for (int i = 0; i < 9; i++) {
            // Day i gets 36.2 + 0.1 × i °C, so day 3 reads 36.5; only day 3 is marked with
            // intercourse and the # field.
            NoteCompat note = new NoteCompat(0, CycleCalculator.addDays(start, i), i == 3, "", "", 36.2 + i * 0.1, 0, "", i == 3 ? "#" : "");
            CycleCalculator.updateNote(c, AppSettings.db, note);
        }

        ReportActivity a = open(c, 4);
        // a basal line outside the axis is put back at 36.7
        assertEquals(36.7f, AppSettings.getBasalTemp(c), 0.001f);

        // tap the point of the fourth cycle day (36.5 °C, protected intercourse)
        tap(chart(a), CycleCalculator.getYearStart(today), CycleCalculator.addDays(start, 3), 36.5f);
        // Index 3 from the period start shows as cycle day 4, since the start counts as day 1.
        assertEquals("Cycle day 4", text(a, R.id.cycle_day_text));
        assertEquals(CycleCalculator.formatDate(a, CycleCalculator.addDays(start, 3), a.locale), text(a, R.id.datetime_text));
        assertEquals("Protected", text(a, R.id.intercourse_text));
        AppStart.screenshot(a, new File("target/t11-temp.png"));
    }

    @Test
    public void draggingPastTheStartShowsThePreviousTwelveMonths() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // The reading from a year back and the one from today place notes in two different
        // calendar years of the chart.
        long day = CycleCalculator.startOfDay(yearAgo.getTimeInMillis());
        CycleCalculator.updateNote(c, AppSettings.db, new NoteCompat(0, day, false, "", "", 36.6, 0, "", ""));
        CycleCalculator.updateNote(c, AppSettings.db, new NoteCompat(0, CycleCalculator.today(), false, "", "", 36.4, 0, "", ""));
        ReportActivity a = open(c, 4);
        CombinedChart chart = chart(a);
        // A drag far to the right scrolls the chart past the start of its current window to the
        // earlier one.
        drag(chart, 100, 100000, 300);
        AppStart.settle(a);
        // yearLabel on the x axis names the year the chart now shows.
        assertEquals(String.valueOf(yearAgo.get(Calendar.YEAR)), chart.getXAxis().yearLabel);
        // The tap is measured from the start of the year on screen, not from the start of the
        // current year.
        tap(chart, CycleCalculator.getYearStart(day), day, 36.6f);
        assertEquals(CycleCalculator.formatDate(a, day, a.locale), text(a, R.id.datetime_text));
    }
}
