/*
 * Covers the background paths: tapping a posted reminder, the boot broadcast, the daily update
 * alarm, and the once-a-day self check. The reminder test posts notification 64, sends its content
 * intent, and follows the splash it starts until the day entry opens. The boot test stores a
 * period, dates the prediction cache to yesterday, and checks three things after the broadcast.
 * The cache must be rewritten today, two alarms must be set, a periodic job must exist, and a boot
 * time must be recorded. The test then fires the update alarm to check that a stale cache is
 * rebuilt a second time.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jalravia.period.autocheck.AutoCheckService;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.notification.AlertNotifier;
import com.jalravia.period.notification.NotificationHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void tappingThePeriodInputReminderOpensTheDayEntryOfThatDay() throws Exception {
        // a returning user, with free space for the start screen's storage check
        AppSettings.getPrefs(c).edit().putBoolean("is_new_user", false).commit();
        // Gives the data directory 50000 free blocks out of 100000, so the splash does not stop at
        // the low-storage dialog.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        // The notification is posted under id 64, which is the id looked up on the next line.
        new AlertNotifier().showAlert(c, 64, 0);
        Notification n = shadowOf(c.getSystemService(NotificationManager.class)).getNotification(64);
        // Sending the content intent starts an activity only after the main looper runs, hence the
        // idle before the check.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(64, start.getIntExtra("notification_type", 0));

        // Follows at most 5 hops from the splash. The chain must end on the day entry for the
        // start of today.
        Activity last = AppStart.follow(start, 5);
        assertEquals(EntryActivity.class, last.getClass());
        assertEquals(CycleCalculator.getTodayStart(), last.getIntent().getLongExtra("date", 0));
    }

    @Test
    public void bootRearmsTheDailyAlarmsAndTheNewDayRebuildsThePredictions() throws Exception {
        // One period that started 20 days ago, which gives the predictions something to compute
        // from.
        CycleCalculator.insertDate(c, AppSettings.databaseUtils, CycleCalculator.addDays(CycleCalculator.getTodayStart(), -20));
        // Dating the cache to yesterday means a passing check proves the cache was written again.
        staleCache();
        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertPredictionsOfToday();

        ShadowAlarmManager alarms = shadowOf(c.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // The boot arms exactly two alarms. Their order is not fixed, so the update alarm is
        // picked by its action ending in "updatedata".
        assertEquals(2, set.size());
        boolean updateFirst = shadowOf(set.get(0).operation).getSavedIntent().getAction().endsWith("updatedata");
        ShadowAlarmManager.ScheduledAlarm update = set.get(updateFirst ? 0 : 1);
        ShadowAlarmManager.ScheduledAlarm daily = set.get(updateFirst ? 1 : 0);
        // The update alarm fires at the start of tomorrow.
        assertEquals(CycleCalculator.addDays(CycleCalculator.getTodayStart(), 1), update.getTriggerAtMs());
        // The other alarm carries id 0 and repeats once a day.
        assertEquals(0, shadowOf(daily.operation).getSavedIntent().getIntExtra("id", -1));
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertTrue(c.getSystemService(JobScheduler.class).getPendingJob(0).isPeriodic());
        assertTrue(AutoCheckStore.getInstance().getLastBootTime(c) > 0);

        // at the start of the next day the stale predictions are built again
        staleCache();
        // Firing the update alarm's PendingIntent acts as the start of the next day.
        update.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertPredictionsOfToday();
    }

    /** Predictions written yesterday. */
    private void staleCache() {
        NotificationHelper.getInstance().getCachePrefs(c).edit().putString("period_cache",
                "{\"update_time\":" + CycleCalculator.addDays(CycleCalculator.getTodayStart(), -1) + "}").commit();
    }

    /** Written today, from which NotificationPeriodService arms the reminders. */
    private void assertPredictionsOfToday() throws Exception {
        JSONObject cache = new JSONObject(NotificationHelper.getInstance().getCachedJson(c));
        assertEquals(CycleCalculator.getTodayStart(), cache.getLong("update_time"));
        // 8 matches the period stored 20 days ago: 28 − 20 = 8. That is the same 28-day spacing
        // the home test shows, where a period 10 days ago leaves 18 days.
        assertEquals(8, cache.getInt("next_period_days"));
    }

    @Test
    public void selfCheckAsksForTheGuideOnlyWhenYesterdaysReminderWasMissed() {
        AutoCheckStore store = AutoCheckStore.getInstance();
        AutoCheckService check = Robolectric.buildService(AutoCheckService.class).create().get();
        // Yesterday's setting lists reminder 5 at 9:00, and the result list [5] says it was shown.
        // So the flag stays false, and the check empties yesterday's setting data.
        store.setPreSettingDataYesterday(c, "[{\"id\":5,\"hour\":9,\"min\":0}]");
        store.setPreResultDataYesterday(c, "[5]");
        check.runCheck();
        assertFalse(store.getShowHuaweiDialog(c));
        assertEquals("", store.getPreSettingDataYesterday(c));

        // once a day: the next day's check finds the reminder of pill 5 not shown
        store.getPrefs(c).edit().putLong("last_check_time", 0).commit();
        // With last_check_time reset to 0 the check may run again. This time the result [7] lacks
        // id 5, so the reminder counts as missed and the flag is set.
        store.setPreSettingDataYesterday(c, "[{\"id\":5,\"hour\":9,\"min\":0}]");
        store.setPreResultDataYesterday(c, "[7]");
        check.runCheck();
        assertTrue(store.getShowHuaweiDialog(c));
    }
}
