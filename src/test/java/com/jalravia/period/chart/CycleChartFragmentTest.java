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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CycleChartFragmentTest {

    private static String text(ReportActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void temperaturesShowOnTheChartATapShowsTheDayAndTheBasalLineIsWrittenBack() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.setBasalTemp(c, 10f);
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        long start = CycleCalculator.addDays(today, -10);
        PeriodCompat p = new PeriodCompat();
        p.setStartDate(start);
        assertTrue(CycleCalculator.savePeriod(c, AppSettings.db, p));
        for (int i = 0; i < 9; i++) {
            NoteCompat note = new NoteCompat(0, CycleCalculator.addDays(start, i), i == 3, "", "", 36.2 + i * 0.1, 0, "", i == 3 ? "#" : "");
            CycleCalculator.updateNote(c, AppSettings.db, note);
        }

        ReportActivity a = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 4)).setup().get();
        AppStart.settle(a);
        // a basal line outside the axis is put back at 36.7
        assertEquals(36.7f, AppSettings.getBasalTemp(c), 0.001f);

        // tap the point of the fourth cycle day (36.5 °C, protected intercourse)
        CombinedChart chart = (CombinedChart) ((ViewGroup) a.findViewById(R.id.cycle_chart)).getChildAt(0);
        float[] point = {CycleCalculator.daysBetween(CycleCalculator.getYearStart(today), start) + 4, 36.5f};
        chart.a(YAxis.AxisDependency.LEFT).a(point);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        assertEquals("Cycle day 4", text(a, R.id.cycle_day_text));
        assertEquals(CycleCalculator.formatDate(a, CycleCalculator.addDays(start, 3), a.locale), text(a, R.id.datetime_text));
        assertEquals("Protected", text(a, R.id.intercourse_text));
        AppStart.screenshot(a, new File("target/t11-temp.png"));
    }
}
