/*
 * Lets the driving engine ask for notifications: the regular one is withheld, and the alternate
 * one comes from the shared pre-drive builder with a fixed true flag.
 */
package com.miritec.android.driver_behavior.arity;

import android.app.Notification;
import android.content.Context;

import com.miritec.android.driver_behavior.DriveNotifications;

/**
 * Supplies notifications on request: getNotification() returns no notification, and getAlternateNotification() builds the pre-drive
 * notification.
 */
public class DrivingNotificationProvider implements com.selrator.coreEngine.driving.DrivingEngineManager.NotificationProvider {

    private final Context context;

    /**
     * Package-private, so only this package creates it; the context is kept as passed, not swapped
     * for the application context.
     */
    DrivingNotificationProvider(Context context) {
        this.context = context;
    }

    @Override
    public Notification getNotification() {
        return null;
    }

    @Override
    public Notification getAlternateNotification() {
        return DriveNotifications.buildPreDriveNotification(context, true);
    }
}
