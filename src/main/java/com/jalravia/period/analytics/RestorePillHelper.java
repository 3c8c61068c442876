/*
 * Checks whether a saved pill backup needs restoring and runs AppSettings.PillDao.restorePills on
 * a new thread. Exceptions are reported to AnalyticsHelper with code 0 and errors with code 1, and
 * RestoreCallback is signalled afterwards.
 */
package com.jalravia.period.analytics;

import android.content.Context;

import com.jalravia.period.database.AppSettings;

public class RestorePillHelper {

    private static RestorePillHelper instance;

    private RestorePillHelper() {
    }

    public static RestorePillHelper getInstance() {
        if (instance == null) {
            instance = new RestorePillHelper();
        }
        return instance;
    }

    public boolean needsRestore(Context context) {
        // True only when a non-empty backup string exists and no pills are counted for the last
        // restored version.
        return AppSettings.getPillBackup(context).length() > 0 &&
            AppSettings.PillDao.countPills(context, AppSettings.getLastRestoreVersion(context)) <= 0;
    }

    public void restoreAsync(final Context context, final RestoreCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppSettings.PillDao.restorePills(context);
                } catch (Exception ex) {
                    AnalyticsHelper.getInstance().reportError(context, "RestorePillUtils", 0, ex, "");
                    ex.printStackTrace();
                } catch (Error er) {
                    AnalyticsHelper.getInstance().reportError(context, "RestorePillUtils", 1, er, "");
                    er.printStackTrace();
                } finally {
                    // This runs in finally on the worker thread, so the callback fires after both
                    // success and failure, and it must switch threads before it touches views.
                    callback.onRestored();
                }
            }
        }).start();
    }

    public interface RestoreCallback {
        void onRestored();
    }
}
