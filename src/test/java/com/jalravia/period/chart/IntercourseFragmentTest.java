/*
 * Checks the intercourse page, tab 2 of the report centre, against twelve notes of intercourse
 * every 5 days over the last 60. card returns the first child of a card's parent view at an
 * adapter position, which is null while that card is hidden. The test reads the day-column chart,
 * the orgasm pie and the frequency card. It then hides the frequency card through its popup menu,
 * checks the setting and the empty slot, and brings the card back with the More card.
 */
package com.jalravia.period.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.view.OrgansmChart;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class IntercourseFragmentTest {

    /** The card the intercourse page shows at a position (null when the card is hidden). */
    private static View card(RecyclerView list, int position) {
        // A hidden card keeps its position but has an empty parent, so getChildAt(0) gives null.
        return ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.parent)).getChildAt(0);
    }

    @Test
    public void statsShowIntervalsOrgasmShareAndTheChartAndACardHidesAndComesBack() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        // intercourse every 5 days over 60 days; orgasm "yes" (2) on every other one, "no" (1) else
        for (int i = 5; i <= 60; i += 5) {
            // i runs 5, 10, …, 60: twelve days back, each one marked with intercourse.
            NoteCompat note = new NoteCompat(0, CycleCalculator.addDays(today, -i), true, "", "", 0, 0, "", "");
            // Multiples of 10 get 1 and the rest get 2, so six days of each.
            note.setOrgasmCount(i % 10 == 0 ? 1 : 2);
            CycleCalculator.updateNote(c, AppSettings.db, note);
        }
        ReportActivity a = CycleChartFragmentTest.open(c, 2);
        AppStart.screenshot(a, new File("target/t11-intercourse.png"));
        RecyclerView list = a.findViewById(R.id.recycle_view_layout);

        // chart: the columns end today, and the day of intercourse 5 days ago shows its mark
        RecyclerView chart = card(list, 0).findViewById(R.id.intercourse_sex_chart_layout);
        // The last column is today, so last - 5 is the day 5 days ago and last - 1 is yesterday,
        // which has no note.
        int last = chart.getAdapter().getItemCount() - 1;
        View marked = chart.findViewHolderForAdapterPosition(last - 5).itemView;
        View plain = chart.findViewHolderForAdapterPosition(last - 1).itemView;
        // The dd pattern formats only the day of the month, matching the column's date label.
        assertEquals(new java.text.SimpleDateFormat("dd").format(new java.util.Date(today)),
                ((TextView) chart.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.date)).getText().toString());
        assertEquals(true, visibleLevel(marked));
        assertEquals(false, visibleLevel(plain));
        // 6 of the 12 intercourse days had an orgasm
        OrgansmChart pie = (OrgansmChart) ((android.view.ViewGroup) card(list, 1).findViewById(R.id.organsm_chart_layout)).getChildAt(0);
        // percentText is private to the pie view and is read by reflection.
        assertEquals("50%", ReflectionHelpers.getField(pie, "percentText"));
        // average intervals: intercourse every 5 days, orgasm every 9 (56 days / 6)
        View freq = card(list, 3);
        assertEquals("5 days", ((TextView) freq.findViewById(R.id.freg_sex)).getText().toString());
        // 56 / 6 is 9.33, which shows as 9 days.
        assertEquals("9 days", ((TextView) freq.findViewById(R.id.freg_org)).getText().toString());

        // Hide the frequency card from its menu: it goes, the More card comes; More shows all again
        freq.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.hide_layout).performClick();
        // The hide is applied on the main looper, so the looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, AppSettings.isFrequencyShown(c));
        // Position 3 stays in the list but is empty once its card is hidden.
        assertNull(card(list, 3));
        // Position 4 is the More card, which appears after a card is hidden.
        card(list, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(card(list, 3).findViewById(R.id.freg_sex));
    }

    /**
     * A column counts as marked when any of its three level views is visible.
     */
    private static boolean visibleLevel(View column) {
        return column.findViewById(R.id.high_level).getVisibility() == View.VISIBLE
                || column.findViewById(R.id.medium_level).getVisibility() == View.VISIBLE
                || column.findViewById(R.id.low_level).getVisibility() == View.VISIBLE;
    }
}
