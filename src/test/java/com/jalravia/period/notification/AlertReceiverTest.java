/*
 * Tests the reminder path: a period-alert setting stored in AppSettings, scheduling through
 * NotificationPeriodService into the shadow AlarmManager and JobScheduler, and the notification
 * posted when the alarm fires. arm refreshes the period cache, runs scheduleAllNotifications, then
 * polls for an alarm instead of assuming scheduling has finished when the call returns. The first
 * test also checks the backing job ids and that a repeat of the same reminder shows nothing. The
 * second test covers moving an old string setting into the JSON form, and the day-of-year check of
 * the period-input reminder.
 */
package com.jalravia.period.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.service.CheckJobService;
import com.jalravia.period.service.NotificationPeriodService;
import com.jalravia.period.service.ReminderJobService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlertReceiverTest {

    /**
     * The Robolectric application context, shared by the helper and both tests.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    /** Runs the period alarm service as NotificationHelper enqueues it and waits for its alarm. */
    private ShadowAlarmManager.ScheduledAlarm arm() throws Exception {
        NotificationHelper.getInstance().updatePeriodCache(c, true);
        NotificationPeriodService service = Robolectric.buildService(NotificationPeriodService.class).create().get();
        service.scheduleAllNotifications(service);
        ShadowAlarmManager alarms = shadowOf(c.getSystemService(AlarmManager.class));
        // Polls every 20 ms, up to 100 times (about 2 s), until any alarm is scheduled.
        for (int i = 0; i < 100 && alarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Returns null if no alarm turned up, which the caller's assertNotNull catches.
        return alarms.getNextScheduledAlarm();
    }

    @Test
    public void periodReminderForTodayIsPostedWhenItsAlarmGoesOff() throws Exception {
        CycleCalculator.insertDate(c, AppSettings.databaseUtils, CycleCalculator.addDays(CycleCalculator.getTodayStart(), -20));
        // the next period is 8 days away; the reminder is set to fire in an hour from now
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        // Checks for exactly 00:00 after adding the hour, the one time the expected alarm must be
        // moved by a minute.
        if (at.get(Calendar.HOUR_OF_DAY) == 0 && at.get(Calendar.MINUTE) == 0) {
            at.add(Calendar.MINUTE, 1); // midnight reminders go off 30 s late
        }
        // Worked example: if the alarm falls later today, daysBetween is 0 and day is 8; if adding
        // the hour crosses midnight, daysBetween is 1 and day becomes 7. The day offset is counted
        // from the alarm's own date.
        int day = 8 - CycleCalculator.daysBetween(CycleCalculator.getTodayStart(), at.getTimeInMillis());
        JSONObject setting = new JSONObject().put("day", day).put("hour", at.get(Calendar.HOUR_OF_DAY))
                .put("minute", at.get(Calendar.MINUTE)).put("describe", "Period in " + day + " days");
        AppSettings.setPeriodAlert(c, setting.toString());
        AppSettings.setAlertMode(c, 1);

        ShadowAlarmManager.ScheduledAlarm alarm = arm();
        assertNotNull(alarm);
        // The expected trigger time has its seconds and milliseconds cleared, so the alarm must
        // fire exactly on the minute.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // the job that backs the alarm up has the same id as the reminder
        JobScheduler jobs = c.getSystemService(JobScheduler.class);
        // Waits up to about 2 s for job 1 to be scheduled, since it is not assumed to exist as
        // soon as the alarm does.
        for (int i = 0; i < 100 && jobs.getPendingJob(1) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(ReminderJobService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        // Worked example: with the alarm 3,600,000 ms away and a job latency of 3,590,000 ms,
        // delay is -10,000. That is within the 60,000 ms tolerance, which absorbs the time spent
        // between scheduling and this line.
        long delay = jobs.getPendingJob(1).getMinLatencyMillis() - (alarm.getTriggerAtMs() - System.currentTimeMillis());
        assertTrue("job delay off by " + delay, Math.abs(delay) < 60000);
        // the next-day check keeps its own job id
        ReminderScheduler.getInstance().scheduleNextCheck(c);
        assertEquals(ReminderJobService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        assertEquals(CheckJobService.class.getName(), jobs.getPendingJob(6).getService().getClassName());

        // Sends the alarm's PendingIntent as the system would at the trigger time; idle then runs
        // the work this posts on the main looper.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager nm = shadowOf(c.getSystemService(NotificationManager.class));
        Notification n = nm.getNotification(1);
        assertEquals("Period in 8 days", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1", n.getChannelId());
        assertTrue(ReminderStore.getInstance().isShown(c, 1));

        // the job or a second alarm the same day shows nothing more
        c.getSystemService(NotificationManager.class).cancelAll();
        // Repeats reminder 1 for 8 days after cancelAll has emptied the shade. Because
        // ReminderStore marked it shown, the count stays at 0.
        c.sendBroadcast(new Intent(AlertReceiver.ACTION).setPackage(c.getPackageName()).putExtra("id", 1).putExtra("days", 8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, nm.size());
    }

    @Test
    public void oldReminderSettingsAreMovedAndThePeriodInputReminderKeepsToItsDay() throws Exception {
        // Writes the old string form "2#9:30" and an empty fertility setting. The assertions below
        // expect them to become day 2, 9:30 with a default description, and the fertile reminder
        // turned off.
        AppSettings.getPreferences(c).edit().putString("period_alert", "2#9:30").putString("fertility_alert", "").commit();
        AppSettings.setAlertMode(c, 1 | 2);
        NotificationPeriodService service = Robolectric.buildService(NotificationPeriodService.class).create().get();
        service.scheduleAllNotifications(service);
        // Polls every 20 ms, up to 100 times, until the alert mode drops to 1, because the move is
        // not assumed to finish inside scheduleAllNotifications.
        for (int i = 0; i < 100 && AppSettings.getAlertMode(c) != 1; i++) {
            Thread.sleep(20);
        }
        // the fertile reminder had no setting and is switched off
        assertEquals(1, AppSettings.getAlertMode(c));
        JSONObject period = new JSONObject(AppSettings.getPeriodAlert(c));
        assertEquals(2, period.getInt("day"));
        assertEquals(9, period.getInt("hour"));
        assertEquals(30, period.getInt("minute"));
        assertEquals("Your period is expected in 2 days.", period.getString("describe"));

        // the period-input alarm carries the day of the year it is meant for
        ShadowNotificationManager nm = shadowOf(c.getSystemService(NotificationManager.class));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Worked example: on day 100 of the year, an alarm for day 99 posts nothing. On January 1
        // it passes 2 instead of 0, which is still a day other than today.
        new AlertNotifier().showAlert(c, 64, today == 1 ? 2 : today - 1);
        assertEquals(0, nm.size());
        new AlertNotifier().showAlert(c, 64, today);
        assertEquals("Don't forget to log your period.", nm.getNotification(64).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
