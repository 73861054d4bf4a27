/*
 * Wraps a context to create a notification channel and build notifications bound to a fixed
 * channel id. The four-argument constructor also registers the channel with the system; the
 * two-argument constructor registers nothing. buildNotification uses the framework builder and
 * needs API 26. buildCompatNotification uses the support builder and yields a silent,
 * minimum-priority notification.
 */
package com.selrator.coreEngine.support;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper extends ContextWrapper {

    private Context context;
    private String channelId;
    private NotificationManager notificationManager;

    public NotificationHelper(Context base, String channelId) {
        super(base);
        context = base;
        this.channelId = channelId;
    }

    public NotificationHelper(Context base, String channelId, String name, int importance) {
        super(base);
        context = base;
        this.channelId = channelId;
        createChannel(name, importance);
    }

    /**
     * Fetched on first use and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String message, PendingIntent mIntent, int smallICon) {
        return new Notification.Builder(this, channelId)
                .setSmallIcon(smallICon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(mIntent);
    }


    /**
     * Needs API 26 or later. It is called from the four-argument constructor with that
     * constructor's name and importance.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel(String name, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        getNotificationManager().createNotificationChannel(channel);
    }

    public NotificationCompat.Builder buildCompatNotification(String title, String message, PendingIntent mIntent, int smallIcon) {
        // Falls back to the wrapper itself as the builder context when no base context was stored.
        if (context == null)
            context = this;
        // Minimum priority and a null sound keep the notification quiet on devices without
        // channels; from API 26 the channel's importance applies instead.
        return new NotificationCompat
                .Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(smallIcon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSound(null)
                .setContentIntent(mIntent);
    }

}
