/*
 * A Robolectric test opens the two legend screens and checks that each names its marks. The chart
 * legend is built from a plain intent and is searched by text for every mark it must show; the
 * intercourse legend is read by view id.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.LegendActivity;
import com.jalravia.period.adapter.ReportPeriodAdapterTest;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Legends: the weight chart's and the intercourse one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartLegendActivityTest {

    /**
     * A missing mark fails with its own name, because each assertNotNull takes the mark as its
     * message.
     */
    @Test
    public void eachLegendNamesItsMarks() throws Exception {
        // the intent the weight chart's menu builds
        ChartLegendActivity chart = Robolectric.buildActivity(ChartLegendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChartLegendActivity.class)).setup().get();
        assertEquals("Legend", chart.getSupportActionBar().getTitle());
        // withText searches the decor view for a view showing the given text, so each label only
        // needs to be somewhere on the screen.
        for (String mark : new String[]{"Period", "Fertile window", "Ovulation", "Intercourse", "With condom", "Pills"}) {
            assertNotNull(mark, ReportPeriodAdapterTest.withText(chart.getWindow().getDecorView(), mark));
        }

        // LegendActivity needs no extras and is built with the default intent.
        LegendActivity intimate = Robolectric.buildActivity(LegendActivity.class).setup().get();
        AppStart.screenshot(intimate, new File("target/t17-legend.png"));
        assertEquals("Intercourse without condom", ((TextView) intimate.findViewById(R.id.without_condom)).getText().toString());
        assertEquals("Intercourse with condom", ((TextView) intimate.findViewById(R.id.with_condom)).getText().toString());
    }
}
