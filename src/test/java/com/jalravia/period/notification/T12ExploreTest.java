package com.jalravia.period.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.service.NotificationPeriodService;
import com.jalravia.period.setting.ReminderActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T12ExploreTest {
    @Test
    public void explore() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        long today = CycleCalculator.getTodayStart();
        System.out.println("insert " + CycleCalculator.insertDate(c, AppSettings.databaseUtils, CycleCalculator.addDays(today, -20)));
        System.out.println("cache " + NotificationHelper.getInstance().getCachedJson(c));
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.printTexts(a.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t12-reminder.png"));
        a.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("popup " + pw);
        pw.getContentView().findViewById(R.id.period_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.period_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("next " + next + " model " + next.getIntExtra("model", -1));
        CycleSetDaysActivity s = Robolectric.buildActivity(CycleSetDaysActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.printTexts(s.getWindow().getDecorView());
        AppStart.screenshot(s, new File("target/t12-setdays.png"));
        s.findViewById(R.id.data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dd = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("daypicker " + dd);
        ((net.simonvt.numberpicker.NumberPicker) dd.findViewById(R.id.date_pick)).setValue(8);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(R.id.notification_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog td = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker tp = td.findViewById(R.id.timePicker);
        tp.setCurrentHour(23); tp.setCurrentMinute(50);
        td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.printTexts(s.getWindow().getDecorView());
        s.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("mask " + AppSettings.getAlertMode(c) + " json " + AppSettings.getPeriodAlert(c) + " finishing " + s.isFinishing());
        System.out.println("cache " + NotificationHelper.getInstance().getCachedJson(c));
        android.app.job.JobScheduler js = (android.app.job.JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        System.out.println("jobs " + js.getAllPendingJobs());
        NotificationPeriodService svc = Robolectric.buildService(NotificationPeriodService.class).create().get();
        svc.scheduleAllNotifications(svc);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager sam = shadowOf(am);
        for (int i = 0; i < 40 && sam.getScheduledAlarms().isEmpty(); i++) Thread.sleep(50);
        System.out.println("alarms " + sam.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm al = sam.getNextScheduledAlarm();
        System.out.println("alarm at " + new java.util.Date(al.getTriggerAtMs()));
        System.out.println("jobs " + js.getAllPendingJobs());
        al.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notif " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // tap
        Notification n = shadowOf(nm).getNotification(1);
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("tap -> " + started + " " + started.getExtras());
    }
}
