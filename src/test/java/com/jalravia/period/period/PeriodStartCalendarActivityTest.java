/*
 * Tests PeriodStartCalendarActivity's month grid, and MonthGrid on its own. day finds a cell by
 * scanning the RecyclerView's laid-out month pages for the one tagged with monthStart, then that
 * page's week rows for a DayInfo tag with the wanted day number. The tests tap cells, press
 * btn_save, reload the periods and check the database, with AppStart.settle between steps. A
 * separate test builds one month directly to check the last row when weeks start late in the week.
 */
package com.jalravia.period.period;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.calendar.DayInfo;
import com.jalravia.period.calendar.MonthGrid;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

/** Marking period days on the month grid and saving them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeriodStartCalendarActivityTest {

    /** The day's cell on the page of the month that starts at monthStart. */
    static View day(PeriodStartCalendarActivity a, long monthStart, int day) {
        // The activity's list and each page's inner weeks container share the id calendar_layout;
        // searching from a page (below) finds its inner container.
        RecyclerView list = a.findViewById(R.id.calendar_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares against the page's tag as a Long; pages tagged with any other value or type
            // never match.
            if (Long.valueOf(monthStart).equals(list.getChildAt(i).getTag())) {
                ViewGroup weeks = list.getChildAt(i).findViewById(R.id.calendar_layout);
                for (int w = 0; w < weeks.getChildCount(); w++) {
                    ViewGroup week = (ViewGroup) weeks.getChildAt(w);
                    for (int d = 0; d < week.getChildCount(); d++) {
                        // Every child of a week row is cast to DayInfo through its tag, so each
                        // cell must carry one.
                        if (((DayInfo) week.getChildAt(d).getTag()).dayNumber == day) {
                            return week.getChildAt(d);
                        }
                    }
                }
            }
        }
        // Returned when the month's page is not among the laid-out children; a caller's
        // performClick then throws and fails the test.
        return null;
    }

    @Test
    public void tappedDaysBecomeAPeriodThatSaveStores() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // a second account
        AppSettings.setUid(c, 2);
        AppSettings.reloadPeriods(c);
        long monthStart = CycleCalculator.getMonthStart(System.currentTimeMillis());
        // An earlier period 60 days before the month starts, so that after saving there are two
        // periods.
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(monthStart, -60));
        // from the home's period card
        Intent intent = new Intent(c, PeriodStartCalendarActivity.class).putExtra("edit_type", 3);
        PeriodStartCalendarActivity a = Robolectric.buildActivity(PeriodStartCalendarActivity.class, intent).setup().get();
        AppStart.settle(a);
        assertEquals(a.getString(R.string.add_period), a.getSupportActionBar().getTitle().toString());

        day(a, monthStart, 1).performClick();
        AppStart.settle(a);
        day(a, monthStart, 3).performClick();
        AppStart.settle(a);
        a.findViewById(R.id.btn_save).performClick();
        AppStart.settle(a);
        AppStart.screenshot(a, new File("target/t8-period-days.png"));

        AppSettings.reloadPeriods(c);
        // The earlier period plus the one made by tapping the 1st and the 3rd.
        assertEquals(2, AppSettings.periods.size());
        assertEquals(monthStart, AppSettings.periods.get(0).getStartDate());
        // bleeding from the 1st to the 3rd
        assertEquals(2, AppSettings.periods.get(0).getPeriodLength(true));
    }

    @Test
    public void aMonthStartingBeforeTheWeekStartDayShowsAllItsDays() {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.setFirstDayOfWeek(c, 6);
        Calendar january = Calendar.getInstance();
        january.clear();
        // a Friday: six blanks before it with weeks starting on Saturday
        january.set(2027, Calendar.JANUARY, 1);
        LinearLayout weeks = new LinearLayout(c);
        // Zero-size layout params on a bare LinearLayout, which MonthGrid fills with week rows.
        weeks.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        new MonthGrid(c, weeks, january.getTimeInMillis(), new HashMap<>(), true);
        ViewGroup last = (ViewGroup) weeks.getChildAt(weeks.getChildCount() - 1);
        // Worked example: the month's 1st is a Friday and weeks start on Saturday, so row 1 holds
        // only the 1st, at index 6. The following rows hold 2–8, 9–15, 16–22 and 23–29, and row 6
        // holds the 30th and 31st, with the 31st at index 1.
        assertEquals(31, ((DayInfo) last.getChildAt(1).getTag()).dayNumber);
    }

    @Test
    public void aDayAWeekAfterAPeriodAsksAndIsSavedAsSpotting() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.reloadPeriods(c);
        long monthStart = CycleCalculator.getMonthStart(System.currentTimeMillis());
        // The earlier period runs from the day before monthStart to the 2nd of the month.
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(monthStart, -1));
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.addDays(monthStart, 1));
        // from the day entry
        Intent intent = new Intent(c, PeriodStartCalendarActivity.class).putExtra("edit_type", 2);
        PeriodStartCalendarActivity a = Robolectric.buildActivity(PeriodStartCalendarActivity.class, intent).setup().get();
        AppStart.settle(a);

        // The 8th lies 8 days after that period's start (day -1 to day 7), which triggers the
        // new-period-or-spotting question.
        day(a, monthStart, 8).performClick();
        // spotting is the preselected answer, and the only one ticked
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Only 8 days since your last period. Is this a new period or spotting?", ((TextView) d.findViewById(R.id.tip)).getText().toString());
        assertEquals("Spotting", ((TextView) ((ViewGroup) d.findViewById(R.id.spot_layout)).getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.spot_check).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.new_check).getVisibility());
        // Confirms the preselected answer, spotting, before saving.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle(a);
        a.findViewById(R.id.btn_save).performClick();
        AppStart.settle(a);

        AppSettings.reloadPeriods(c);
        assertEquals(1, AppSettings.periods.size());
        // The 8th is stored as a note with type2 2, and the period count stays 1, so no new period
        // was made.
        assertEquals(2, AppSettings.db.getNote(c, CycleCalculator.addDays(monthStart, 7), false).getType2());

        // opened again and saved untouched, the spotting mark stays
        a = Robolectric.buildActivity(PeriodStartCalendarActivity.class, intent).setup().get();
        AppStart.settle(a);
        a.findViewById(R.id.btn_save).performClick();
        AppStart.settle(a);
        assertEquals(2, AppSettings.db.getNote(c, CycleCalculator.addDays(monthStart, 7), false).getType2());
    }
}
