/*
 * Robolectric tests of pill reminders end to end. Pills are saved through PillDao, and
 * NotificationPillService schedules alarms on its own threads. The tests read the alarms from the
 * AlarmManager shadow, fire them, and inspect the notifications and the activity a tap opens. Each
 * test runs in a zone where local time is between 16:00 and 17:00, so a 06:30 reminder is past and
 * a 20:30 one is still ahead today. Alarm intents and notifications carry the pill id plus
 * 20000000, which the helpers subtract or add to key results by pill id. Records written with
 * PillRecordStore feed the ring rules, and SnoozeTable holds the snooze end that rescheduling
 * reads back.
 */
package com.jalravia.period.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.jalravia.period.SnoozeReceiver;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.notification.AlertNotifier;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillBirthControl;
import com.jalravia.period.pill.PillCompat;
import com.jalravia.period.pill.PillInjection;
import com.jalravia.period.pill.PillPatch;
import com.jalravia.period.pill.PillRecord;
import com.jalravia.period.pill.PillVRing;
import com.jalravia.period.pill.SnoozeTable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationPillServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone machineZone;

    /** Runs in a zone where it is now between 16:00 and 17:00, so 06:30 is past and 20:30 ahead. */
    @Before
    public void fourOClock() {
        machineZone = TimeZone.getDefault();
        // The offset brings the current UTC hour to 16: at 09 UTC it is +7, at 20 UTC it is -4. At
        // 00 or 01 UTC the raw offset of 16 or 15 is too large for a zone, so 24 is taken off,
        // giving -8 or -9 and 16:00 of the previous local day.
        int offset = 16 - (int) (System.currentTimeMillis() / 3600000L % 24);
        // %+03d gives a signed two-digit hour, as in GMT+07:00 or GMT-04:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
    }

    @After
    public void restoreZone() {
        // TimeZone.setDefault is process-wide, so the machine's zone is put back after each test.
        TimeZone.setDefault(machineZone);
    }

    private static long daysAgo(int days) {
        return AppSettings.DateUtils.addDays(AppSettings.DateUtils.today(), -days);
    }

    /** A saved pill of type with its reminder at hour:30; setup adjusts the type settings. */
    private Pill pill(int type, long start, int hour, Setup setup) {
        Pill pill = new Pill();
        pill.setUid(AppSettings.getUserId(context));
        pill.setClassify(1);
        pill.setPillType(type);
        pill.setName("P" + type);
        // Reloads the row by the id insertPill returns, so the later update targets the stored
        // row.
        pill = AppSettings.PillDao.getPill(context, AppSettings.PillDao.insertPill(context, pill), false);
        pill.setNotificationSwitch(1);
        pill.setStartDate(start);
        pill.setHour(hour);
        pill.setMinute(30);
        // Types 3, 5 and 7 map to oral, ring and patch, and any other type, here 9, is wrapped as
        // an injection, so setup lambdas can cast to the class they expect.
        PillCompat compat = type == 3 ? new PillBirthControl(context, pill) : type == 5 ? new PillVRing(context, pill)
                : type == 7 ? new PillPatch(context, pill) : new PillInjection(context, pill);
        if (setup != null) {
            setup.apply(compat);
        }
        // The update goes through the type wrapper, so settings changed by setup are written along
        // with the pill's own fields.
        AppSettings.PillDao.updatePill(context, compat);
        return pill;
    }

    interface Setup {
        void apply(PillCompat compat);
    }

    private void record(Pill pill, int status, long date) {
        PillRecord record = new PillRecord();
        record.setPillId(pill.getId());
        record.setStatus(status);
        record.setDate(date);
        new PillRecordStore().insertRecord(context, record);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the pill scheduler to its end; alarm time by pill id. */
    private Map<Long, Long> schedule() throws InterruptedException {
        // Threads alive before the call are recorded so that only the ones the scheduler starts
        // are joined, each for up to 10 seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.setupService(NotificationPillService.class).scheduleAllPills(context);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
        Map<Long, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            // Subtracting 20000000 from the alarm's id extra turns it back into the pill id.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) - 20000000L, alarm.triggerAtTime);
        }
        return alarms;
    }

    private Notification shown(Pill pill) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification((int) pill.getId() + 20000000);
    }

    @Test
    public void reminderFiresAtItsTimeSaysNofNAndTapOpensThePill() throws Exception {
        Pill pill = pill(3, daysAgo(2), 20, null);
        Map<Long, Long> alarms = schedule();
        // 20:30 is (20*60+30)*60000 = 73800000 ms after the start of today.
        assertEquals(AppSettings.DateUtils.today() + (20 * 60 + 30) * 60000L, (long) alarms.get(pill.getId()));

        // Only one pill was saved, so the first scheduled alarm belongs to it.
        alarmManager().fireAlarm(alarmManager().getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shown(pill);
        // A start two days ago makes today day 3, and 21 is the default number of pill days.
        assertEquals("P3(Day 3 of 21 days)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(20000000, opened.getIntExtra("notification_type", 0));
        // The opened screen receives the negated pill id as its pill model.
        assertEquals(-pill.getId(), opened.getIntExtra("notification_pill_model", 0));
    }

    @Test
    public void snoozeRemindsAgainAfterItsInterval() throws Exception {
        Pill pill = pill(3, daysAgo(2), 6, c -> {
            c.getPill().setSnoozeInterval(10);
            c.getPill().setSnoozeRepeat(2);
        });
        // An interval of 10 and 2 repeats give three times starting at 6:30, all before the 16:00
        // hour, so the scheduler is expected to set no alarm.
        assertTrue(schedule().isEmpty());   // 6:30, 6:40 and 6:50 are past

        int id = (int) pill.getId() + 20000000;
        // Sending the snooze action with the notification id stands in for a tap on the snooze
        // button.
        context.sendBroadcast(new Intent(SnoozeReceiver.getSnoozeAction()).setPackage(context.getPackageName()).putExtra("id", id));
        shadowOf(Looper.getMainLooper()).idle();
        long until = new SnoozeTable(context).getSnoozeTime(id);
        // The snooze end is expected about 10 minutes from now, with one minute of slack.
        assertTrue(Math.abs(until - System.currentTimeMillis() - 10 * 60000L) < 60000L);
        // The next scheduling run must use the snooze end as the alarm time in place of the daily
        // 20:30.
        assertEquals(until, (long) schedule().get(pill.getId()));
    }

    /** Patch days 0/7/14 of 21 + break; injections every N weeks or months; ring change days. */
    @Test
    public void scheduleRulesPerType() throws Exception {
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.setTimeInMillis(AppSettings.DateUtils.today());
        monthAgo.add(Calendar.MONTH, -1);
        Setup twoWeeks = c -> {
            ((PillInjection) c).setWeek(2);
            ((PillInjection) c).setUnit(0);
        };
        Set<Long> due = new HashSet<>();
        // The patch started 7 days ago is on index 7, a change day; the one started 22 days ago is
        // on index 22, inside the break that follows day 21.
        due.add(pill(7, daysAgo(7), 20, null).getId());
        pill(7, daysAgo(22), 20, null);                       // break
        due.add(pill(9, daysAgo(14), 20, twoWeeks).getId());
        pill(9, daysAgo(7), 20, twoWeeks);
        // With no setup the injection keeps its default interval, so a start one calendar month
        // back is expected due and one a day (86400000 ms) later not.
        due.add(pill(9, monthAgo.getTimeInMillis(), 20, null).getId());   // every month
        pill(9, monthAgo.getTimeInMillis() + 86400000L, 20, null);
        // A ring started 21 days ago with no record is due for removal; one started 10 days ago is
        // still mid-wear.
        due.add(pill(5, daysAgo(21), 20, null).getId());      // no record: out after 21 days
        pill(5, daysAgo(10), 20, null);
        Pill removed = pill(5, daysAgo(40), 20, null);
        // A removal 7 days ago ends the 7 out-days, so reinsertion is due; a removal 3 days ago is
        // mid-break.
        record(removed, -1, daysAgo(7));                     // back in after 7 days
        due.add(removed.getId());
        Pill resting = pill(5, daysAgo(40), 20, null);
        record(resting, -1, daysAgo(3));
        // A start of today counts as a due day; the starts in the future below produce no alarm.
        due.add(pill(9, daysAgo(0), 20, null).getId());      // a monthly start day
        pill(9, daysAgo(-14), 20, twoWeeks);                  // none before the start
        pill(7, daysAgo(-7), 20, null);
        pill(5, daysAgo(-28), 20, null);

        // Comparing key sets checks both that every due pill got an alarm and that no other pill
        // did.
        assertEquals(due, schedule().keySet());
    }

    /** The oral pill's break posts nothing unless it has placebo pills; a worn ring gets its remove text. */
    @Test
    public void whatTheReminderShowsPerType() {
        // A start 23 days ago puts today on index 23, which is break day 3 after 21 pills.
        Pill onBreak = pill(3, daysAgo(23), 20, null);
        Pill placebo = pill(3, daysAgo(23), 20, c -> ((PillBirthControl) c).setPlaceboSwitch(true));
        Pill ring = pill(5, daysAgo(30), 20, c -> ((PillVRing) c).setRemoveTip("Take the ring out"));
        // The ring was inserted 21 days ago, so removal is due and the title is expected to be its
        // remove text.
        record(ring, 1, daysAgo(21));
        for (Pill pill : new Pill[]{onBreak, placebo, ring}) {
            // Each alert is posted directly through AlertNotifier with the same pill id plus
            // 20000000 the scheduler uses, without going through alarms.
            new AlertNotifier().showAlert(context, (int) pill.getId() + 20000000, -1);
        }
        assertEquals(null, shown(onBreak));
        assertNotNull(shown(placebo));
        assertEquals("Take the ring out", shown(ring).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
