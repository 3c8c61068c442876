package com.jalravia.period.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalravia.period.analytics.AnalyticsHelper;

/**
 * Receives NotificationUpdater's one-shot alarm at the start of the day (action
 * com.jalravia.period.action.updatedata): rebuilds the day's period and pill caches, which
 * re-arms their reminders and the widgets, and sets the alarms again for the next day.
 */
public class UpdateDataReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.jalravia.period.action.updatedata";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        try {
            NotificationHelper.getInstance().updatePeriodCache(context, false);
            AlarmScheduler.getInstance().updatePillCache(context, false);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "UpdateDataReceiver", 0, e, "");
            e.printStackTrace();
        }
        NotificationUpdater.getInstance().scheduleAll(context);
    }
}
