/*
 * Builds the device and reminder text appended to feedback emails. It covers app version, model,
 * OS release, screen size and density, locale, ringer state, time zone, storage summary, package
 * with install id and default launcher. It also adds codes for reminder-related settings. A lazily
 * created singleton ensures an install id exists in the app preferences on first use, so later
 * reports carry the same id.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.dralavia.periodcalendar.common.StorageChecker;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;

import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class DeviceInfo {

    private static DeviceInfo instance;

    /**
     * Runs once per process through getInstance. If no install id is stored yet, a random long is
     * saved as text.
     */
    private DeviceInfo(Context context) {
        if (getInstallId(context).equals("")) {
            Random random = new Random();
            saveInstallId(context, random.nextLong() + "");
        }
    }

    public synchronized static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }


    public String getInstallId(Context context) {
        // Reads from the preferences obtained through AppSettings, under the same key
        // saveInstallId writes.
        return AppSettings.getPreferences(context).getString("", "");
    }

    public void saveInstallId(Context context, String id) {
        // apply() writes to disk asynchronously, but the in-memory preferences return the new id
        // at once.
        AppSettings.getPreferences(context).edit().putString("", id).apply();
    }

    public String getDeviceInfo(Context context) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(("(App "));
        buffer.append(("" + ""));
        buffer.append(" _ " + AppSettings.getVersionName(context));
        buffer.append(", Model ");
        buffer.append(Build.MODEL);
        buffer.append(("" + Build.VERSION.RELEASE));
        buffer.append(", Screen ");
        // Display and locale values share one try block, so a failure drops the rest of that block
        // while the report continues.
        try {
            buffer.append(context.getResources().getDisplayMetrics().widthPixels + "");
            buffer.append(("" + context.getResources().getDisplayMetrics().heightPixels));
            buffer.append(", " + context.getResources().getDisplayMetrics().densityDpi + "Dpi, sdCard: " + AppUtils.isSystemApp(context));
            Locale locale = context.getResources().getConfiguration().locale;
            buffer.append(", " + (locale.getLanguage() + ""));
            buffer.append("_");
            buffer.append(locale.getCountry() + ", ");
        } catch (Exception er) {
            er.printStackTrace();
        }
        try {
            AudioManager audioManage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Any mode other than normal, whether vibrate or silent, is reported as Silent.
            switch (audioManage.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    break;
                default:
                    buffer.append("Silent, ");
                    break;
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        // Uses the short standard-time name of the default zone, ignoring daylight saving.
        buffer.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ", ");

        buffer.append(new StorageChecker().getSummary() + ("" + ""));
        buffer.append("\n" + context.getPackageName() + ("" + getInstallId(context)));

        buffer.append("\nLauncher: " + AppUtils.getDefaultLauncherPackage(context) + "\n");

        return buffer.toString();

    }

    public String getReminderSummary(Context context) {
        NotificationGuide notificationGuide = NotificationGuide.getInstance();
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nreminder:");
        boolean isEnable = false;
        // A code is appended for each check that passes, in the order 02, 01, 03. 00 is appended
        // when none pass.
        if (AppUtils.isSystemApp(context)) {
            buffer.append("02 ");
            isEnable = true;
        }
        // True when any of the five vendor-specific notification settings checks reports an
        // available page.
        if (NotificationGuide.isHuaweiSettingAvailable(context) || notificationGuide.isXiaomiSettingAvailable(context) || notificationGuide.isLenovoSettingAvailable(context) || notificationGuide.isVivoSettingAvailable(context) || notificationGuide.isAsusSettingAvailable(context)) {
            buffer.append("01 ");
            isEnable = true;

        }
        if (AutoCheckStore.getInstance().isEarlyTakePillRecent(context)) {
            buffer.append("03 ");
            isEnable = true;
        }
        if (!isEnable) {
            buffer.append("00");
        }
        buffer.append("\n\n");

        return buffer.toString();
    }


}
