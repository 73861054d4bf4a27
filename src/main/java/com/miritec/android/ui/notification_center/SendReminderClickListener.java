package com.miritec.android.ui.notification_center;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import com.miritec.android.AppExecutors;
import com.miritec.android.core.models.Invite;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.shared.utils.ApiException;
import java.util.Collections;

/**
 * SEND REMINDER on a pending invitation: sends the member's invitation again; the card is dismissed
 * once the platform took it.
 */
class SendReminderClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;
    private final NotificationCenterAdapter.NotificationViewHolder viewHolder;
    private final FamilyMember pendingMember;

    SendReminderClickListener(NotificationCenterAdapter adapter, Notification notification, NotificationCenterAdapter.NotificationViewHolder viewHolder, FamilyMember pendingMember) {
        this.adapter = adapter;
        this.notification = notification;
        this.viewHolder = viewHolder;
        this.pendingMember = pendingMember;
    }

    @Override
    public void onClick(View v) {
        adapter.markPending(notification.id, viewHolder);
        final ResultReceiver receiver = adapter.new CardActionResultReceiver(notification, viewHolder);
        // the result is handed over on this (the main) thread, where the card is changed
        final Handler main = new Handler();
        final Context context = adapter.activity.getApplicationContext();
        AppExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bundle result = new Bundle();
                int code;
                try {
                    Invite.resend(context, notification.circleId, Collections.singletonList(new Invite(pendingMember)));
                    code = 1;
                } catch (ApiException e) {
                    result.putString(".CustomIntent.EXTRA_MESSAGE", e.getMessage());
                    code = 0;
                }
                final int resultCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.send(resultCode, result);
                    }
                });
            }
        });
    }
}
