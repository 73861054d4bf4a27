/*
 * Looks up the member who raised the alert among the cached circle members and hands that member's
 * phone number to the dialing helper. Without a member or a number, the tap does nothing.
 */
package com.miritec.android.ui.notification_center;

import android.text.TextUtils;
import android.view.View;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.utils.DensityUtils;

/**
 * CALL on a help alert: dials the member who sent it.
 */
class PanicCallClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    PanicCallClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // The lookup uses the notification's circle and user ids; the null check below covers a
        // member that cannot be found.
        FamilyMember member = CirclesManager.getInstance(adapter.activity).getFamilyMember(notification.circleId, notification.relevantUserId);
        // Both a missing member and an empty or null number stop the call before the helper is
        // reached.
        if (member != null && !TextUtils.isEmpty(member.getPhoneNumberString())) {
            DensityUtils.dialNumber(adapter.activity, member.getPhoneNumberString());
        }
    }
}
