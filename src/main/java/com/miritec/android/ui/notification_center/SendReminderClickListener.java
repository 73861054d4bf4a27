package com.miritec.android.ui.notification_center;

import android.content.Context;
import com.miritec.android.core.models.Invite;
import com.miritec.android.core.models.gson.FamilyMember;
import java.util.Collections;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.shared.utils.ApiException;

/**
 * SEND REMINDER on a pending invitation: sends the member's invitation again; the card is dismissed
 * once the platform took it.
 */
class SendReminderClickListener extends CheckinRequestClickListener {

    private final FamilyMember pendingMember;

    SendReminderClickListener(NotificationCenterAdapter adapter, Notification notification, NotificationCenterAdapter.NotificationViewHolder viewHolder, FamilyMember pendingMember) {
        super(adapter, notification, viewHolder);
        this.pendingMember = pendingMember;
    }

    @Override
    void perform(Context context) throws ApiException {
        Invite.resend(context, notification.circleId, Collections.singletonList(new Invite(pendingMember)));
    }
}
