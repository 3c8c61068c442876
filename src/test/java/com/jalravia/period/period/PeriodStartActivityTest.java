/*
 * Tests PeriodStartActivity, both from CalendarActivity's menu and started directly. pick sets the
 * date NumberPicker by days ago and presses Done; storePeriod reloads AppSettings.periods and
 * writes one period relative to today. The second test runs three picks against one stored period.
 * A start two days later moves that period's start. A start inside the moved period is refused
 * with a message. A start ten days after the moved start asks first and saves once confirmed.
 */
package com.jalravia.period.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.CalendarActivity;
import com.jalravia.period.CalendarActivityTest;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.period.tracker.pinkpad.calendar.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Adding a period start from the calendar, and the checks against the stored periods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeriodStartActivityTest {

    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; all picks and stored periods are offsets from it.
     */
    private final long today = CycleCalculator.today();

    /** Picks daysAgo on the wheel, which ends tomorrow, and presses Done. */
    private PeriodStartActivity pick(Intent intent, int daysAgo) {
        PeriodStartActivity a = Robolectric.buildActivity(PeriodStartActivity.class, intent).setup().get();
        ((NumberPicker) a.findViewById(R.id.date_pick)).setValue(178 - daysAgo);
        shadowOf(a).clickMenuItem(R.id.menu_done);
        // Runs whatever Done posted, such as a dialog or a finish, before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Reloads periods first, then stores a period from daysAgo back to daysAgo - bleedingDays
     * back. For example, storePeriod(40, 6) runs from day -40 to day -34.
     */
    private void storePeriod(int daysAgo, int bleedingDays) {
        AppSettings.reloadPeriods(c);
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, -daysAgo));
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.addDays(today, bleedingDays - daysAgo));
    }

    @Test
    public void calendarMenuAddsAStartAndTheCalendarShowsIt() throws Exception {
        storePeriod(50, 4);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(c, CalendarActivity.class).putExtra("from", 1)).setup().get();
        // Menu item id 2 must start PeriodStartActivity for a result.
        shadowOf(calendar).clickMenuItem(2);
        ShadowActivity.IntentForResult started = shadowOf(calendar).getNextStartedActivityForResult();
        assertEquals(PeriodStartActivity.class.getName(), started.intent.getComponent().getClassName());

        PeriodStartActivity a = pick(started.intent, 0);
        assertEquals(a.getString(R.string.today), ((TextView) a.findViewById(R.id.start_date_tip)).getText().toString());
        AppStart.screenshot(a, new File("target/t8-period-start.png"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(today, AppSettings.periods.get(0).getStartDate());

        View root = calendar.getWindow().getDecorView();
        // The calendar does not mark today before the result arrives; receiveResult with RESULT_OK
        // followed by idle makes it redraw with today as a period start.
        assertFalse(CalendarActivityTest.cell(CalendarActivityTest.dayView(root, today)).isMensesStart());
        shadowOf(calendar).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CalendarActivityTest.cell(CalendarActivityTest.dayView(root, today)).isMensesStart());
    }

    /**
     * Message text of the most recent AlertDialog; throws if no dialog has been shown yet.
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aStartNearAPeriodMovesItInsideItIsRefusedAndTooSoonAfterItAsksFirst() {
        storePeriod(40, 6);
        Intent intent = new Intent(c, PeriodStartActivity.class);
        // Day -38 falls two days after the stored start at day -40. The period is moved rather
        // than a second one added, so the count stays 1.
        assertTrue(pick(intent, 38).isFinishing());
        assertEquals(1, AppSettings.periods.size());
        assertEquals(CycleCalculator.addDays(today, -38), AppSettings.periods.get(0).getStartDate());

        // the moved period now ends 32 days ago
        PeriodStartActivity a = pick(intent, 34);
        // Day -34 lies inside the moved period (day -38 to day -32); it is refused, and the
        // activity stays open.
        assertTrue(dialogMessage().startsWith(a.getString(R.string.period_already_exist)));
        assertFalse(a.isFinishing());
        assertEquals(1, AppSettings.periods.size());

        a = pick(intent, 28);
        // The 10 is the gap from the moved start, day -38, to the new start, day -28.
        assertTrue(dialogMessage().startsWith(a.getString(R.string.two_period_short_tip, 10)));
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(CycleCalculator.addDays(today, -28), AppSettings.periods.get(0).getStartDate());
    }
}
