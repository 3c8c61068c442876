/*
 * Wraps the Android notification-channel API in a single shared instance. Every method checks
 * supportsChannels, except openChannelSettings, and does nothing (or returns null or false) below
 * Android O. Channels go into one of two groups, period or pill, and each create call first
 * creates its group. Deleting a channel removes any group left with no channels.
 * openChannelSettings needs a system with channels, so callers check hasChannel first, which is
 * false below O.
 */
package com.jalravia.period.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.model_compat.AlertSetting;

import java.util.List;

public class NotificationChannelHelper {
    private static NotificationChannelHelper instance;

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public static synchronized NotificationChannelHelper getInstance() {
        if (instance == null) {
            instance = new NotificationChannelHelper();
        }
        return instance;
    }

    public boolean hasChannel(Context context, String channelId) {
        return getChannel(context, channelId) != null;
    }

    /**
     * Returns null below Android O, when no channel has this id, or when the lookup throws.
     */
    public NotificationChannel getChannel(Context context, String channelId) {
        if (supportsChannels()) {
            try {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                if (channel != null) {
                    return channel;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return null;
    }

    public void createPeriodChannel(Context context, String name, String channelId) {
        if (supportsChannels()) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // The group is created before the channel so setGroup names an existing group;
            // repeating it with the same id only refreshes the group's name.
            createChannelGroup(context, "com.jalravia.period.CHANNEL_GROUP_PERIOD", R.string.cycle_reminder_title);
            // High importance and a green light. No sound or vibration is set here, so the system
            // defaults for a new channel apply.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.GREEN);
            channel.setGroup("com.jalravia.period.CHANNEL_GROUP_PERIOD");
            manager.createNotificationChannel(channel);
        }
    }

    public NotificationChannel createPillChannel(Context context, String name, String channelId, AlertSetting alertSetting) {
        if (supportsChannels()) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            createChannelGroup(context, "com.jalravia.period.CHANNEL_GROUP_PILL", R.string.notelist_pill);
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.GREEN);

            if (alertSetting != null) {
                // Sound is set only when ringing is enabled and a URI is present; otherwise it is
                // set to null, making the channel silent.
                boolean ringIsValid = alertSetting.isRing() && alertSetting.getRingtoneUri() != null;
                if (ringIsValid) {
                    channel.setSound(alertSetting.getRingtoneUri(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                } else {
                    channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                if (alertSetting.isVibrate()) {
                    // Android reads the pattern as alternating off and on times in milliseconds:
                    // wait 100, vibrate 10, pause 100, vibrate 1000.
                    long[] pattern = new long[]{100, 10, 100, 1000};
                    channel.setVibrationPattern(pattern);
                }
            }
            channel.setGroup("com.jalravia.period.CHANNEL_GROUP_PILL");
            manager.createNotificationChannel(channel);
            return channel;
        }
        // Below Android O nothing is created and callers get null.
        return null;
    }

    private void createChannelGroup(Context context, String groupId, int resId) {
        if (supportsChannels()) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            NotificationChannelGroup group = new NotificationChannelGroup(groupId, context.getString(resId));
            manager.createNotificationChannelGroup(group);
        }
    }

    public void deleteChannel(Context context, String channelId) {
        if (supportsChannels()) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.deleteNotificationChannel(channelId);
            // Removing a channel can empty its group, so groups are pruned right after.
            deleteEmptyChannelGroups(context);
        }
    }

    private void deleteEmptyChannelGroups(Context context) {
        if (supportsChannels()) {
            try {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                List<NotificationChannelGroup> groups = manager.getNotificationChannelGroups();
                List<NotificationChannel> channels = manager.getNotificationChannels();
                // A group is kept when any channel's group id equals its id. Channels with no
                // group never match, and failures are only printed.
                for (NotificationChannelGroup group : groups) {
                    boolean empty = true;
                    for (NotificationChannel channel : channels) {
                        if (group.getId().equals(channel.getGroup())) {
                            empty = false;
                        }
                    }
                    if (empty) {
                        manager.deleteNotificationChannelGroup(group.getId());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void openChannelSettings(Context context, String channelId) {
        // Opens the system settings screen for this app's channel; it is not guarded by
        // supportsChannels.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    public boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
