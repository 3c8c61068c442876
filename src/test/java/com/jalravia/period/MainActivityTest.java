/*
 * Opens the home screen of a returning user and checks the days-left counter, status texts, the
 * pill line, and where each card, menu item and notification launch leads. Periods are stored
 * through CycleCalculator.addPeriod relative to today, so the expected numbers follow from a
 * 28-day cycle. open builds MainActivity with given extras and idles the main looper, so texts
 * filled by posted work are set before they are read. The pill helper is public so other tests can
 * add a reminder for the current user.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.setting.SettingsActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts past the onboarding, with no settings or state left by earlier tests.
        AppStart.returningUser(app);
    }

    /** A pill of the current user with its reminder on. */
    public static void addPillReminder(Context c) {
        // Stores the pill under the current user's uid with its notification switch set to 1,
        // which makes the home show the pill line.
        Pill pill = new Pill();
        pill.setUid(AppSettings.getUid(c));
        pill.setClassify(1);
        pill.setPillType(3);
        pill.setNotificationSwitch(1);
        AppSettings.pillDao.addPill(c, pill);
    }

    @Test
    public void homeShowsDaysToNextPeriod() throws Exception {
        // A period 10 days ago: 28 − 10 = 18 days left, and the next period is dated 28 days after
        // its start.
        long start = addPeriod(10);
        MainActivity home = open(new Intent());

        assertEquals("18", text(home, R.id.days_value));
        assertEquals("days left", text(home, R.id.days_tip_bottom));
        assertEquals(CycleCalculator.formatDisplayDate(home, CycleCalculator.addDays(start, 28), home.locale),
                text(home, R.id.period_date));
        // the cycle strip starts on today, day 11: inside the fertile window (ovulation on day 15)
        assertEquals("Fertile", text(home, R.id.period_status_text));
        AppStart.screenshot(home, new File("target/home.png"));
    }

    @Test
    public void homeShowsPeriodDayLateDaysPregnancyAndPill() throws Exception {
        // A period that started yesterday makes today day 2 of the period.
        addPeriod(1);
        MainActivity home = open(new Intent());
        assertEquals("2", text(home, R.id.days_value));
        assertEquals("day of period", text(home, R.id.days_tip_bottom));

        // The first period is removed so that only the new one counts. A start 35 days ago gives
        // 35 − 28 = 7 days late.
        CycleCalculator.deletePeriod(app, AppSettings.databaseUtils, AppSettings.periods.get(0));
        addPeriod(35);
        home = open(new Intent());
        assertEquals("7", text(home, R.id.days_value));
        assertEquals("days late", text(home, R.id.days_tip_bottom));

        AppSettings.setPregnancyMode(app, true);
        // Pregnancy mode replaces the counter with the pregnancy's weeks and days from the same
        // stored period, and it is switched off again for the pill check.
        assertEquals("5 weeks, 1 days", text(open(new Intent()), R.id.pregnancy_wd_text));
        AppSettings.setPregnancyMode(app, false);

        addPillReminder(app);
        home = open(new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.med_layout).getVisibility());
        // The message shows the actual text if it fails.
        assertTrue(text(home, R.id.med_text), text(home, R.id.med_text).startsWith("Day 1 of 21"));
    }

    @Test
    public void cardsMenuAndNotificationsOpenTheirScreens() throws Exception {
        MainActivity home = open(new Intent());
        RecyclerView list = home.findViewById(R.id.main_list);
        List<String> opened = new ArrayList<>();
        // Each card is scrolled into view so that its holder is bound. The first child of its
        // parent view is then clicked, and only clicks that are handled add the started activity
        // to the list. The result is the order of the cards' targets.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup card = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.parent);
            if (card.getChildCount() > 0 && card.getChildAt(0).performClick()) {
                opened.add(shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
            }
        }
        assertEquals(Arrays.asList(".CalendarActivity", ".EntryActivity", ".subnote.NoteSymptomActivity",
                ".ReportActivity", ".setting.ReminderActivity", ".setting.SetPinActivity",
                ".setting.BackupActivity", ".setting.ForumActivity"), shortNames(opened));

        // Menu item 1 opens the settings.
        shadowOf(home).clickMenuItem(1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A launch from notification type 64 makes home forward at once to the day entry, with
        // notification_date as the entry's date.
        home = open(new Intent().putExtra("notification", true).putExtra("notification_type", 64)
                .putExtra("notification_date", 1234L));
        Intent entry = shadowOf(home).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(1234L, entry.getLongExtra("date", 0));
    }

    private List<String> shortNames(List<String> names) {
        List<String> out = new ArrayList<>();
        for (String name : names) {
            // getShortClassName may keep the package in front. Stripping "com.jalravia.period"
            // leaves the same dotted form for every name.
            out.add(name.replace("com.jalravia.period", ""));
        }
        return out;
    }

    /** Stores a period that started daysAgo days ago, as the app's period screens do. */
    private long addPeriod(int daysAgo) {
        PeriodCompat period = new PeriodCompat();
        period.setStartDate(CycleCalculator.addDays(CycleCalculator.today(), -daysAgo));
        // addPeriod must report that it stored the period, or the expected numbers would not hold.
        assertTrue(CycleCalculator.addPeriod(app, AppSettings.databaseUtils, period));
        return period.getStartDate();
    }

    private MainActivity open(Intent extras) {
        Intent intent = new Intent(app, MainActivity.class).putExtras(extras);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work that setup posted, so the views hold their final texts.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
