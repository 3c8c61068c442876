/*
 * Shows a prompt that sends the user to a device vendor's startup or background-management screen
 * so reminders can be delivered, and records how the user answered. showFor stores a result
 * callback and a from-settings flag on the shared instance, then showEnableDialog either hands off
 * to PermissionHelper's guide or builds its own dialog whose buttons lead to onEnableClicked,
 * openVideo, dismissAndFeedback or dismissAndRemindLater. Each vendor has a paired
 * is...SettingAvailable probe and open...Settings launcher that walk the same ordered list of
 * candidate activities, and getManufacturerSettingIndex reports which entry of that list resolves.
 * Answers are persisted through AutoCheckStore, and tutorial links and extra languages come from
 * RemoteConfig JSON.
 */
package com.jalravia.period.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.RemoteConfig;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.FeedbackDialog;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.permission.PermissionHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationGuide {

    private String brand = "";
    public static boolean enabled;
    /**
     * Set by showFor and read by onEnableClicked and dismissAndFeedback; because the instance is
     * shared, each showFor call replaces whatever an earlier caller stored, and it stays null if
     * showFor was never called.
     */
    private ResultCallback callback;
    /**
     * Created lazily by getInstance; the public constructor still allows separate instances that
     * do not share callback or fromSettings with this one.
     */
    private static NotificationGuide instance;
    /**
     * Selects the grant value written to AutoCheckStore: 1 when true, 2 when false.
     */
    private boolean fromSettings = false;

    public NotificationGuide() {
    }

    /**
     * In this class's own dialog it receives true after enable or feedback; remind-later and
     * cancel never call it.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance.
     */
    public static synchronized NotificationGuide getInstance() {
        if (instance == null) instance = new NotificationGuide();
        return instance;
    }

    /**
     * Must run before showEnableDialog for the callback and flag to take effect; calling
     * showEnableDialog directly reuses whatever the last showFor left behind.
     */
    public void showFor(Activity activity, ResultCallback callback, boolean isFromSettings) {
        this.callback = callback;
        this.fromSettings = isFromSettings;
        showEnableDialog(activity);
    }

    public void showEnableDialog(final Activity activity) {

        // When the locale is supported and PermissionHelper has a guide for this device, the guide
        // takes over with the same callback and flag, and none of the dialog below is built.
        if (isLocaleSupported(activity) && PermissionHelper.getInstance().isGuideAvailable(activity)) {
            PermissionHelper.getInstance().showGuide(activity, true, true, callback, fromSettings);
            return;
        }

        final AppAlertDialog.AppAlertDialogBuilder alertbuilder = new AppAlertDialog.AppAlertDialogBuilder(activity);

        // The checks run in the same order as in onEnableClicked, so the vendor named in the title
        // is the one whose screen the enable button opens; if no check passes, the dialog gets no
        // title.
        if (isHuaweiSettingAvailable(activity)) {
            alertbuilder.setTitle(activity.getString(R.string.notification_enable_tip_title, "HUAWEI"));
            brand = "华为";
        } else if (isAsusSettingAvailable(activity)) {
            alertbuilder.setTitle(activity.getString(R.string.notification_enable_tip_title, "ASUS"));
            brand = "华硕";
        } else if (isXiaomiSettingAvailable(activity)) {
            alertbuilder.setTitle(activity.getString(R.string.notification_enable_tip_title, "XIAOMI"));
            brand = "小米";
        } else if (isVivoSettingAvailable(activity)) {
            alertbuilder.setTitle(activity.getString(R.string.notification_enable_tip_title, "VIVO"));
            brand = "Vivo";
        } else if (isLenovoSettingAvailable(activity)) {
            alertbuilder.setTitle(activity.getString(R.string.notification_enable_tip_title, "LENOVO"));
            brand = "联想";
        } else if (isSamsungSettingAvailable(activity)) {
            alertbuilder.setTitle(activity.getString(R.string.notification_enable_tip_title, "SAMSUNG"));
            brand = "三星";
        }

        // on the first display the buttons only become active after a countdown
        boolean showCountDown = false;
        // The key's absence, not its value, marks the first display; once written here, every
        // later call skips the countdown even after a handler stores false.
        if (!AutoCheckStore.getInstance().getPrefs(activity).contains("show_huawei_dialog")) {
            AutoCheckStore.getInstance().setShowHuaweiDialog(activity, true);
            showCountDown = true;
        }

        Locale current = activity.getResources().getConfiguration().locale;

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.dialog_enable_notification, null);
        ImageView layout = (ImageView) dialogView.findViewById(R.id.anim_layout);
        layout.setBackgroundResource(R.drawable.enable_background_running);
        // The cast requires enable_background_running to be a frame-animation drawable; any other
        // drawable type throws ClassCastException here.
        AnimationDrawable frameAnimation = (AnimationDrawable) layout.getBackground();
        frameAnimation.start();
        final Button enableButton = (Button) dialogView.findViewById(R.id.btn_enable);
        final Button btnLater = (Button) dialogView.findViewById(R.id.btn_later);
        final Button btnFeedback = (Button) dialogView.findViewById(R.id.btn_feedback);
        alertbuilder.setView(dialogView);
        final Dialog dialog = alertbuilder.create();

        // Only outside touches are blocked; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final String tutorialUrl = getTutorialUrl(activity);
        // An empty URL means no tutorial, and the two secondary buttons swap roles: btnLater
        // becomes feedback and btnFeedback becomes later, instead of video and feedback.
        if (tutorialUrl.equals("")) {
            btnLater.setText(activity.getString(R.string.feedback));
            btnFeedback.setText(activity.getString(R.string.later));
        } else {
            btnLater.setText(activity.getString(R.string.tutorial_video));
            btnFeedback.setText(activity.getString(R.string.feedback));
        }

        // Without a countdown all three buttons are enabled and wired at once, with the same click
        // actions the timer attaches in onFinish.
        if (!showCountDown) {
            enableButton.setEnabled(true);
            enableButton.setBackgroundResource(R.drawable.shape_reminder_off_dialog_btn_video);
            enableButton.setText(activity.getString(R.string.enable_notification));
            btnLater.setEnabled(true);
            btnFeedback.setEnabled(true);
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEnableClicked(activity, dialog);
                }
            });
            btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorialUrl.equals("")) {
                        dismissAndFeedback(activity, dialog);
                    } else {
                        openVideo(activity, tutorialUrl);
                    }
                }
            });
            btnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorialUrl.equals("")) {
                        dismissAndRemindLater(activity, dialog);
                    } else {
                        dismissAndFeedback(activity, dialog);
                    }
                }
            });
            // This cancel listener exists only on the no-countdown path; cancelling writes nothing
            // to AutoCheckStore and does not call the callback.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (showCountDown) {
            // Five-second countdown ticking about once a second; until onFinish runs the buttons
            // have no click listeners, so taps do nothing.
            new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long milliseconds) {
                    if (enableButton != null) {
                        // Integer division shows whole seconds left, e.g. a tick with 3,400 ms
                        // remaining appends 3 to the label.
                        enableButton.setText(activity.getString(R.string.enable_notification) + "    " + milliseconds / 1000);
                    }
                }

                @Override
                public void onFinish() {
                    // Attaches the same three click actions as the no-countdown path, including
                    // the role swap chosen by tutorialUrl.
                    if (enableButton != null) {
                        enableButton.setBackgroundResource(R.drawable.shape_reminder_off_dialog_btn_video);
                        enableButton.setText(activity.getString(R.string.enable_notification));
                        enableButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onEnableClicked(activity, dialog);
                            }
                        });
                    }
                    if (btnLater != null) {
                        btnLater.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tutorialUrl.equals("")) {
                                    dismissAndFeedback(activity, dialog);
                                } else {
                                    openVideo(activity, tutorialUrl);
                                }
                            }
                        });
                    }
                    if (btnFeedback != null) {
                        btnFeedback.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tutorialUrl.equals("")) {
                                    dismissAndRemindLater(activity, dialog);
                                } else {
                                    dismissAndFeedback(activity, dialog);
                                }
                            }
                        });
                    }

                }
            }.start();
        }
    }

    /**
     * Opens the first vendor screen whose probe passes, in the same order as the title choice. The
     * dialog is not dismissed here, so it is still showing when the user comes back from the
     * settings screen.
     */
    private void onEnableClicked(Context context, Dialog dialog) {
        if (isHuaweiSettingAvailable(context)) {
            openHuaweiSettings(context);
        } else if (isAsusSettingAvailable(context)) {
            openAsusSettings(context);
        } else if (isXiaomiSettingAvailable(context)) {
            openXiaomiSettings(context);
        } else if (isVivoSettingAvailable(context)) {
            openVivoSettings(context);
        } else if (isLenovoSettingAvailable(context)) {
            openLenovoSettings(context);
        } else if (isSamsungSettingAvailable(context)) {
            openSamsungSettings(context);
        }

        // Storing false keeps the first-display key present, so later prompts skip the countdown;
        // the tutorial is also marked as viewed.
        AutoCheckStore.getInstance().setShowHuaweiDialog(context, false);
        AutoCheckStore.getInstance().setHasViewReminderVideoTutorial(context, true);

        if (fromSettings) {
            AutoCheckStore.getInstance().setGrantPermission(context, 1);
        } else {
            AutoCheckStore.getInstance().setGrantPermission(context, 2);
        }

        // The callback gets true whether or not a settings screen actually opened.
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * First tries an intent pinned to one app package; if that launch throws, for example because
     * the app is missing, a second intent without a package lets any handler of the URL open it,
     * and a failure there is only printed.
     */
    private void openVideo(Activity activity, String tutorialUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(tutorialUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent _intent = new Intent(Intent.ACTION_VIEW);
                _intent.setData(Uri.parse(tutorialUrl));
                _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(_intent);
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Closes the prompt and stores true for the first-display flag; no grant value is recorded and
     * the callback is not called, so the caller gets no result.
     */
    private void dismissAndRemindLater(final Activity activity, final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AutoCheckStore.getInstance().setShowHuaweiDialog(activity, true);
    }

    /**
     * Handled like an accepted prompt: flag false, grant value 1 or 2 from fromSettings, callback
     * true, and only then the feedback dialog opens.
     */
    private void dismissAndFeedback(final Activity activity, final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AutoCheckStore.getInstance().setShowHuaweiDialog(activity, false);

        if (fromSettings) {
            AutoCheckStore.getInstance().setGrantPermission(activity, 1);
        } else {
            AutoCheckStore.getInstance().setGrantPermission(activity, 2);
        }

        if (callback != null) {
            callback.onResult(true);
        }

        FeedbackDialog feedbackDialog = new FeedbackDialog(new FeedbackDialog.OnFeedbackListener() {
            @Override
            public void onSubmitted(String message) {
                // A submitted message is mailed with the subject "Reminder Feedback"; skipping
                // sends nothing.
                FeedbackMailer.sendFeedbackEmail(activity, "Reminder Feedback", message);
            }

            @Override
            public void onSkipped() {
            }
        });
        feedbackDialog.showFeedbackDialog(activity);
    }

    /**
     * Looks up the tutorial link in RemoteConfig JSON keyed by locale, trying "language_COUNTRY",
     * then "language", and only when neither key exists, "en". An empty config, malformed JSON or
     * no usable value falls to built-in links picked by the vendor checks, and otherwise to the
     * empty string that callers read as no tutorial.
     */
    public String getTutorialUrl(Context context) {
        String language = "" + context.getResources().getConfiguration().locale.getLanguage();
        String country = "" + context.getResources().getConfiguration().locale.getCountry();

        try {
            String remote = RemoteConfig.getReminderVideos(context);
            if (!remote.equals("")) {
                JSONObject remoteObject = new JSONObject(remote);

                String bundle = language + "_" + country;
                // With locale es_MX and keys {"es","en"}, "es_MX" is missing so bundle becomes
                // "es"; with an empty country the first key is e.g. "en_", which is missing, so
                // lookup moves to "en".
                if (!remoteObject.has(bundle)) bundle = language;

                // A key that exists but holds an empty value does not fall back to "en"; control
                // goes straight to the built-in links.
                if (remoteObject.has(bundle)) {
                    String url = remoteObject.optString(bundle, "");
                    if (!url.equals("")) return url;
                } else if (remoteObject.has("en")) {
                    String url = remoteObject.optString("en", "");
                    if (!url.equals("")) return url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isHuaweiSettingAvailable(context)) {
            if (language.equals("en")) {
                return "https://youtu.be/zlCftjRgI7w";
            }
            return "https://youtu.be/zlCftjRgI7w";
        } else if (isSamsungSettingAvailable(context)) {
            // Index 1 means the dashboard screen did not resolve but a scoreboard screen did, and
            // picks the other built-in video.
            if (getManufacturerSettingIndex(context) == 1) {
                if (language.equals("en")) {
                    return "https://youtu.be/jXIMTrUX1H8";
                }
                return "https://youtu.be/jXIMTrUX1H8";
            } else {
                if (language.equals("en")) {
                    return "https://youtu.be/l5vj1tPhc3o";
                }
                return "https://youtu.be/l5vj1tPhc3o";
            }
        }
        return "";
    }

    /**
     * Static, unlike the other probes. Returns true only when the launcher package or
     * Build.MANUFACTURER matches and one of three system-manager activities resolves, tried in the
     * order openHuaweiSettings launches them; any exception, including equals on a null launcher
     * package, yields false.
     */
    public static boolean isHuaweiSettingAvailable(Context context) {
        try {
            String defaultLauncher = AppUtils.getDefaultLauncherPackage(context);
            if (!defaultLauncher.equals("com.huawei.android.launcher") &&
                    !defaultLauncher.equals("com.huawei.android.internal.app") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Huawei")) return false;
            Intent intent = new Intent();
            // This first probe carries only a component and no action, matching the first launch
            // in openHuaweiSettings and index 0 in getManufacturerSettingIndex.
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));

            boolean flag = AppUtils.isIntentResolvable(context, intent);
            if (!flag) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                flag = AppUtils.isIntentResolvable(context, intent);
            }
            if (!flag) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
                flag = AppUtils.isIntentResolvable(context, intent);
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each failed startActivity is printed, recorded by CrashLogger and falls through to the next
     * candidate, ending at the general settings screen; that last launch has no catch of its own,
     * so its exception reaches the caller.
     */
    public void openHuaweiSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CrashLogger.getInstance().recordException(context, e, true);

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
                CrashLogger.getInstance().recordException(context, ee, true);

                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception eee) {
                    eee.printStackTrace();
                    CrashLogger.getInstance().recordException(context, eee, true);

                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Probes four candidate activities in the order openXiaomiSettings launches them and
     * getManufacturerSettingIndex numbers them 0 to 3.
     */
    public boolean isXiaomiSettingAvailable(Context context) {
        try {
            String defaultLauncher = AppUtils.getDefaultLauncherPackage(context);
            if (!defaultLauncher.equals("com.miui.home") && !Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
                return false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");

            boolean flag = AppUtils.isIntentResolvable(context, intent);
            if (!flag) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
                flag = AppUtils.isIntentResolvable(context, intent);
            }

            if (!flag) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                flag = AppUtils.isIntentResolvable(context, intent);
            }

            if (!flag) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
                flag = AppUtils.isIntentResolvable(context, intent);
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each launch that throws moves to the next of the four candidates; after all four fail, the
     * general settings screen opens without NEW_TASK and outside any catch.
     */
    public void openXiaomiSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * One candidate only: the launcher or manufacturer must match and a single mobile-manager
     * activity must resolve.
     */
    public boolean isAsusSettingAvailable(Context context) {
        try {
            String defaultLauncher = AppUtils.getDefaultLauncherPackage(context);
            if (!defaultLauncher.equals("com.asus.launcher") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Asus")) return false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
            return AppUtils.isIntentResolvable(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the launch throws, the general settings screen opens instead, and a failure of that
     * second launch is only printed.
     */
    public void openAsusSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }

    /**
     * Two candidates, checked in the same order openLenovoSettings launches them and
     * getManufacturerSettingIndex numbers them 0 and 1.
     */
    public boolean isLenovoSettingAvailable(Context context) {
        try {
            String defaultLauncher = AppUtils.getDefaultLauncherPackage(context);
            if (!defaultLauncher.equals("com.lenovo.launcher") &&
                    !defaultLauncher.equals("com.lenovo.security") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Lenovo")) return false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");

            boolean flag = AppUtils.isIntentResolvable(context, intent);
            if (!flag) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
                flag = AppUtils.isIntentResolvable(context, intent);
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The outer catch wraps the whole fallback chain, so even a failed launch of the general
     * settings screen is only printed.
     */
    public void openLenovoSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e4) {
                    e4.printStackTrace();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * One candidate only, a background-startup screen; the launcher or manufacturer must also
     * match.
     */
    public boolean isVivoSettingAvailable(Context context) {
        try {
            String defaultLauncher = AppUtils.getDefaultLauncherPackage(context);
            if (!defaultLauncher.equals("com.bbk.launcher2") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Vivo")) return false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            return AppUtils.isIntentResolvable(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to the general settings screen; a failure there is only printed.
     */
    public void openVivoSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }

    public boolean isSamsungSettingAvailable(Context context) {
        try {
            String defaultLauncher = AppUtils.getDefaultLauncherPackage(context);
            // Unlike the other probes, the manufacturer is tested first, but either match alone is
            // enough.
            if (!(Build.MANUFACTURER.equalsIgnoreCase("samsung") || defaultLauncher.equals("com.sec.android.app.launcher")))
                return false;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");

            boolean flag = AppUtils.isIntentResolvable(context, intent);
            if (!flag) {
                // setClassName replaces the earlier component on the reused intent, so only the
                // action carries over to the next probe.
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                flag = AppUtils.isIntentResolvable(context, intent);
            }

            if (!flag) {
                intent.setClassName("com.samsung.android.lool", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                flag = AppUtils.isIntentResolvable(context, intent);
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries the dashboard, then two scoreboard screens in different packages, then general
     * settings; every failure in the chain is caught and printed.
     */
    public void openSamsungSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ee) {
                try {
                    ee.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.samsung.android.lool", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e4) {
                    try {
                        e4.printStackTrace();
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(intent);
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean shouldShowReminder(Context context) {
        // && binds tighter than ||, so after system apps are excluded this is true when a vendor
        // screen resolves, or when the locale is supported and PermissionHelper has a guide; e.g.
        // a device with no vendor screen and a language missing from the remote permission text
        // gets false.
        if (AppUtils.isSystemApp(context)) return false;
        return getManufacturerSettingIndex(context) != -1 || isLocaleSupported(context) && PermissionHelper.getInstance().isGuideAvailable(context);
    }

    //returns -1 if there's no specific manufacturer setting for this device
    public int getManufacturerSettingIndex(Context context) {
        // A null or empty launcher package returns -1 before any probe, even when
        // Build.MANUFACTURER would match.
        String defaultLauncher = AppUtils.getDefaultLauncherPackage(context);
        if (defaultLauncher == null || defaultLauncher.equals("")) return -1;

        // The result is the position, in that vendor's candidate list, of the first activity that
        // resolves, e.g. 2 when only the third screen resolves. Branches test manufacturer or
        // launcher and the first match wins; a matching branch with nothing resolvable falls to -1
        // without trying other vendors.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || defaultLauncher.equals("com.miui.home")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 0;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 1;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
            if (AppUtils.isIntentResolvable(context, intent)) return 2;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
            if (AppUtils.isIntentResolvable(context, intent)) return 3;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung") || defaultLauncher.equals("com.sec.android.app.launcher")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 0;
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 1;
            // Both scoreboard candidates report 1, so getTutorialUrl treats them alike.
            intent.setClassName("com.samsung.android.lool", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 1;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei") || defaultLauncher.equals("com.huawei.android.launcher") || defaultLauncher.equals("com.huawei.android.internal.app")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
            if (AppUtils.isIntentResolvable(context, intent)) return 0;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
            if (AppUtils.isIntentResolvable(context, intent)) return 1;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
            if (AppUtils.isIntentResolvable(context, intent)) return 2;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Asus") || defaultLauncher.equals("com.asus.launcher")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 0;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Lenovo") || defaultLauncher.equals("com.lenovo.launcher") || defaultLauncher.equals("com.lenovo.security")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 0;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
            if (AppUtils.isIntentResolvable(context, intent)) return 1;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Vivo") || defaultLauncher.equals("com.bbk.launcher2")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            if (AppUtils.isIntentResolvable(context, intent)) return 0;
        }

        return -1;
    }

    /**
     * English and Chinese are accepted at once; any other language counts only if the RemoteConfig
     * permission text is JSON with that language code as a key, e.g. "fr" when it holds an "fr"
     * entry. A null locale, null or empty text, or malformed JSON returns false.
     */
    public boolean isLocaleSupported(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        if (current != null) {
            String language = current.getLanguage();
            if (language.equals("en") || language.equals("zh")) return true;

            String permissionText = RemoteConfig.getPermissionText(context);
            if (permissionText != null && !permissionText.equals("")) {
                try {
                    JSONObject remoteObject = new JSONObject(permissionText);
                    return remoteObject.has(language);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
