/*
 * Turns a due reminder type into a system notification. showAlert first asks ReminderStore whether
 * the type was already shown today. It then builds the text for period (1), fertile (2), ovulation
 * (4) and period-input (64) alerts from stored JSON templates or string resources, or, for types
 * 20000001 to 30000000, loads the pill and routes it by pill type. Period alerts go through
 * showPeriodNotification and postSimpleNotification; pill alerts go through showPillNotification
 * and postNotification. Both paths mark the id shown in ReminderStore after posting, then probe
 * the sound on a worker thread and post once more when that sound lasts under 1.5 s.
 */
package com.jalravia.period.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.model_compat.AlertSetting;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillBirthControl;
import com.jalravia.period.pill.PillRecord;
import com.jalravia.period.pill.PillVRing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertNotifier {
    /**
     * Runs the delayed re-post on the main thread, because the sound probing that decides on it
     * happens on a worker thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only in scheduleVRing, on the ring-removal branches; while true, showPillNotification
     * leaves the notification extras off the take-pill intent.
     */
    private boolean isRingPill = false;

    /**
     * Synchronized, so calls on the same instance run the isShown check and the later markShown
     * one at a time. daysUntil of -1 means "use the default": 2 days for type 1, 0 for types 2, 4
     * and 64.
     */
    public synchronized void showAlert(final Context context, int type, int daysUntil) {
        if (ReminderStore.getInstance().isShown(context, type)) {
            return;
        }
        if (type == 1) {
            String railerJson = AppSettings.getPeriodAlertText(context);
            // With no saved template, the text comes from resources for a fixed 2 days, and
            // CycleFormatter picks the plural form.
            if (railerJson.equals("")) {
                int days = 2;
                try {
                    String msg = context.getString(
                        CycleFormatter.getPluralResId(context, days, 
                            R.string.period_is_coming_in_day, 
                            R.string.period_is_coming_in_days, 
                            R.string.period_is_coming_in_days_2),
                        Integer.valueOf(days)
                    );
                    showPeriodNotification(context, 1, msg);
                } catch (Exception e) {
                    // If formatting the resource fails, the error is reported and a fixed English
                    // sentence is posted instead, so the alert still appears.
                    AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 1, e, "");
                    e.printStackTrace();
                    showPeriodNotification(context, 1, "Your period is expected to start in 2 days!");
                }
            } else {
                try {
                    // Templates hold "day", the number baked into "describe", and the text is
                    // rewritten by replacing that number; for example, day 3 with "Period in 3
                    // days" and daysUntil 5 gives "Period in 5 days", and with daysUntil -1 gives
                    // "Period in 2 days".
                    JSONObject obj = new JSONObject(railerJson);
                    int oldDays = obj.optInt("day", 1);
                    String describe = obj.optString("describe", "");
                    String newDesc = describe.replace(String.valueOf(oldDays), 
                        (daysUntil == -1 ? 2 : daysUntil) + "");
                    showPeriodNotification(context, 1, newDesc);
                } catch (JSONException e) {
                    AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 2, e, "");
                    e.printStackTrace();
                }
            }
        } else if (type == 2) {
            try {
                // There is no empty check here: an empty setting makes the JSONObject constructor
                // throw, so the catch reports it and nothing is shown.
                JSONObject obj = new JSONObject(AppSettings.getFertileAlertText(context));
                int oldDays = obj.optInt("day", 0);
                String describe = obj.optString("describe", "");
                String newDesc = describe.replace(String.valueOf(oldDays), 
                    (daysUntil == -1 ? 0 : daysUntil) + "");
                showPeriodNotification(context, 2, newDesc);
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 3, e, "");
                e.printStackTrace();
            }
        } else if (type == 4) {
            try {
                JSONObject obj = new JSONObject(AppSettings.getOvulationAlertText(context));
                int oldDays = obj.optInt("day", 0);
                String describe = obj.optString("describe", "");
                String newDesc = describe.replace(String.valueOf(oldDays), 
                    (daysUntil == -1 ? 0 : daysUntil) + "");
                showPeriodNotification(context, 4, newDesc);
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 4, e, "");
                e.printStackTrace();
            }
        } else if (type == 64) {
            if (daysUntil == -1) {
                daysUntil = 0;
            }
            // Calendar field 6 is DAY_OF_YEAR. A nonzero daysUntil is compared with today's day of
            // the year, so 45 fires only on day 45, while 0 or -1 fires on any day.
            int today = Calendar.getInstance().get(6);
            if (daysUntil != 0 && daysUntil != today) {
                return;
            }
            String inputJson = AppSettings.getPeriodInputAlertText(context);
            if (inputJson.equals("")) {
                try {
                    String msg = context.getString(R.string.period_input_default_notificaiton_text);
                    showPeriodNotification(context, 64, msg);
                } catch (Exception e) {
                    AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 5, e, "");
                    e.printStackTrace();
                    showPeriodNotification(context, 64, "Did you forget to input your period?");
                }
            } else {
                try {
                    JSONObject obj = new JSONObject(inputJson);
                    String describe = obj.optString("describe", "");
                    // A custom input template is posted verbatim; unlike types 1, 2 and 4, no day
                    // number is substituted.
                    showPeriodNotification(context, 64, describe);
                } catch (JSONException e) {
                    AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 6, e, "");
                    e.printStackTrace();
                }
            }
        } else if (type > 20000000 && type <= 30000000) {
            // Pill alerts encode the pill id above 20000000, so type 20000015 loads pill 15.
            long pillId = (long)(type - 20000000);
            Pill pill = AppSettings.PillDao.getPill(context, pillId, true);
            CrashLogger.getInstance().writeLog(context, "pill/" + String.valueOf(type) + "/" + pill.getName() + "/" + pill.getPillType());
            int pillType = pill.getPillType();
            // Types 5 and 3 compute their text from the cycle, while 7 and 9 post the pill's own
            // name and description. After posting, each records a result in AutoCheckStore; any
            // other pill type posts and records nothing.
            switch (pillType) {
                case 5:
                    scheduleVRing(context, pill);
                    AutoCheckStore.getInstance().recordPillResult(context, pill.getId());
                    break;
                case 3:
                    scheduleBirthControl(context, pill);
                    AutoCheckStore.getInstance().recordPillResult(context, pill.getId());
                    break;
                case 7:
                    showPillNotification(context, pill, pill.getDescribe(), pill.getName(), pill.getAlertSetting());
                    AutoCheckStore.getInstance().recordPillResult(context, pill.getId());
                    break;
                case 9:
                    showPillNotification(context, pill, pill.getDescribe(), pill.getName(), pill.getAlertSetting());
                    AutoCheckStore.getInstance().recordPillResult(context, pill.getId());
                    break;
            }
        }
    }

    /**
     * Day count is (today start − pill start) / 86,400,000 ms, rounded half-up (mode 4), so a
     * 23-hour day from a clock change, 0.958, still counts as 1. Everyday pills always notify.
     * Otherwise, with 21 active and 7 break days, day 30 gives 30 % 28 = 2, an active day labelled
     * "(3 of 21)". Day 23 gives 23, a break day, which notifies only when the placebo switch is
     * on.
     */
    private PillBirthControl scheduleBirthControl(Context context, Pill pill) {
        PillBirthControl pillObj = new PillBirthControl(context, pill);
        final String name = pill.getName();
        int continueDays = pillObj.getContinueDays();
        int breakDays = pillObj.getBreakDays();
        long start = pill.getStartDate();
        long currentDate = AppSettings.DateUtils.getTodayStart();
        double diff = (double)(currentDate - start);
        double dayMillis = 8.64E7;
        Double dayDiff = new Double(diff / dayMillis);
        BigDecimal bd = new BigDecimal(dayDiff.doubleValue());
        bd = bd.setScale(0, 4);
        int daysSinceStart = bd.intValue();
        if (pillObj.isEverydayPill()) {
            final String fullName = "" + pill.getName();
            showPillNotification(context, pill, pill.getDescribe(), fullName, pill.getAlertSetting());
        } else {
            int cyclePosition = daysSinceStart % (continueDays + breakDays);
            if (cyclePosition < continueDays) {
                String displayName;
                // Spanish builds the label by hand; other locales fill the take_pill_days format
                // with the position, length and localized day word.
                if (context.getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("es")) {
                    displayName = name + "(Pastilla" + (cyclePosition + 1) + " de " + continueDays + ")";
                } else {
                    String dayText = CycleFormatter.getDaysText(continueDays, context).toLowerCase();
                    String dayLabel = context.getResources().getString(R.string.take_pill_days, 
                        Integer.valueOf(cyclePosition + 1), Integer.valueOf(continueDays), dayText);
                    displayName = name + "(" + dayLabel + ")";
                }
                showPillNotification(context, pill, pill.getDescribe(), displayName, pill.getAlertSetting());
            } else if (pillObj.isPlaceboSwitch()) {
                showPillNotification(context, pill, pill.getDescribe(), name, pill.getAlertSetting());
            }
        }
        return pillObj;
    }

    /**
     * If the pill has records, the first record's status decides: 1 posts the removal tip,
     * anything else posts the usual description. Without records the rounded day count decides;
     * with 21/7, day 28 (position 0) posts the description, day 21 (position 21) posts the removal
     * tip, and day 10 posts nothing. showAlert ignores the returned object.
     */
    private PillVRing scheduleVRing(Context context, Pill pill) {
        PillVRing vRingObj = new PillVRing(context, pill);
        int continueDays = vRingObj.getContinueDays();
        int breakDays = vRingObj.getBreakDays();
        PillRecordStore recordStore = new PillRecordStore();
        ArrayList<PillRecord> records = recordStore.getRecords(context, pill.getId(), true);
        if (records.size() > 0) {
            PillRecord record = records.get(0);
            int status = record.getStatus();
            if (status == 1) {
                isRingPill = true;
                showPillNotification(context, pill, vRingObj.getRemoveTip(), pill.getName(), pill.getAlertSetting());
            } else {
                showPillNotification(context, pill, pill.getDescribe(), pill.getName(), pill.getAlertSetting());
            }
        } else {
            long start = pill.getStartDate();
            long currentDate = AppSettings.DateUtils.getTodayStart();
            double diff = (double)(currentDate - start);
            double dayMillis = 8.64E7;
            Double dayDiff = new Double(diff / dayMillis);
            BigDecimal bd = new BigDecimal(dayDiff.doubleValue());
            bd = bd.setScale(0, 4);
            int daysSinceStart = bd.intValue();
            int cyclePosition = daysSinceStart % (continueDays + breakDays);
            if (cyclePosition == 0) {
                showPillNotification(context, pill, pill.getDescribe(), pill.getName(), pill.getAlertSetting());
            } else if (cyclePosition == continueDays) {
                isRingPill = true;
                showPillNotification(context, pill, vRingObj.getRemoveTip(), pill.getName(), pill.getAlertSetting());
            }
        }
        return vRingObj;
    }

    /**
     * Builds a take-pill broadcast for this package, logs analytics per pill type and, if pill
     * alerts are enabled in AppSettings, posts under an id derived from the pill.
     */
    private void showPillNotification(final Context context, final Pill pill, final String describe, final String title, final AlertSetting alertSetting) {
        final Intent intent = new Intent("com.jalravia.period.action.takepill");
        intent.setPackage(context.getPackageName());
        if (!isRingPill) {
            intent.putExtra("notification", true);
            intent.putExtra("notification_type", 20000000);
            // The pill id travels negated and narrowed to int, so pill 15 sends -15.
            intent.putExtra("notification_pill_model", (int)(-1 * pill.getId()));
        }
        String ticker = "";
        try {
            int pillType = pill.getPillType();
            switch (pillType) {
                // Each known type logs a popup event, plus a snooze event "interval#repeat" when
                // either value is nonzero, and picks its ticker resource. On failure the error is
                // reported under code 11 and the ticker stays empty, so only "!" shows.
                case 5:
                    AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "避孕环", null);
                    ticker = context.getString(R.string.contracptive_vring) + " " + context.getString(R.string.alert);
                    if (pill.getSnoozeInterval() != 0 || pill.getSnoozeRepeat() != 0) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "重复提醒", "避孕环:" + pill.getSnoozeInterval() + "#" + pill.getSnoozeRepeat(), null);
                    }
                    break;
                case 3:
                    AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "避孕药", null);
                    ticker = context.getString(R.string.contracptive_pill) + " " + context.getString(R.string.alert);
                    if (pill.getSnoozeInterval() != 0 || pill.getSnoozeRepeat() != 0) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "重复提醒", "避孕药:" + pill.getSnoozeInterval() + "#" + pill.getSnoozeRepeat(), null);
                    }
                    break;
                case 7:
                    AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "避孕贴", null);
                    ticker = context.getString(R.string.contracptive_patch) + " " + context.getString(R.string.alert);
                    if (pill.getSnoozeInterval() != 0 || pill.getSnoozeRepeat() != 0) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "重复提醒", "避孕贴:" + pill.getSnoozeInterval() + "#" + pill.getSnoozeRepeat(), null);
                    }
                    break;
                case 9:
                    AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "避孕针", null);
                    ticker = context.getString(R.string.contracptive_injection) + " " + context.getString(R.string.alert);
                    if (pill.getSnoozeInterval() != 0 || pill.getSnoozeRepeat() != 0) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "重复提醒", "避孕针:" + pill.getSnoozeInterval() + "#" + pill.getSnoozeRepeat(), null);
                    }
                    break;
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertBroadcastReceiver", 11, e, "");
            e.printStackTrace();
        }
        // The notification id and channel id are both pill id + 20000000, the same number
        // showAlert received as its type, so pill 15 uses 20000015. Each pill gets its own slot
        // and channel, and re-posting replaces it.
        final int id = (int)pill.getId() + 20000000;
        final String channelId = String.valueOf(pill.getId() + 20000000L);
        if (AppSettings.isPillAlertEnabled(context)) {
            final String notifTicker = ticker + "!";
            postNotification(context, intent, pill.getName(), notifTicker, id, describe, title, alertSetting, channelId);
            // Marks the same id that showAlert checks with isShown, so a later alarm for this pill
            // today is skipped.
            ReminderStore.getInstance().markShown(context, (int)(pill.getId() + 20000000L));
            CrashLogger.getInstance().writeLog(context, "show notification " + id + " of " + pill.getName() + " type " + pill.getPillType());
            // A very short ringtone gets the notification posted once more after it ends
            new Thread(new Runnable() {
                public void run() {
                    // The probe runs only when ringing is enabled and a ringtone is set; otherwise
                    // no second post happens.
                    if (alertSetting != null && alertSetting.isRing() && alertSetting.getRingtoneUri() != null) {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(context, alertSetting.getRingtoneUri());
                            mediaPlayer.prepare();
                            // getDuration is in milliseconds, and unknown or zero lengths are
                            // skipped. The delay equals the sound's length, so the re-post lands
                            // as the first sound ends.
                            if (mediaPlayer.getDuration() < 1500 && mediaPlayer.getDuration() > 0) {
                                mainHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        postNotification(context, intent, pill.getName(), notifTicker, id, describe, title, alertSetting, channelId);
                                    }
                                }, mediaPlayer.getDuration());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        } finally {
                            // The player is released in finally, right after probing. The delayed
                            // runnable only uses captured values, never the player.
                            mediaPlayer.release();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Callers pass the pill name as title, the description as reason and the display name as text.
     * So the channel is named after the pill, the content title shows the description, and the
     * content text shows the display name.
     */
    private void postNotification(Context context, Intent intent, String title, String ticker, int id, String reason, String text, AlertSetting alertSetting, String channelId) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // On API 26+ a notification needs its channel to exist first. A failure here is
                // swallowed and notify is still attempted.
                NotificationChannelHelper.getInstance().createPillChannel(context, title, channelId, alertSetting);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Flag 134217728 is FLAG_UPDATE_CURRENT, so extras of an existing PendingIntent are
        // replaced. Using id as the request code keeps each pill's intent separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 134217728);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.npc_notification_icon);
        builder.setTicker(ticker);
        // Priority 1 is PRIORITY_HIGH, and the light colour -16711936 is opaque green
        // (0xFF00FF00), blinking 1 s on and 1 s off.
        builder.setPriority(1);
        builder.setCategory("reminder");
        builder.setContentTitle(reason);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setLights(-16711936, 1000, 1000);
        if (alertSetting != null) {
            if (alertSetting.isRing() && alertSetting.getRingtoneUri() != null) {
                builder.setSound(alertSetting.getRingtoneUri());
            }
            if (alertSetting.isVibrate()) {
                // Pattern in ms: wait 100, vibrate 10, wait 100, vibrate 1000.
                long[] pattern = {100L, 10L, 100L, 1000L};
                builder.setVibrate(pattern);
            }
        }
        try {
            manager.notify(id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the content intent by type, each with request code equal to the type: 1, 2 and 4 open
     * the general notification action and 64 opens period input. Any other type gets a null
     * content intent. After posting it marks the type shown and probes the default notification
     * sound (RingtoneManager type 2).
     */
    private void showPeriodNotification(final Context context, final int type, final String text) {
        final PendingIntent pendingIntent;
        if (type == 4) {
            pendingIntent = PendingIntent.getBroadcast(context, type, buildNotificationIntent(context, type, type), 134217728);
            AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "排卵日", null);
            CrashLogger.getInstance().writeLog(context, "show notification " + type + " of Ovulation");
        } else if (type == 2) {
            pendingIntent = PendingIntent.getBroadcast(context, type, buildNotificationIntent(context, type, type), 134217728);
            AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "受孕期", null);
            CrashLogger.getInstance().writeLog(context, "show notification " + type + " of fertile");
        } else if (type == 1) {
            pendingIntent = PendingIntent.getBroadcast(context, type, buildNotificationIntent(context, type, type), 134217728);
            AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "经期开始", null);
            CrashLogger.getInstance().writeLog(context, "show notification " + type + " of period start");
        } else if (type == 64) {
            pendingIntent = PendingIntent.getBroadcast(context, type, buildInputPeriodIntent(context), 134217728);
            AnalyticsHelper.getInstance().sendEventByMode(context, "通知", "弹出", "经期未输入", null);
            CrashLogger.getInstance().writeLog(context, "show notification " + type + " of input period");
        } else {
            pendingIntent = null;
        }
        postSimpleNotification(context, text, pendingIntent, type);
        ReminderStore.getInstance().markShown(context, type);
        // A very short default sound gets the notification posted once more after it ends
        new Thread(new Runnable() {
            public void run() {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(2));
                    mediaPlayer.prepare();
                    if (mediaPlayer.getDuration() < 1500 && mediaPlayer.getDuration() > 0) {
                        mainHandler.postDelayed(new Runnable() {
                            public void run() {
                                postSimpleNotification(context, text, pendingIntent, type);
                            }
                        }, mediaPlayer.getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                } finally {
                    mediaPlayer.release();
                }
            }
        }).start();
    }

    /**
     * The channel id is the type as text, and on API 26+ it is named from a per-type title
     * resource. The notification id is the type itself, so the re-post replaces the first one. Ids
     * 1, 2, 4 and 64 stay clear of pill ids above 20000000.
     */
    private void postSimpleNotification(Context context, String text, PendingIntent pendingIntent, int type) {
        String channelId = String.valueOf(type);
        if (Build.VERSION.SDK_INT >= 26) {
            int titleResId = 0;
            if (type == 4) {
                titleResId = R.string.ovulation_alert;
            } else if (type == 2) {
                titleResId = R.string.fertility_alert;
            } else if (type == 1) {
                titleResId = R.string.period_alert;
            } else if (type == 64) {
                titleResId = R.string.period_input_reminder_title;
            }
            // The two empty format arguments fill any placeholders in the title string, so the
            // channel name carries no numbers.
            String title = context.getString(titleResId, "", "");
            NotificationChannelHelper.getInstance().createPeriodChannel(context, title, channelId);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.npc_notification_icon);
        builder.setTicker(context.getString(R.string.pc_name));
        builder.setContentTitle(context.getString(R.string.pc_name));
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setLights(-16711936, 1000, 1000);
        builder.setPriority(1);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        try {
            notificationManager.notify(type, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callers pass the alert type for eventType and predictedType, so notification_type and
     * notification_id carry the same value.
     */
    private Intent buildNotificationIntent(Context context, int eventType, int predictedType) {
        Intent intent = new Intent("com.jalravia.period.action.notification");
        intent.setPackage(context.getPackageName());
        intent.putExtra("notification", true);
        intent.putExtra("notification_type", eventType);
        intent.putExtra("notification_id", predictedType);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(268435456);
        return intent;
    }

    private Intent buildInputPeriodIntent(Context context) {
        Intent intent = new Intent("com.jalravia.period.action.intputperiod");
        intent.setPackage(context.getPackageName());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH, passed to
        // getDateMillis unchanged; 14 February gives (year, 1, 14).
        int year = cal.get(1);
        int month = cal.get(2);
        int day = cal.get(5);
        intent.putExtra("notification", true);
        long dateInMillis = AppSettings.DateUtils.getDateMillis(year, month, day);
        intent.putExtra("notification_date", dateInMillis);
        intent.putExtra("notification_type", 64);
        intent.setFlags(268435456);
        return intent;
    }
}
