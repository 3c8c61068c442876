/*
 * Rebuilds the day's pill reminder alarms. Each run cancels every alarm for the configured pill
 * list, then decides per pill whether today is a dosing day and, unless the pill is already
 * recorded as taken today, schedules one exact alarm for its reminder time. The pill type selects
 * the rule: weekly or monthly injection steps, a three-week patch cycle, a wear-and-break ring
 * cycle, or type 3, which is scheduled every day. setPillAlarm picks the reminder or snooze slot,
 * and setAlarm registers it with AlarmManager, records the pill in AutoCheckStore and, when
 * reminder jobs are needed, stores a matching ReminderStore entry under the same id, pill id +
 * 20000000.
 */
package com.jalravia.period.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;

import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.ReminderScheduler;
import com.jalravia.period.notification.ReminderStore;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillInjection;
import com.jalravia.period.pill.PillPatch;
import com.jalravia.period.pill.PillRecord;
import com.jalravia.period.pill.PillVRing;
import com.jalravia.period.pill.SnoozeTable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPillService extends JobIntentService {


    /**
     * JobIntentService invokes this on a background worker thread, so the scheduling pass started
     * here stays off the main thread.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        scheduleAllPills(this);
    }

    /**
     * Scheduling runs on the calling thread, so synchronized covers the whole run. Any Throwable ends
     * the loop, and later pills in the list are left unscheduled.
     */
    public synchronized void scheduleAllPills(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // While the pill feature is off, nothing is cancelled or scheduled.
                    if (AppSettings.isPillEnabled(context)) {
                        int id = AppSettings.getPillId(context);
                        ArrayList<Pill> pills = AppSettings.PillDao.getPills(NotificationPillService.this, id, true);
                        // Every listed pill's alarm and reminder is cancelled first, so a pill
                        // that is not due today, is already taken or has an unhandled type ends
                        // the pass with no alarm.
                        cancelAlarms(context, pills);

                        for (int i = 0; i < pills.size(); i++) {
                            Pill pill = pills.get(i);
                            // Types 9 (injection), 7 (patch) and 5 (ring) each go through their
                            // cycle check, type 3 goes straight to setPillAlarm, and any other
                            // type gets nothing.
                            switch (pill.getPillType()) {
                                case 9:
                                    if (!isPillTakenToday(pill)) {
                                        checkDailyPill(NotificationPillService.this, pill);
                                    } else {
                                        // A pill already taken today is dropped from
                                        // AutoCheckStore instead of being scheduled.
                                        CrashLogger.getInstance().writeLog(NotificationPillService.this, pill.getId() + "/" + "已经服用");
                                        AutoCheckStore.getInstance().removePill(NotificationPillService.this, pill);
                                    }
                                    break;
                                case 7:
                                    if (!isPillTakenToday(pill)) {
                                        checkPatchPill(NotificationPillService.this, pill);
                                    } else {
                                        CrashLogger.getInstance().writeLog(NotificationPillService.this, pill.getId() + "/" + "已经服用");
                                        AutoCheckStore.getInstance().removePill(NotificationPillService.this, pill);
                                    }
                                    break;
                                case 5:
                                    if (!isPillTakenToday(pill)) {
                                        checkRingPill(NotificationPillService.this, pill);
                                    } else {
                                        CrashLogger.getInstance().writeLog(NotificationPillService.this, pill.getId() + "/" + "已经服用");
                                        AutoCheckStore.getInstance().removePill(NotificationPillService.this, pill);
                                    }
                                    break;
                                case 3:
                                    if (!isPillTakenToday(pill)) {
                                        setPillAlarm(NotificationPillService.this, pill);
                                    } else {
                                        CrashLogger.getInstance().writeLog(NotificationPillService.this, pill.getId() + "/" + "已经服用");
                                        AutoCheckStore.getInstance().removePill(NotificationPillService.this, pill);
                                    }
                                    break;
                            }


                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).run();

    }


    /**
     * Reads the stored record JSON, shaped as {"date": ..., "pills": [{"id": ...}, ...]}, and
     * gives true only if its date equals today's formatted date and some entry's id equals this
     * pill's id. A null or empty string, a record from another day or malformed JSON all give
     * false, and an entry without an id reads as 0.
     */
    private boolean isPillTakenToday(Pill pill) {
        boolean taken = false;
        String recordJson = AppSettings.getPillRecordJson(this);
        if (recordJson != null && !recordJson.equals("")) {
            try {
                JSONObject object = new JSONObject(recordJson);
                String date = object.getString("date");
                if (date.equals(AppSettings.DateUtils.formatDate(System.currentTimeMillis()))) {
                    JSONArray pillIdsArray = object.getJSONArray("pills");
                    for (int i = 0; i < pillIdsArray.length(); i++) {
                        JSONObject pillObj = pillIdsArray.getJSONObject(i);
                        long id = pillObj.optLong("id");
                        if (id == pill.getId()) {
                            taken = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return taken;
    }


    /**
     * 注射，按周或按月提醒
     */
    private void checkDailyPill(Context context, Pill pill) {
        PillInjection injection = new PillInjection(context, pill);
        long currentTime = AppSettings.DateUtils.today();
        long firstTime = pill.getStartDate();
        int cycle = injection.getWeek();
        int cycleType = injection.getUnit();
        // Unit 0 counts the cycle in weeks; any other unit counts it in months.
        if (cycleType == 0) {
            // Whole days since start, rounded half up, so a start a few hours off still counts as
            // the same day. Weekly cycle fires when the day count is a non-negative multiple of cycle * 7;
            // cycle 2 fires on days 0, 14, 28.
            BigDecimal days = new BigDecimal((double) (currentTime - firstTime) / (24d * 60 * 60 * 1000)).setScale(0, BigDecimal.ROUND_HALF_UP);
            if (days.intValue() >= 0 && days.intValue() % (cycle * 7) == 0) {
                setPillAlarm(context, pill);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            long matchedTime = firstTime;
            int i = 0;
            // Monthly cycle: each step adds i * cycle months to firstTime rather than to the last
            // match, so the day of month does not drift (Jan 31 gives Feb 28, then Mar 31). An
            // alarm is set when today is the start day or a step lands exactly on today's start.
            // Before the start day nothing is set.
            if (matchedTime == currentTime) {
                setPillAlarm(context, pill);
            }
            // The loop stops at the first step that reaches or passes today, so a step that passes
            // today without equalling it sets nothing.
            while (currentTime > matchedTime) {
                ++i;
                calendar.setTimeInMillis(firstTime);
                calendar.add(Calendar.MONTH, i * cycle);
                matchedTime = calendar.getTimeInMillis();
                if (matchedTime == currentTime) {
                    setPillAlarm(context, pill);
                }
            }

        }
    }


    /**
     * 贴片
     */
    private void checkPatchPill(Context context, Pill pill) {
        PillPatch patch = new PillPatch(context, pill);
        long currentTime = AppSettings.DateUtils.today();
        long firstTime = pill.getStartDate();
        // Whole days since the start date, rounded half up as for injections.
        BigDecimal days = new BigDecimal((double) (currentTime - firstTime) / (24d * 60 * 60 * 1000)).setScale(0, BigDecimal.ROUND_HALF_UP);
        // The cycle is three seven-day patch weeks plus breakDays. With breakDays 7 the cycle is
        // 28 days: days 0, 7 and 14 fire (then 28, 35 and 42), while days 21 to 27 are the break.
        int mod = days.intValue() % (7 + 7 + 7 + patch.getBreakDays());
        // The mod < 21 test keeps mod 21 out when breakDays is positive, since 21 % 7 is 0. The
        // days >= 0 test is needed because a day before the start gives a negative mod, which
        // would pass mod < 21.
        if (days.intValue() >= 0 && mod < 21) {
            if (mod % 7 == 0) {
                setPillAlarm(context, pill);
            }

        }
    }


    /**
     * 阴道环
     */
    private void checkRingPill(Context context, Pill pill) {
        PillVRing ring = new PillVRing(context, pill);
        int ringWearDays = ring.getContinueDays();
        int disuseDays = ring.getBreakDays();
        PillRecordStore recordStore = new PillRecordStore();
        // The first returned record is the anchor. With state 1, alarms fall on mod 0 or wearDays;
        // otherwise on mod 0 or disuseDays. A record dated after today gives no alarm.
        ArrayList<PillRecord> records = recordStore.getRecords(context, pill.getId(), true);
        if (records.size() > 0) {
            PillRecord pillRecord = records.get(0);
            long time = pillRecord.getTime();
            if (time <= AppSettings.DateUtils.today()) {
                BigDecimal days = new BigDecimal((double) (AppSettings.DateUtils.today() - pillRecord.getTime()) / (24d * 60 * 60 * 1000)).setScale(0, BigDecimal.ROUND_HALF_UP);
                int mod = days.intValue() % (ringWearDays + disuseDays);
                // Example with state 1, wear 21 and break 7: 21 days after the record gives mod 21
                // and fires, while 7 days after gives mod 7 and does not.
                if (pillRecord.getState() == 1) {
                    if (mod == 0 || mod == ringWearDays) {
                        setPillAlarm(context, pill);
                    }
                } else {
                    if (mod == 0 || mod == disuseDays) {
                        setPillAlarm(context, pill);
                    }
                }
            }
        } else {
            // With no records the cycle is anchored at the start date. With wear 21 and break 7,
            // alarms fall on days 0, 21, 28 and 49, the start of each cycle and the end of each
            // wear span.
            BigDecimal days = new BigDecimal((double) (AppSettings.DateUtils.today() - pill.getStartDate()) / (24d * 60 * 60 * 1000)).setScale(0, BigDecimal.ROUND_HALF_UP);
            int mod = days.intValue() % (disuseDays + ringWearDays);
            if (days.intValue() >= 0 && (mod == 0 || mod == ringWearDays)) {
                setPillAlarm(context, pill);
            }

        }

    }


    /**
     * Builds today's reminder time from the pill's hour and minute, then schedules that time or
     * the first snooze slot still ahead. If all of those are past, it falls back to a snoozed time
     * held in SnoozeTable.
     */
    private void setPillAlarm(Context context, Pill pill) {
        int id = (int) pill.getId() + 20000000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, pill.getHour());
        calendar.set(Calendar.MINUTE, pill.getMinute());
        // Calendar is lenient by default, so hour 24 rolls over to 0:00 of the next day. Both
        // midnight forms are placed at second 30 instead of second 0.
        if ((pill.getHour() == 0 || pill.getHour() == 24) && pill.getMinute() == 0) {
            calendar.set(Calendar.SECOND, 30);
        } else {
            calendar.set(Calendar.SECOND, 0);
        }
        calendar.set(Calendar.MILLISECOND, 0);
        long nowDate = calendar.getTimeInMillis();
        if (pill.getSnoozeInterval() != 0 && pill.getSnoozeRepeat() != 0) {

            // Tries the first reminder plus snoozeRepeat repeats, snoozeInterval minutes apart, and
            // schedules only the first one not yet past. For example, 8:00 with interval 10 and
            // count 2, run at 8:12, picks 8:20. If every slot is past, nothing is set here and
            // nowDate holds the last slot.
            for (int i = 0; i < pill.getSnoozeRepeat() + 1; i++) {
                nowDate = calendar.getTimeInMillis();
                if (nowDate >= System.currentTimeMillis()) {
                    setAlarm(context, nowDate, id, pill);
                    return;
                }
                calendar.add(Calendar.MINUTE, pill.getSnoozeInterval());
            }

        } else {
            // Without snooze settings the single reminder time is passed on. setAlarm ignores it
            // when it is already past, and the SnoozeTable check below then applies.
            setAlarm(context, nowDate, id, pill);
        }


        if (System.currentTimeMillis() > nowDate) {
            //如果当前时间超过正常提醒时间
            //检查是否有暂停提醒
            SnoozeTable snoozeTable = new SnoozeTable(context);
            // Only a recorded snooze for this id brings a past-due reminder back, and setAlarm
            // still drops the snooze time if that is past too.
            if (snoozeTable.isSnoozed(id)) {
                nowDate = snoozeTable.getSnoozeTime(id);
                setAlarm(context, nowDate, id, pill);
            }
        }
    }


    /**
     * Registers an alarm only for a time not yet past. The request code is the alarm id and
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so setting it again replaces the pill's
     * earlier pending time instead of adding a second alarm.
     */
    private void setAlarm(Context context, long alamTime, int id, Pill pill) {
        if (alamTime >= System.currentTimeMillis()) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(getAlertAction());
            intent.putExtra("id", id);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Above API 22, setExactAndAllowWhileIdle keeps the alarm exact and lets it fire
            // during Doze. Older releases use set, which the system may batch from API 19 on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alamTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        alamTime, pendingIntent);
            }

            CrashLogger.getInstance().writeLog(NotificationPillService.this, "add " + id + "/" + new SimpleDateFormat().format(new Date(alamTime)));
            AutoCheckStore.getInstance().savePill(this, pill);
            // When reminder jobs are needed, a ReminderStore entry mirrors the alarm under the
            // same id.
            if (ReminderScheduler.getInstance().isJobNeeded(context) ){
                CrashLogger.getInstance().writeLog(context, "Notification: add pill " + pill.getId());

                if (alamTime >= System.currentTimeMillis()) {

                    ReminderStore reminderStore = ReminderStore.getInstance();
                    ReminderStore.Reminder reminder = reminderStore.newReminder();
                    reminder.id = id;
                    // Offset is in seconds after the day start; an alarm at 0:01:30 gives 90.
                    reminder.offset = (int) ((alamTime - AppSettings.DateUtils.today()) / 1000);
                    reminderStore.saveReminder(context, reminder, alamTime, false);
                    AutoCheckStore.getInstance().savePill(this, pill);
                }
            }
        }
    }


    /**
     * Rebuilds a PendingIntent equal to the one setAlarm makes, with the same package, action and
     * request code. Extras do not count when PendingIntents are matched, so AlarmManager.cancel
     * finds the pending alarm for each pill.
     */
    private void cancelAlarms(Context context, ArrayList<Pill> pills) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Intent intent;
        PendingIntent pendingIntent;
        if (pills != null) {
            for (int i = 0; i < pills.size(); i++) {
                Pill pill = pills.get(i);
                int id = (int) pill.getId() + 20000000;
                CrashLogger.getInstance().writeLog(NotificationPillService.this, "cancel " + id);
                intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction(getAlertAction());

                intent.putExtra("id", id);
                pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
            }
        }

        // Reminder entries share the alarm id and are cancelled only while reminder jobs are
        // needed (isJobNeeded).
        if (ReminderScheduler.getInstance().isJobNeeded(context) && pills != null ) {
            for (int i = 0; i < pills.size(); i++) {
                Pill pill = pills.get(i);
                int id = (int) pill.getId() + 20000000;
                ReminderScheduler.getInstance().cancelReminder(context, id);
            }
        }
    }


    /**
     * setAlarm and cancelAlarms both use this action. If it differed between them, cancel would no
     * longer match the scheduled alarm.
     */
    private String getAlertAction() {
        return "com.jalravia.period.alert_notification";
    }
}
