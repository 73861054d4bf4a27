/*
 * Each setter forwards its value at once to the single FamilyAvatarNotification made in the
 * constructor and returns this, so calls chain. show() then displays that notification.
 */
package com.miritec.android.shared.utils;

import android.app.PendingIntent;
import android.content.Context;

import com.miritec.utils360.L360Notification;

/**
 * Builds and shows a push notification on the "Alerts " channel, with the member's avatar when a
 * circle member is given. A front for FamilyAvatarNotification.
 */
public class NotificationBuilder {

    /**
     * How the notification behaves; the same kinds as L360Notification.Type.
     */
    public enum NotificationAction {
        /**
         * Each constant maps to the L360Notification.Type of the same name, which setAction passes
         * on through the type field.
         */
        ONGOING(L360Notification.Type.ONGOING),
        ACTION(L360Notification.Type.ACTION),
        ALERT(L360Notification.Type.ALERT),
        DEFAULT(L360Notification.Type.DEFAULT);

        final L360Notification.Type type;

        NotificationAction(L360Notification.Type type) {
            this.type = type;
        }
    }

    private final FamilyAvatarNotification notification;

    public NotificationBuilder(Context context) {
        // The channel name is passed with its trailing space as written.
        notification = new FamilyAvatarNotification(context, "Alerts ");
    }

    /**
     * The tag becomes the notification's key.
     */
    public NotificationBuilder setTag(String tag) {
        notification.setKey(tag);
        return this;
    }

    public NotificationBuilder setNotificationId(int id) {
        notification.setId(id);
        return this;
    }

    /**
     * Only the mapped L360Notification.Type reaches the notification.
     */
    public NotificationBuilder setAction(NotificationAction action) {
        notification.setType(action.type);
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        notification.setContentIntent(intent);
        return this;
    }

    public NotificationBuilder setTitle(CharSequence title) {
        notification.setTitle(title);
        return this;
    }

    public NotificationBuilder setMessage(CharSequence message) {
        notification.setMessage(message);
        return this;
    }

    public NotificationBuilder setPriority(int priority) {
        notification.setPriority(priority);
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        notification.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationBuilder setOngoing(boolean ongoing) {
        notification.setOngoing(ongoing);
        return this;
    }

    /**
     * Both ids go to setFamilyMember, which is what brings the member's avatar into the shown
     * notification.
     */
    public NotificationBuilder setCircleAndMember(String circleId, String memberId) {
        notification.setFamilyMember(circleId, memberId);
        return this;
    }

    /**
     * Call this after the setters; they only change the wrapped notification, and this displays
     * it.
     */
    public void show() {
        notification.show();
    }
}
