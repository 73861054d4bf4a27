package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.models.gson.Notification;

/**
 * VIEW HISTORY on an arrival/departure card: opens the map with the member selected, whose history
 * is reached from there, if still in the circle.
 */
class ViewHistoryClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    ViewHistoryClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        if (adapter.isMemberOfCircle(notification.circleId, notification.relevantUserId)) {
            MainMapFragment.startSelectMember(adapter.activity, notification.relevantUserId, notification.circleId);
        }
    }
}
