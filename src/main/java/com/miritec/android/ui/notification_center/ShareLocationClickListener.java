package com.miritec.android.ui.notification_center;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import com.miritec.android.AppExecutors;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.shared.utils.ApiException;

/**
 * SHARE LOCATION on a sharing request: turns on sharing the location with the circle; the card is
 * dismissed once the platform took it.
 */
class ShareLocationClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;
    private final NotificationCenterAdapter.NotificationViewHolder viewHolder;
    private final Circle circle;

    ShareLocationClickListener(NotificationCenterAdapter adapter, Notification notification, NotificationCenterAdapter.NotificationViewHolder viewHolder, Circle circle) {
        this.adapter = adapter;
        this.notification = notification;
        this.viewHolder = viewHolder;
        this.circle = circle;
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
                    User.saveShareLocationPreferenceForCircle(context, circle.getId(), "1");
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
