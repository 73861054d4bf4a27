package com.miritec.android.ui.notification_center;

import android.content.Context;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.shared.utils.ApiException;

/**
 * SHARE LOCATION on a sharing request: turns on sharing the location with the circle; the card is
 * dismissed once the platform took it.
 */
class ShareLocationClickListener extends CheckinRequestClickListener {

    private final Circle circle;

    ShareLocationClickListener(NotificationCenterAdapter adapter, Notification notification, NotificationCenterAdapter.NotificationViewHolder viewHolder, Circle circle) {
        super(adapter, notification, viewHolder);
        this.circle = circle;
    }

    @Override
    void perform(Context context) throws ApiException {
        User.saveShareLocationPreferenceForCircle(context, circle.getId(), "1");
    }
}
