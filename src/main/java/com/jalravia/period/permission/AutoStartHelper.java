/*
 * Picks, from the device manufacturer string, a provider that builds Intents for a vendor's own
 * auto-start and background power or protection screens, so a caller can send the user there.
 * forDevice compares the manufacturer case-insensitively against five names and otherwise returns
 * a provider whose two methods both return null. isResolvable lets a caller check a built Intent
 * before starting it, because each one names a system package that may be absent, and it maps a
 * null Intent to false. Every non-null Intent built here carries FLAG_ACTIVITY_NEW_TASK, which
 * Android requires when starting an Activity from a non-Activity Context.
 */
package com.jalravia.period.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.period.tracker.pinkpad.calendar.R;

import java.util.List;

public class AutoStartHelper {
    /**
     * 按厂商返回自启动管理页面的 Intent 提供者
     */
    public static AutoStartIntentProvider forDevice() {
        // The branches are tested in order and the first case-insensitive match wins; any
        // manufacturer not listed falls through to the anonymous provider below.
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            return new HuaweiAutoStart();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Lenovo")) {
            return new LenovoAutoStart();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            return new MeizuAutoStart();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return new XiaomiAutoStart();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("zte")) {
            return new ZteAutoStart();
        }
        // Fallback for unmatched manufacturers: both methods return null, and isResolvable reports
        // null as false.
        return new AutoStartIntentProvider() {
            @Override
            public Intent getAutoStartIntent(Context context) {
                return null;
            }

            @Override
            public Intent getHighPowerIntent(Context context) {
                return null;
            }
        };
    }

    /**
     * Returns true only when the intent is non-null and the PackageManager finds at least one
     * Activity to handle it; flags 0 adds no extra filter such as MATCH_DEFAULT_ONLY.
     */
    public static boolean isResolvable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

    /**
     * getAutoStartIntent targets the auto-start manager and getHighPowerIntent the background
     * power or protection screen; implementations here may return null when a vendor has no such
     * screen or it cannot be built.
     */
    public interface AutoStartIntentProvider {

        Intent getAutoStartIntent(Context context);

        Intent getHighPowerIntent(Context context);
    }

    /**
     * Chooses among fixed system manager screens by the tag from getEmuiVersion; the property is
     * read again on every call, with nothing cached.
     */
    public static class HuaweiAutoStart implements AutoStartIntentProvider {

        /**
         * Maps the version property to a short tag: a value with the first listed prefix becomes
         * "e3", one with the second becomes "e5", and any other value is returned unchanged, which
         * the switches below treat as the default case.
         */
        public static String getEmuiVersion() {
            String emuiVersion = SystemPropertyHelper.getSystemProperty("ro.build.version.emui");
            if (emuiVersion.startsWith("EmotionUI_3")) {
                emuiVersion = "e3";
            } else if (emuiVersion.startsWith("EmotionUI_5")) {
                emuiVersion = "e5";
            }
            return emuiVersion;
        }

        public Intent getAutoStartIntent(final Context context) {
            String emuiVersion = getEmuiVersion();
            // Tag "e3" opens the boot-start screen, "e5" the startup app list, and any other tag
            // falls back to the system manager's launch entry, which can be null.
            switch (emuiVersion) {
                case "e3":
                    return buildBootStartIntent();
                case "e5":
                    return buildStartupListIntent();
                default:
                    return buildLaunchIntent(context);
            }
        }

        public Intent getHighPowerIntent(final Context context) {
            String emuiVersion = getEmuiVersion();
            // Both "e5" and unrecognized tags get the plain protect screen; only "e3" adds the
            // layout extra.
            switch (emuiVersion) {
                case "e3":
                    return buildProtectIntentWithLayout();
                case "e5":
                    return buildProtectIntent();
                default:
                    return buildProtectIntent();
            }
        }

        private static Intent buildLaunchIntent(Context context) {
            String packageName = "com.huawei.systemmanager";
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launch entry, so null is passed on before any flag is added.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return null;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        private static Intent buildProtectIntentWithLayout() {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Passes this app's resource id for dialog_setting_autostart as an int extra to the
            // other package's screen.
            intent.putExtra("layout_id", R.layout.dialog_setting_autostart);
            intent.setComponent(comp);
            return intent;
        }

        private static Intent buildBootStartIntent() {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            intent.setComponent(comp);
            return intent;
        }

        public static Intent buildStartupListIntent() {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.huawei.systemmanager");
            // setClassName makes the Intent explicit, so the named Activity is targeted directly
            // even though no action is set.
            intent.setClassName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            return intent;
        }

        private static Intent buildProtectIntent() {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(comp);
            return intent;
        }

    }

    /**
     * Both Intents name explicit components in two separate vendor packages, so isResolvable is
     * what tells whether either can be started on a given device.
     */
    public static class LenovoAutoStart implements AutoStartIntentProvider {

        public Intent getAutoStartIntent(final Context context) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity");
            intent.setComponent(comp);
            return intent;
        }

        public Intent getHighPowerIntent(final Context context) {
            Intent highPowerIntent = new Intent();
            highPowerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "$" marks a nested class, the binary-name form the platform expects for nested
            // Activity classes.
            highPowerIntent.setClassName("com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity");
            return highPowerIntent;
        }

    }

    /**
     * Returns the same implicit-action Intent for both screens, carrying this app's package name
     * as the "packageName" extra.
     */
    public static class MeizuAutoStart implements AutoStartIntentProvider {
        public Intent buildIntent(Context context) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(0);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            return intent;
        }

        @Override
        public Intent getAutoStartIntent(Context context) {
            return buildIntent(context);
        }

        @Override
        public Intent getHighPowerIntent(Context context) {
            return buildIntent(context);
        }
    }

    public static class XiaomiAutoStart implements AutoStartIntentProvider {

        public Intent getAutoStartIntent(final Context context) {
            String miuiVersion = SystemPropertyHelper.getSystemProperty("ro.miui.ui.version.name");
            // Every version value, "V8" included, reaches the default branch, so the same
            // auto-start manager Intent is returned whatever the property holds.
            switch (miuiVersion) {
                case "V8":
                default:
                    return buildAutoStartIntent();
            }
        }

        private static Intent buildAutoStartIntent() {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            return intent;
        }

        public Intent getHighPowerIntent(Context context) {
            Intent highPowerIntent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
            highPowerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            highPowerIntent.putExtra("packageName", context.getPackageName());
            // loadLabel yields the app's display label as a CharSequence, stored as the
            // "package_label" extra beside the package name.
            highPowerIntent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
            return highPowerIntent;
        }
    }

    /**
     * Only the auto-start screen is provided; getHighPowerIntent returns null, which isResolvable
     * treats as not available.
     */
    public static class ZteAutoStart implements AutoStartIntentProvider {
        public Intent getAutoStartIntent(final Context context) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("cn.nubia.security", "cn.nubia.security.NubiaSecurity");
            intent.setComponent(comp);
            return intent;
        }

        @Override
        public Intent getHighPowerIntent(Context context) {
            return null;
        }

    }

}
