package com.miritec.android.ui.notification_center;

import com.miritec.android.models.gson.Notification;

/**
 * CHECK IN on the welcome card: checks in at the current location, as on a check-in request; the
 * card is dismissed once the platform took it.
 */
class WelcomeCheckInClickListener extends CheckinRequestClickListener {

    WelcomeCheckInClickListener(NotificationCenterAdapter adapter, Notification notification, NotificationCenterAdapter.NotificationViewHolder viewHolder) {
        super(adapter, notification, viewHolder);
    }
}
