/*
 * Robolectric tests drive the calendar-options and show/hide screens by tapping rows of a settings
 * list, then check the saved preferences and what the home, calendar and reminder screens show
 * with them. Each screen is reached the way a user would: a hub or reminder screen is clicked, and
 * the intent it started is used to build the next activity. The static helpers tap and choose
 * click a list row or a dialog item and then idle the main looper, so the click's posted work and
 * any dialog it opens have run before the next assertion. Other tests in this package import tap.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.CalendarActivity;
import com.jalravia.period.MainActivity;
import com.jalravia.period.adapter.ReportPeriodAdapterTest;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.pill.Pill;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Calendar options and show/hide options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CalendarSettingActivityTest {

    /**
     * Application context used to write the starting preferences and to read back what the screens
     * saved.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    /** Taps a row of the settings list; returns the dialog it opened, if any. */
    @SuppressWarnings("unchecked")
    static <D extends Dialog> D tap(View screen, int row) {
        ((ListView) screen.findViewById(R.id.setting_list)).performItemClick(null, row, row);
        // Clicks post their work to the main looper, so without idling here a dialog the row opens
        // would not yet be the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        // The unchecked cast is to whatever type the caller assigns; if the row opened no dialog,
        // this returns whichever dialog was shown last, or null.
        return (D) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks an item of a list-style AlertDialog and idles the looper so its click handler has
     * stored the choice before anything is asserted.
     */
    static void choose(AlertDialog dialog, int item) {
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstDayAndDateFormatAreFollowedByTheHomeAndTheCalendar() throws Exception {
        // commit rather than apply, so the flag is written before any activity below reads the
        // preferences.
        AppSettings.getPrefs(c).edit().putBoolean("is_new_user", false).commit();
        PeriodCompat period = new PeriodCompat();
        period.setStartDate(CycleCalculator.addDays(CycleCalculator.today(), -10));
        // The home screen's expected date is derived from this period's start, so the insert must
        // succeed.
        assertTrue(CycleCalculator.addPeriod(c, AppSettings.databaseUtils, period));

        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 5 of the settings hub starts the calendar settings screen; its intent is replayed
        // below.
        tap(hub.getWindow().getDecorView(), 5);
        Intent next = shadowOf(hub).getNextStartedActivity();
        CalendarSettingActivity screen = Robolectric.buildActivity(CalendarSettingActivity.class, next).setup().get();
        View root = screen.getWindow().getDecorView();
        choose(tap(root, 7), 1); // first day of week: Monday
        // The dialog's item 6 is stored as format code 5, as the next assertions show, so dialog
        // positions and stored codes are different numbers.
        choose(tap(root, 6), 6); // date format: yyyy-MM-dd
        assertEquals(1, AppSettings.getFirstDayOfWeek(c));
        assertEquals(5, AppSettings.getDateFormat(c));
        assertTrue(ReportPeriodAdapterTest.withText(root, "Monday") != null);
        AppStart.screenshot(screen, new File("target/t17-calendar-options.png"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The next period is expected 28 days after the logged start; for a start of 10 days ago
        // that is 18 days from today, printed in the chosen yyyy-MM-dd pattern.
        String expected = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(CycleCalculator.addDays(period.getStartDate(), 28)));
        assertEquals(expected, ((TextView) home.findViewById(R.id.period_date)).getText().toString());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        LinearLayout week = calendar.findViewById(R.id.calendar_week);
        // The week header starts from the first day chosen above, so its first label is Monday's.
        assertEquals("Mon", ((TextView) week.getChildAt(0)).getText().toString());
    }

    @Test
    public void showHideFromTheRemindersTurnsFeaturesOnAndOffByRowNotByPlace() throws Exception {
        AppSettings.setFuturePeriod(c, false);
        // 0x47 sets bits 0x01, 0x02, 0x04 and 0x40; turning ovulation off below leaves 0x41, so it
        // clears 0x02 and 0x04.
        AppSettings.setFlags(c, 0x47);
        Pill pill = new Pill();
        pill.setUid(AppSettings.getUid(c));
        pill.setClassify(1);
        pill.setNotificationSwitch(1);
        // An active pill reminder with classify 1 is what makes switching birth control off ask
        // first.
        AppSettings.pillDao.addPill(c, pill);

        // a reminder that needs future periods offers to turn them on
        ReminderActivity reminders = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View title = ReportPeriodAdapterTest.withText(reminders.getWindow().getDecorView(), "Period reminder");
        ((ViewGroup) title.getParent().getParent()).findViewById(R.id.item_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer starts the show/hide screen, whose intent is taken next.
        ReportPeriodAdapterTest.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(reminders).getNextStartedActivity();
        ShowHideOptionActivity screen = Robolectric.buildActivity(ShowHideOptionActivity.class, next).setup().get();
        View root = screen.getWindow().getDecorView();

        tap(root, 5); // future periods on
        assertTrue(AppSettings.isFuturePeriod(c));
        tap(root, 4); // ovulation off: its reminder bits go
        assertEquals(0x41, AppSettings.getFlags(c));
        // Rows are tapped by position, so after this removal the same index 5 reaches birth
        // control instead of future periods.
        tap(root, 1); // intercourse off: the condom row goes, the rows below move up
        assertEquals(6, ((ListView) root.findViewById(R.id.setting_list)).getAdapter().getCount());
        AlertDialog ask = tap(root, 5); // birth control, with a pill reminder: asks first
        ReportPeriodAdapterTest.press(ask, DialogInterface.BUTTON_NEGATIVE);
        // The negative button keeps the contraceptive setting on; only the positive one below
        // turns it off.
        assertTrue(AppSettings.isContraceptiveMedicine(c));
        ReportPeriodAdapterTest.press(tap(root, 5), DialogInterface.BUTTON_POSITIVE);
        assertTrue(!AppSettings.isContraceptiveMedicine(c));
        assertTrue(!AppSettings.isShowIntercourse(c) && !AppSettings.isHasOvulation(c));
        root.jumpDrawablesToCurrentState(); // ends the check boxes' animations
        AppStart.screenshot(screen, new File("target/t17-show-hide.png"));

        // Row 0 of the show/hide list opens the symptom settings screen.
        tap(root, 0);
        assertEquals(SypmSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
