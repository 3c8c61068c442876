/*
 * Handles a snooze tap on a pill reminder. It cancels the notification named by the "id" extra,
 * loads the pill whose id is that notification id minus 20000000, stores a new snooze time for the
 * notification in SnoozeTable, saves the table and then has AlarmScheduler refresh its pill cache.
 */
package com.jalravia.period;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.SnoozeTable;

public class SnoozeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsHelper.getInstance().sendEventByMode(context,"通知","点击延时","",null);
        if (intent == null) {
            return;
        }

        int notificationId = intent.getIntExtra("id", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);

        long pillId = notificationId - 20000000;

        Pill pill = AppSettings.PillDao.getPill(context,pillId,false);

        SnoozeTable table = new SnoozeTable(context);

        // A pill with no interval or no repeat count snoozes for 900000 ms, which is 15 minutes.
        // Otherwise the interval is read as minutes, so 10 gives now plus 600000 ms; the repeat
        // count only picks the branch.
        if (pill.getSnoozeInterval() == 0 || pill.getSnoozeRepeat() == 0) {
            table.setSnoozeTime(notificationId, (System.currentTimeMillis() + 900000));

        } else {
            long time = (System.currentTimeMillis() + ((pill.getSnoozeInterval() ) * 60 * 1000));
            table.setSnoozeTime(notificationId, time);
        }

        table.save();
        AlarmScheduler.getInstance().updatePillCache(context,true);
    }

    public static String getSnoozeAction() {
        return "com.jalravia.period.snooze";
    }

}
