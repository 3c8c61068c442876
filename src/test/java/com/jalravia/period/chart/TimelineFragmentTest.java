/*
 * Checks the timeline on tab 0 of the report centre, which lists notes newest first in pages of 12
 * and filters them through the search box. Notes load on background threads, so waitForRows sleeps
 * and idles the main looper until the adapter holds the expected count, then asserts that count.
 * Scrolling is simulated by selecting the last row and calling the list's scroll listener with an
 * idle state, which loads the next page. A search swaps in a new adapter, and the second test
 * waits for that swap before counting rows.
 */
package com.jalravia.period.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.CalendarActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.NoteCompat;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineFragmentTest {

    /** Static caches outlive a test; load them as the start screen does. */
    @Before
    public void loadSettings() {
        AppSettings.initSettings(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the list holds count rows (the loaders work on threads). */
    private static void waitForRows(ListView list, int count) throws InterruptedException {
        // Gives up after 100 rounds of 20 ms, about two seconds, and then lets the assertion
        // report the count reached.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void notesPageByTwelveSearchHighlightsAndARowOpensTheCalendar() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        // Notes sit 1 to 14 days back with the text "walk i km", so the newest one is "walk 1 km".
        for (int i = 1; i <= 14; i++) {
            NoteCompat note = new NoteCompat(0, CycleCalculator.addDays(today, -i), false,
                    "walk " + i + " km", "", 0, 0, "", "");
            assertTrue(CycleCalculator.updateNote(c, AppSettings.db, note));
        }
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 0)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.timeline_list);
        // 12 notes a page; the 13th row read ahead shows the loader
        waitForRows(list, 13);
        AppStart.screenshot(a, new File("target/t10-timeline.png"));

        // Selecting row 12, the loader row, and then sending an idle scroll state is what starts
        // the next page load.
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        // mOnScrollListener is the list's private listener field, reached by reflection so it can
        // be called directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the last two notes and drops the loader row: 12 + 2 = 14.
        waitForRows(list, 14);

        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The query's case differs from the note text, so one match shows the search ignores case;
        // false leaves the query unsubmitted.
        search.setQuery("Walk 13", false);
        waitForRows(list, 1);
        // A fresh row view is built from the adapter so its highlighted text can be read.
        TextView text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.timeline_item_content_note_text);
        Spanned shown = (Spanned) text.getText();
        ForegroundColorSpan[] marks = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // The highlight starts at index 0, where the match begins.
        assertEquals(0, shown.getSpanStart(marks[0]));
        assertEquals("walk 13 km", shown.toString());

        // Clicking the single result opens the calendar on that note's day, 13 days back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CycleCalculator.addDays(today, -13), open.getLongExtra("current_time", 0));
        // Building the calendar from the captured intent checks that it starts on that day.
        Robolectric.buildActivity(CalendarActivity.class, open).setup();
    }

    @Test
    public void theNextPageOfASearchHoldsOnlyMatches() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        // Fifteen notes with a swim note as the oldest, so "walk" matches 14 of them and the
        // results span two pages.
        for (int i = 1; i <= 15; i++) {
            NoteCompat note = new NoteCompat(0, CycleCalculator.addDays(today, -i), false,
                    (i < 15 ? "walk " : "swim ") + i + " km", "", 0, 0, "", "");
            assertTrue(CycleCalculator.updateNote(c, AppSettings.db, note));
        }
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 0)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.timeline_list);
        waitForRows(list, 13);
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The unfiltered adapter is kept so the loop below can tell when the search result
        // replaces it.
        Object unfiltered = list.getAdapter();
        search.setQuery("walk", false);
        // Waiting for the adapter swap first stops the 13 rows of the unfiltered list from passing
        // the next check.
        for (int i = 0; i < 100 && list.getAdapter() == unfiltered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitForRows(list, 13);

        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Fourteen rows means the second page added only the two remaining walk notes and not the
        // swim note.
        waitForRows(list, 14);
    }
}
