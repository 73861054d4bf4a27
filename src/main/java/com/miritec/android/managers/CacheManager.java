/*
 * All background work runs on one static single-thread executor that every instance shares, so
 * refreshes and view marks run one at a time in the order they were asked for. fetch gets the
 * circle's notifications over HTTP, parses them with the shared Gson and replaces the stored set
 * for the circle; only after that does it broadcast. markViewed updates the store and then
 * broadcasts. markNotificationRead runs on the caller's thread and writes the consumed status
 * locally before the PUT, so the local mark stays even when the platform call fails.
 */
package com.miritec.android.managers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.db.BackgroundManager;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.models.gson.Notifications;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.utils.HttpStatus;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The notification center's manager: fetches a circle's notifications from the platform into the
 * notification store and tells the screens (local broadcast NOTIFICATION_UPDATE with the circle's
 * id), marks them viewed, and marks a card read here and on the platform.
 */
public class CacheManager {

    private static final String LOG_TAG = "CacheManager";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    private CacheManager(Context context) {
        // The application context is kept because the instance's work outlives the caller on the
        // executor. The given context is used only when no application context comes back.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CacheManager getInstance(Context context) {
        // Each call makes a new instance. An instance holds only a context, and the shared static
        // executor keeps the work of all instances in order.
        return new CacheManager(context);
    }

    /**
     * Fetches the circle's notifications in the background; once stored, the update is broadcast.
     */
    public void refresh(final String circleId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                fetch(circleId);
            }
        });
    }

    private void fetch(String circleId) {
        try {
            HttpClient.HttpResponse response = HttpRequests.get(context, String.format(Notifications.BASE_URL, circleId));
            // A non-200 status or a missing body is logged, and nothing is stored or broadcast, so
            // the screens keep the last stored list.
            if (response.statusCode != HttpStatus.OK || response.text == null) {
                L360Log.logError(LOG_TAG, "notifications of " + circleId + ": " + response.statusCode + " " + response.message);
                return;
            }
            Notifications notifications = HttpRequests.getGson().fromJson(response.text, Notifications.class);
            BackgroundManager store = BackgroundManager.getInstance(context);
            try {
                store.replaceNotifications(circleId, notifications.getNotificationList());
            } finally {
                // Closing in finally releases the store even if the replace throws. The exception
                // then reaches the outer catch, and no broadcast goes out.
                store.close();
            }
            broadcast(".NotificationCenterManager.NOTIFICATION_UPDATE", circleId);
        } catch (Exception e) {
            L360Log.logError(LOG_TAG, "notifications of " + circleId + " not fetched", e);
        }
    }

    /**
     * Marks the circle's stored notifications as seen and tells the screens.
     */
    public void markViewed(final String circleId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BackgroundManager store = BackgroundManager.getInstance(context);
                try {
                    store.markViewed(circleId);
                } finally {
                    store.close();
                }
                // This broadcast is sent only after the store call has returned normally.
                broadcast(".NotificationCenterManager.NOTIFICATIONS_MARKED_AS_READ", circleId);
            }
        });
    }

    /**
     * Marks the card consumed in the store, then on the platform. Blocking: called from a task's
     * background thread.
     */
    public void markNotificationRead(String circleId, String notificationId) {
        BackgroundManager store = BackgroundManager.getInstance(context);
        try {
            // The local status is set first, and the store is closed in finally, so the card reads
            // as consumed even if the request below fails.
            store.setMessageStatus(circleId, notificationId, Notification.MessageStatus.consumed);
        } finally {
            store.close();
        }
        try {
            JSONObject body = new JSONObject().put("messageStatus", Notification.MessageStatus.consumed.name());
            HttpClient.HttpResponse response = HttpRequests.put(context,
                    String.format(Notifications.BASE_URL, circleId) + "/" + notificationId, body);
            if (response.statusCode != HttpStatus.OK) {
                L360Log.logError(LOG_TAG, "notification " + notificationId + " not marked read: " + response.statusCode);
            }
        } catch (Exception e) {
            L360Log.logError(LOG_TAG, "notification " + notificationId + " not marked read", e);
        }
    }

    private void broadcast(String action, String circleId) {
        // ActionIntentFactory builds the intent from the action suffix. The circle id extra tells
        // receivers which circle's notifications changed.
        Intent intent = ActionIntentFactory.createIntent(context, action);
        intent.putExtra("EXTRA_CIRCLE_ID", circleId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
