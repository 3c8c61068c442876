/*
 * Opens the month calendar on two stored periods of 2025 and reads each day's Cell through the
 * private field of its CalendarCell. The test checks which April days are stored, predicted,
 * fertile or on ovulation. It then pages to May, taps a day, and follows the day entry's back key
 * to a calendar reopened on that day. The static helpers find a day's view by depth-first search
 * of the view tree, and the other screens' tests reuse them.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model.Cell;
import com.jalravia.period.view.CalendarCell;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

/** The month calendar: stored, predicted, fertile and ovulation days, paging, and a day's entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarActivityTest {

    /** Stores a period from start to end (both days of 2025, months from 0), as the app does. */
    static void store(Context c, int month, int day, int endMonth, int endDay) {
        // Months count from 0, so (2, 1) is March 1. The start is stored first and the end is then
        // set on that period.
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.toMillis(2025, month, day));
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.toMillis(2025, endMonth, endDay));
    }

    /** The view that shows a day, among the views of the month pages. */
    public static CalendarCell dayView(View root, long date) throws Exception {
        // A CalendarCell is a leaf: it matches only when its Cell's date equals the wanted millis.
        // Otherwise the search goes depth-first through the children and returns the first match,
        // or null when no page shows that day.
        if (root instanceof CalendarCell) {
            Cell cell = cell(root);
            return cell != null && cell.getNote().getDate() == date ? (CalendarCell) root : null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            CalendarCell found = dayView(((ViewGroup) root).getChildAt(i), date);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Cell cell(View dayView) throws Exception {
        // Reads CalendarCell's private cell field by reflection, since the day's flags are only
        // held there.
        Field f = CalendarCell.class.getDeclaredField("cell");
        f.setAccessible(true);
        return (Cell) f.get(dayView);
    }

    static Cell cellOf(CalendarActivity a, int month, int day) throws Exception {
        return cell(dayView(a.getWindow().getDecorView(), CycleCalculator.toMillis(2025, month, day)));
    }

    static String monthText(CalendarActivity a) {
        return ((TextView) a.findViewById(R.id.calendar_month)).getText().toString();
    }

    @Test
    public void showsTheMonthsDaysPagesAndOpensADayWhoseEntryComesBackToIt() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The period list is static, so it is reloaded for this test's fresh database before
        // periods are stored.
        AppSettings.reloadPeriods(c);
        // Stores March 1–5 and March 29–April 2. The second period sets the predictions below.
        store(c, 2, 1, 2, 5);
        store(c, 2, 29, 3, 2);
        // as the timeline opens it
        Intent intent = new Intent(c, CalendarActivity.class).putExtra("from", 3)
                .putExtra("current_time", CycleCalculator.toMillis(2025, 3, 10)).putExtra("last_id", 10);
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        // current_time of April 10 makes the calendar open on April.
        assertEquals("April 2025", monthText(a));
        // April 2 is the last stored day, so April 3 is no longer a period day.
        assertTrue(cellOf(a, 3, 2).isMensesDay() && !cellOf(a, 3, 2).isPrediction());
        assertTrue(!cellOf(a, 3, 3).isMensesDay());
        // The next period is predicted for March 29 + 28 days = April 26. Ovulation falls 14 days
        // earlier, on April 12, and the fertile window covers April 10.
        assertTrue(cellOf(a, 3, 10).isFertile() && cellOf(a, 3, 12).isOvulation());
        assertTrue(cellOf(a, 3, 26).isMensesDay() && cellOf(a, 3, 26).isPrediction());
        // the period days are filled once drawn, so the second drawing shows them
        AppStart.screenshot(a, new File("target/t8-calendar.png"));
        AppStart.screenshot(a, new File("target/t8-calendar.png"));

        a.findViewById(R.id.calendar_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 2025", monthText(a));
        long may3 = CycleCalculator.toMillis(2025, 4, 3);
        // Tapping May 3 starts the entry with that date and the calendar's from value of 3, and
        // finishes the calendar.
        dayView(a.getWindow().getDecorView(), may3).performClick();
        Intent entry = shadowOf(a).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(may3, entry.getLongExtra("date", 0));
        assertEquals(3, entry.getIntExtra("from", 0));
        assertTrue(a.isFinishing());

        EntryActivity e = Robolectric.buildActivity(EntryActivity.class, entry).setup().get();
        // Pressing back in an entry opened with from 3 starts the calendar again, which reopens on
        // the month and day that were picked.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(e).getNextStartedActivity();
        CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class, back).setup().get();
        assertEquals("May 2025", monthText(again));
        assertEquals(may3, again.selectedDate);
    }
}
