package com.miritec.android.shared;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * Alerts that a screen takes over: when the screen that shows what a notification announced comes up,
 * the notifications posted under that id (whatever their tag) are removed.
 */
public final class AlertNotifier {

    private AlertNotifier() {
    }

    public static void showAlert(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == notificationId) {
                manager.cancel(notification.getTag(), notificationId);
            }
        }
    }
}
