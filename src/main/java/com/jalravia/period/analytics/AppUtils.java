/*
 * Gathers package and device queries used elsewhere, plus resetApp, which wipes the app's stored
 * data and restarts through AdActivity. Most queries catch their own failures and fall back to
 * false or an empty string instead of throwing.
 */
package com.jalravia.period.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.AdActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.ExtraSettings;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationHelper;

import java.io.File;
import java.util.List;

public class AppUtils {

    public static int cachedAppVersion = -1;

    /**
     * Any Exception or Error from the lookup, including an unknown package, leaves the info null,
     * so the result is false and the package name is logged under tag AppUtils.
     */
    public static boolean isPackageInstalled(Context paramContext, String paramString) {
        PackageInfo localPackageInfo = null;
        try {
            localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 8192);
        } catch (Exception | Error e) {

        }
        if (localPackageInfo == null) {
            Log.e("AppUtils", "No:" + paramString);
            return false;
        } else {
            return true;
        }
    }

    /**
     * When no activity handles HOME, resolveActivity gives null; the resulting exception is caught
     * and printed, and the empty string is returned.
     */
    public static String getDefaultLauncherPackage(Context activity) {
        String packageName = "";
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            packageName = resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    public static boolean isGmailInstalled(Context paramContext) {
        return isPackageInstalled(paramContext, "com.google.android.gm");
    }

    public static boolean isSystemApp(Context context) {
        // Below API level 8 the method answers false without consulting the package manager.
        if (Build.VERSION.SDK_INT < 8) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            // A missing record for the app's own package is printed and turned into false.
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }


    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True only when at least one activity matches with MATCH_DEFAULT_ONLY; a null list counts
        // as none.
        return activities != null && activities.size() > 0;
    }

    /**
     * Passwords and security are cleared first, then the backup, export and cache paths are
     * deleted, then the three preference stores and in-memory state are cleared, so the
     * notification and pill cache refreshes near the end run against already cleared settings.
     */
    public static void resetApp(Activity activity) {
        AppSettings.PasswordStore.clearPasswords(activity);
        AppSettings.PasswordStore.clearSecurity(activity);

        // 删除文件
        BackupManager.getInstance().deleteFile(new File(BackupManager.getInstance().getBackupPath(activity)));
        BackupManager.getInstance().deleteFile(new File(BackupManager.getInstance().getExportPath(activity)));

        BackupManager.getInstance().deleteFile(new File(BackupManager.getInstance().getCachePath(activity)));


        AppSettings.getDefaultPrefs(activity).edit().clear().apply();
        AppSettings.getPrefs(activity).edit().clear().apply();
        ExtraSettings.getPreferences(activity).edit().clear().apply();
        AppSettings.cachedValue = null;

        AppState.clearState();
        AppState.getInstance().needsRestart = true;

        AppSettings.clearSettings(activity);
        NotificationHelper.getInstance().updatePeriodCache(activity, true);
        AlarmScheduler.getInstance().updatePillCache(activity, true);
        CrashLogger.getInstance().writeLog(activity, "Reset App");

        // The current activity finishes right after launching AdActivity, so the user cannot
        // return to a screen built on the wiped data.
        Intent i = new Intent(activity, AdActivity.class);
        activity.startActivity(i);
        activity.finish();
    }
}
