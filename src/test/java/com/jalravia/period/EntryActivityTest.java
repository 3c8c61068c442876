/*
 * Exercises the day entry screen, whose ViewPager shows one week per page as seven numbered day
 * slots. Each test opens the entry with a from value, which decides where back leads: 1 finishes
 * with RESULT_OK, and 2 starts the calendar on the shown day. Taps idle the main looper so the
 * posted work finishes before the database and views are checked. Slot views are found through
 * resource names built from a prefix and the slot number.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.subnote.NoteIntercourseActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/** The day entry: week strip, flow stars, intercourse switch and the way back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class EntryActivityTest {

    /**
     * from is read by the entry when back is pressed; the two tests use 1 and 2.
     */
    private static EntryActivity open(int from) {
        // The period list is static and outlives each test's fresh database: read it again.
        AppSettings.reloadPeriods(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class).putExtra("from", from);
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    private static void tap(View v) {
        v.performClick();
        // Runs 100 ms of posted work, so that saves and view updates from the click are done
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The current week is the page whose view id equals the pager's current position.
     */
    private static View weekPage(Activity entry) {
        ViewPager pager = entry.findViewById(R.id.date_list_layout);
        return pager.findViewById(pager.getCurrentItem());
    }

    @Test
    public void pickDaySetFlowToggleIntercourseAndLeave() throws Exception {
        EntryActivity entry = open(1);
        long today = AppSettings.dateUtil.today();
        // The slot of today on the strip, and the slot next to it.
        String dayOfMonth = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Scans slots from 1 until the date text equals today's day of month. The slot found is
        // where today sits on the opening week.
        int slot = 1;
        while (!((TextView) weekPage(entry).findViewById(slotId("card_item_date_", slot))).getText().toString().equals(dayOfMonth)) {
            slot++;
        }
        // The neighbour slot is the one before today, or the one after when today is slot 1. This
        // keeps it on the same page and one day away.
        int other = slot > 1 ? slot - 1 : slot + 1;
        // other − slot is −1 or +1, so picked is yesterday or tomorrow.
        long picked = AppSettings.dateUtil.addDays(today, other - slot);
        tap(weekPage(entry).findViewById(slotId("item_", other)));
        // The entry's date label reads one day ago or one day later, formatted from days_ago or
        // days_later with 1 and "day".
        assertEquals(entry.getString(other < slot ? R.string.days_ago : R.string.days_later, 1, "day"),
                ((TextView) entry.findViewById(R.id.entry_date)).getText().toString());

        // The second star stores symptom level 2 on the picked day, and that day's slot shows its
        // note marker.
        tap(entry.findViewById(R.id.star_2));
        assertEquals(2, AppSettings.dateUtil.getCell(entry, AppSettings.dbHelper, picked).getNote().getSymptomLevel());
        assertEquals(View.VISIBLE, weekPage(entry).findViewById(slotId("card_item_note_", other)).getVisibility());

        // The intercourse switch marks the day and also opens NoteIntercourseActivity.
        tap(entry.findViewById(R.id.sex_btn));
        assertTrue(AppSettings.dateUtil.getCell(entry, AppSettings.dbHelper, picked).getNote().isReminded());
        assertEquals(NoteIntercourseActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        AppStart.screenshot(entry, new File("target/entry.png"));

        // Opened with from 1, back ends the screen with RESULT_OK and starts nothing.
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void swipeMovesAWeekAndBackFromCalendarOpensCalendar() {
        EntryActivity entry = open(2);
        long today = AppSettings.dateUtil.today();
        ViewPager pager = entry.findViewById(R.id.date_list_layout);
        // Moving one page left without animation shows the previous week. The title then shows the
        // date 7 days before today.
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        long weekAgo = AppSettings.dateUtil.addDays(today, -7);
        assertEquals(AppSettings.dateUtil.formatDate(entry, weekAgo, entry.locale), entry.getSupportActionBar().getTitle().toString());

        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Opened with from 2, back starts the calendar at the date shown, here one week ago, and
        // finishes the entry.
        Intent calendar = shadowOf(entry).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(weekAgo, calendar.getLongExtra("current_time", 0));
        assertTrue(entry.isFinishing());
    }

    /** The id of a view of one day slot (1-7) of the strip, e.g. item_3. */
    private static int slotId(String name, int slot) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name + slot, "id", context.getPackageName());
    }
}
