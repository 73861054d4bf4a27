package com.miritec.android.driver_behavior.arity;

import android.app.Notification;
import android.content.Context;

import com.miritec.android.driver_behavior.DriveNotifications;

/**
 * Supplies notifications on request: a() returns no notification, and b() builds the pre-drive
 * notification.
 */
public class DrivingNotificationProvider implements com.selrator.coreEngine.driving.a_2.b_2 {

    private final Context context;

    DrivingNotificationProvider(Context context) {
        this.context = context;
    }

    @Override
    public Notification a() {
        return null;
    }

    @Override
    public Notification b() {
        // Built fresh on each call from the stored context, with true passed to the builder.
        return DriveNotifications.buildPreDriveNotification(context, true);
    }
}
