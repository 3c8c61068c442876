package com.jalravia.period.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalravia.period.analytics.AnalyticsHelper;

/**
 * Receives the reminder alarms (action com.jalravia.period.alert_notification). Extra "id" is the
 * type (1 period, 2 fertile, 4 ovulation, 64 period input, 20000000 + pill id) and "days" the
 * countdown; AlertNotifier posts the notification. Id 0 is NotificationUpdater's daily alarm: it
 * renews the caches, whose services arm the next 24 hours of reminders.
 */
public class AlertReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.jalravia.period.alert_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        try {
            int id = intent.getIntExtra("id", 0);
            if (id == 0) {
                NotificationHelper.getInstance().updatePeriodCache(context, false);
                AlarmScheduler.getInstance().updatePillCache(context, false);
            } else {
                new AlertNotifier().showAlert(context, id, intent.getIntExtra("days", -1));
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 0, e, "");
            e.printStackTrace();
        }
    }
}
