/*
 * Creates or updates the app's notification channels on Android O and later, and moves users from
 * channels with old ids to channels whose ids are the old id plus a trailing space. Both public
 * entry points wrap the system NotificationManager in a ChannelStore and pass it to applyChannels
 * or recreateChannels, so the channel logic only ever talks to that small interface. applyChannels
 * reads each old-id channel and hands it to createOrUpdateChannel, which copies the user's
 * importance, vibration and non-resource sound into the new-id channel.
 * migrateNotificationChannels runs once per install, guarded by a preference flag:
 * recreateChannels first builds the new channels from the old ones and only then deletes the old
 * ids.
 */
package com.miritec.android.shared;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.belroria.android.friendlocator.R;

/**
 * Holds only static methods and the package-private ChannelStore interface; no instance state is
 * kept.
 */
public class NotificationChannels {
    /**
      * Creates (or updates) notification channels.
      */
    @SuppressLint("NewApi")
    public static void createNotificationChannels(Context context) {
        // getSystemService can return null, in which case no channel is created and the call
        // silently does nothing.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Each ChannelStore operation is forwarded unchanged to the NotificationManager, so
            // applyChannels acts directly on the system channels.
            applyChannels(context, new ChannelStore() {
                @Override
                public void createChannel(NotificationChannel channel) {
                    notificationManager.createNotificationChannel(channel);
                }

                @Override
                public void deleteChannel(String channelId) {
                    notificationManager.deleteNotificationChannel(channelId);
                }

                @Override
                public NotificationChannel getChannel(String channelId) {
                    return notificationManager.getNotificationChannel(channelId);
                }
            });
        }
    }

    /**
     * Narrow view of a channel registry covering create, delete and look up by id. applyChannels
     * and recreateChannels use only these three calls, so any implementation, not just the system
     * NotificationManager, can be passed to them.
     */
    interface ChannelStore {
        void createChannel(NotificationChannel channel);

        void deleteChannel(String channelId);

        NotificationChannel getChannel(String channelId);
    }

    // Existing settings are read from the channels with the old ids; the current ids end with a space.
    static void applyChannels(Context context, ChannelStore channelStore) {
        // NotificationChannel exists only from API 26, so on older devices the method returns
        // without touching the store.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One AudioAttributes instance, notification usage with sonification content, is
            // shared by every channel's sound.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

            // Actions Channel
            NotificationChannel actionsChannel = channelStore.getChannel("Actions");
            // Pattern for each migrated channel: the channel is looked up under its old id
            // ("Actions"), and the result, or null, decides whether the new id "Actions " gets
            // default settings or the user's existing ones.
            createOrUpdateChannel(context, channelStore, audioAttributes, actionsChannel, "Actions ",
                    R.string.notification_channel_actions_name, R.raw.action_alert, true, null,
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Alerts Channel
            NotificationChannel alertsChannel = channelStore.getChannel("Alerts");
            createOrUpdateChannel(context, channelStore, audioAttributes, alertsChannel, "Alerts ",
                    R.string.notification_channel_alerts_name, R.raw.general_alert, true, null,
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Background Messaging Channel
            NotificationChannel backgroundMessagingChannel = channelStore.getChannel("Background Messaging");
            // Only the two messaging channels pass a vibration pattern {0, 500}, meaning no delay
            // and then a 500 ms buzz. It is used only when no old channel exists.
            createOrUpdateChannel(context, channelStore, audioAttributes, backgroundMessagingChannel, "Background Messaging ",
                    R.string.notification_channel_background_messaging_name, R.raw.life360_receiving_message_background, true, new long[]{0, 500},
                    NotificationManager.IMPORTANCE_HIGH);

            // Driving Channel
            NotificationChannel drivingChannel = channelStore.getChannel("Driving");
            createOrUpdateChannel(context, channelStore, audioAttributes, drivingChannel, "Driving ",
                    R.string.notification_channel_driving_name, R.raw.general_alert, true, null,
                    NotificationManager.IMPORTANCE_HIGH);

            // Emergency Channel
            NotificationChannel emergencyChannel = channelStore.getChannel("Emergency");
            createOrUpdateChannel(context, channelStore, audioAttributes, emergencyChannel, "Emergency ",
                    R.string.notification_channel_emergency_name, R.raw.general_alert, true, null,
                    NotificationManager.IMPORTANCE_HIGH);

            // IN-App Messaging Channel
            NotificationChannel foregroundMessagingChannel = channelStore.getChannel("In-App Messaging");
            createOrUpdateChannel(context, channelStore, audioAttributes, foregroundMessagingChannel, "In-App Messaging ",
                    R.string.notification_channel_in_app_messaging_name, R.raw.life360_receiving_message_foreground, true, new long[]{0, 500},
                    NotificationManager.IMPORTANCE_HIGH);

            // Location updates
            NotificationChannel infoChannel = new NotificationChannel("Location updates",
                    context.getString(R.string.notification_channel_info_name),
                    NotificationManager.IMPORTANCE_LOW);
            // Location updates is created directly under a fixed id, with low importance and no
            // badge, without looking up an old channel. It is therefore not migrated, and
            // recreateChannels does not delete it.
            infoChannel.setShowBadge(false);
            channelStore.createChannel(infoChannel);

            // Marketing
            NotificationChannel marketingChannel = channelStore.getChannel("Marketing");
            createOrUpdateChannel(context, channelStore, audioAttributes, marketingChannel, "Marketing ",
                    R.string.notification_channel_marketing_name, R.raw.general_alert, true, null,
                    NotificationManager.IMPORTANCE_HIGH);

            // Place Alerts
            NotificationChannel userDefinedChannel = channelStore.getChannel("Place Alerts");
            createOrUpdateChannel(context, channelStore, audioAttributes, userDefinedChannel, "Place Alerts ",
                    R.string.notification_channel_place_alerts_name, R.raw.place_alert, true, null,
                    NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Builds the channel under channelId and submits it through the store. channel is the old-id
     * channel or null, and it decides whether the arguments or the user's previous settings win.
     */
    @SuppressLint("NewApi")
    private static void createOrUpdateChannel(Context context, ChannelStore channelStore, AudioAttributes audioAttributes, NotificationChannel channel,
                                              String channelId, int nameId, int soundResourceId, boolean showBadge, long[] vibrationPattern,
                                              int importance) {
        NotificationChannel newChannel;
        // No old channel: importance, resource sound, badge and optional vibration all come from
        // the arguments.
        if (channel == null) {
            newChannel = new NotificationChannel(channelId, context.getString(nameId), importance);
            newChannel.setSound(getResourceUri(context, soundResourceId), audioAttributes);
            newChannel.setShowBadge(showBadge);
            if (vibrationPattern != null) {
                newChannel.setVibrationPattern(vibrationPattern);
            }
        }
        else {
            // Sounds from app resources are set again,
            // otherwise maintain previously set sounds.
            Uri sound = channel.getSound() != null && channel.getSound().toString().contains("android.resource")
                    ? getResourceUri(context, soundResourceId) : channel.getSound();
            // Importance is taken from the old channel, not the argument, so a level the user
            // changed carries over. For example, an old "Driving" lowered to IMPORTANCE_LOW yields
            // "Driving " at IMPORTANCE_LOW although IMPORTANCE_HIGH was passed.
            newChannel = new NotificationChannel(channelId, context.getString(nameId), channel.getImportance());
            newChannel.setSound(sound, audioAttributes);
            // Vibration pattern and on/off state are copied from the old channel; the
            // vibrationPattern argument is ignored in this branch.
            newChannel.setVibrationPattern(channel.getVibrationPattern());
            newChannel.enableVibration(channel.shouldVibrate());
            // The badge setting is the one value always taken from the argument, even when an old
            // channel exists.
            newChannel.setShowBadge(showBadge);
        }
        // After migration the old ids no longer exist, so later runs take the default branch and
        // resubmit an id that already exists. The system then keeps that channel's user-set
        // behaviour.
        channelStore.createChannel(newChannel);
    }

    static Uri getResourceUri(Context context, int resourceId) {
        Resources resources = context.getResources();
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resourceId))
                .appendPath(resources.getResourceTypeName(resourceId))
                .appendPath(resources.getResourceEntryName(resourceId))
                .build();
    }

    @SuppressLint("NewApi")
    public static void migrateNotificationChannels(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // PREF_NOTIFICATIONS_RESET makes the migration run once per install. Without the flag,
        // every call would recreate the channels and delete the old ids again.
        if (notificationManager != null && preferences != null
                && !preferences.getBoolean("PREF_NOTIFICATIONS_RESET", false)) {
            // The same direct forwarding to NotificationManager as in createNotificationChannels.
            recreateChannels(context, new ChannelStore() {
                @Override
                public void createChannel(NotificationChannel channel) {
                    notificationManager.createNotificationChannel(channel);
                }

                @Override
                public void deleteChannel(String channelId) {
                    notificationManager.deleteNotificationChannel(channelId);
                }

                @Override
                public NotificationChannel getChannel(String channelId) {
                    return notificationManager.getNotificationChannel(channelId);
                }
            });
            // The flag is set after recreateChannels returns. It is also set on devices below API
            // 26, where recreateChannels does nothing.
            preferences.edit().putBoolean("PREF_NOTIFICATIONS_RESET", true).apply();
        }
    }

    // Creates the current channels, then deletes the ones with the old ids.
    static void recreateChannels(Context context,  ChannelStore channelStore) {
        // Order matters: applyChannels must read the old-id channels before they are deleted
        // below, otherwise the user's importance, sound and vibration would be lost and the
        // defaults used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applyChannels(context, channelStore);
            channelStore.deleteChannel("Actions");
            channelStore.deleteChannel("Alerts");
            channelStore.deleteChannel("Background Messaging");
            channelStore.deleteChannel("Driving");
            channelStore.deleteChannel("Emergency");
            channelStore.deleteChannel("In-App Messaging");
            channelStore.deleteChannel("Marketing");
            // All eight old ids read by applyChannels are deleted; "Location updates" keeps its id
            // and stays.
            channelStore.deleteChannel("Place Alerts");
        }
    }
}
