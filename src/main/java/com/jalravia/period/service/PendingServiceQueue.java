/*
 * Keeps one process-wide map of service intents keyed by request code and starts them one at a
 * time, highest code first. enqueueService stores an intent only if its code is new. If the shared
 * AppState flag shows no service starting, it sets that flag and starts the top entry at once;
 * otherwise the intent waits for a later startNextService call. Both methods lock the single
 * instance.
 */
package com.jalravia.period.service;

import android.content.Context;
import android.content.Intent;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.analytics.AnalyticsHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Queue of pending service intents; the one with the highest key is started next.
 */

public class PendingServiceQueue {

    /**
     * Created lazily by getInstance; the private constructor stops any other instance being made.
     */
    private static PendingServiceQueue sInstance;
    public HashMap<Integer, Intent> pendingServices = new HashMap<>();

    private PendingServiceQueue() {
    }

    public static synchronized PendingServiceQueue getInstance() {
        if (sInstance == null) {
            sInstance = new PendingServiceQueue();
        }
        return sInstance;
    }

    public synchronized boolean startNextService(Context context) {
        try {
            // The search starts at -1, so only keys above -1 can be chosen; with keys 3, 7 and 5
            // the loop ends on 7, which is then removed and started.
            int maxCode = -1;
            Set<Integer> keySet = pendingServices.keySet();
            for (Integer keyCode : keySet) {
                if (maxCode < keyCode) {
                    maxCode = keyCode;
                }
            }
            Intent nextIntent = null;
            if (maxCode != -1) {
                nextIntent = pendingServices.get(maxCode);
                // The entry is removed before startService runs, so a start that throws does not
                // leave it queued.
                pendingServices.remove(maxCode);
            }
            if (nextIntent != null) {
                context.startService(nextIntent);
                return true;
            }
            return false;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "ServiceManager", 0, e, "");
            e.printStackTrace();
            return false;
        }

    }

    public synchronized void enqueueService(Context context, Integer requestCode, Intent intent) {
        // A repeated request code is ignored and the intent already queued stays.
        if (!pendingServices.containsKey(requestCode)) {
            if (!AppState.getInstance().serviceStarting) {
                AppState.getInstance().serviceStarting = true;
                pendingServices.put(requestCode, intent);
                startNextService(context);
            } else {
                pendingServices.put(requestCode, intent);
            }
        }
    }

}
