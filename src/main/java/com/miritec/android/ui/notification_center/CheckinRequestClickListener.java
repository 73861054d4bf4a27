package com.miritec.android.ui.notification_center;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import com.miritec.android.AppExecutors;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.places.checkin.CheckInApi;
import com.miritec.android.shared.utils.ApiException;

/**
 * CHECK IN on a check-in request: checks in at the current location for the member who asked; the
 * card is dismissed once the platform took it.
 */
class CheckinRequestClickListener implements View.OnClickListener {

    final NotificationCenterAdapter adapter;
    final Notification notification;
    private final NotificationCenterAdapter.NotificationViewHolder viewHolder;

    CheckinRequestClickListener(NotificationCenterAdapter adapter, Notification notification, NotificationCenterAdapter.NotificationViewHolder viewHolder) {
        this.adapter = adapter;
        this.notification = notification;
        this.viewHolder = viewHolder;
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
                    perform(context);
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

    /** The card's action, run off the main thread; the other card actions that go to the platform override it. */
    void perform(Context context) throws ApiException {
        CheckInApi.postCheckin(context, notification.circleId, notification.relevantUserId);
    }
}
