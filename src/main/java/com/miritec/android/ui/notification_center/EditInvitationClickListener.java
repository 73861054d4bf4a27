package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.models.gson.Notification;

/**
 * EDIT INVITATION on a pending invitation: opens the pending member on the map, if still in the
 * circle.
 */
class EditInvitationClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    EditInvitationClickListener(NotificationCenterAdapter adapter, Notification notification) {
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
