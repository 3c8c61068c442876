/*
 * Keeps a record of the previous and current app version codes in settings and reports each
 * change. The record holds either one code or two joined as "old#new", and the current code is
 * fixed at 27 inside the method. Any exception, such as a non-numeric record, is caught and
 * reported instead of reaching the caller.
 */
package com.jalravia.period.analytics;

import android.content.Context;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;

public class VersionUpdater {

    public void updateVersion(Context context) {
        try {
            String version = AppSettings.getVersionRecord(context);
            int versionCode = 27;
            // A first run just stores "27" and sends no update event.
            if (version.equals("")) {
                AppSettings.setVersionRecord(context, versionCode + "");
            } else {
                int index = version.indexOf("#");
                if (index == -1) {
                    // Example: a stored "25" differs from 27, so the event carries 25 and 27 and
                    // the record becomes "25#27".
                    int oldVersionCode = Integer.valueOf(version);
                    if (versionCode != oldVersionCode) {
                        AnalyticsHelper.getInstance().sendEventTracker19(context, "更新", version + "", versionCode + "", null);
                        version += "#" + versionCode;
                        AppSettings.setVersionRecord(context, version);

                        CrashLogger.getInstance().writeLog(context, "程序更新：" + version);
                    }
                } else {
                    // Only the part after "#" is compared: "25#26" becomes "26#27", while "25#27"
                    // matches and is left unchanged.
                    int oldVersionCode = Integer.valueOf(version.substring(index + 1));
                    if (versionCode != oldVersionCode) {
                        AnalyticsHelper.getInstance().sendEventTracker19(context, "更新", oldVersionCode + "", versionCode + "", null);
                        version = oldVersionCode + "#" + versionCode;
                        AppSettings.setVersionRecord(context, version);

                        CrashLogger.getInstance().writeLog(context, "程序更新：" + version);
                    }
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "UpdateVersion", 0, e, "");
            e.printStackTrace();
        }
    }

}
