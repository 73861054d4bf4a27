package com.miritec.android.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.services.IOTIntentService;
import com.miritec.android.ui.iot.HomeControlsActivity;

import java.util.Objects;

/**
 * The connected-home notifications of a circle: the progress and result of a security command,
 * and the persistent notification of the system's state. Each circle's notifications carry the
 * circle in their tag, so clearing one circle leaves the others.
 */
public class ActionRequestSender {

    private static final String CHANNEL = "Actions ";
    private static final String TAG_PREFIX = "connected_home:";
    /** The status, result and failure of a command replace one another. */
    static final int SECURITY_ID = 1111;
    static final int PERSISTENT_ID = 1110;

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static PendingIntent openControls(Context context, String circleId, String placeId, String metric) {
        Intent intent = new Intent(context, HomeControlsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("EXTRA_CIRCLE_ID", circleId)
                .putExtra("EXTRA_PLACE_ID", placeId);
        if (!TextUtils.isEmpty(metric)) {
            intent.putExtra("EXTRA_METRIC", metric);
        }
        return PendingIntent.getActivity(context, Objects.hash(circleId, placeId, metric), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static NotificationCompat.Builder builder(Context context, String title, String message) {
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.status_bar_checkin)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
    }

    private static void show(Context context, String circleId, int id, NotificationCompat.Builder builder) {
        manager(context).notify(TAG_PREFIX + circleId, id, builder.build());
    }

    /**
     * A command is under way: title is the system's state before it, message what is being done.
     */
    public static void sendSecurityStatus(Context context, String title, String message, String circleId,
                                          String placeId) {
        show(context, circleId, SECURITY_ID, builder(context, title, message)
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setContentIntent(openControls(context, circleId, placeId, null)));
    }

    public static void sendSecurityResult(Context context, String message, String circleId, String placeId,
                                          boolean success) {
        sendSecurityResultWithMetric(context, message, circleId, placeId, success, null);
    }

    /**
     * The command's outcome; a tap opens the controls and tracks the metric.
     */
    public static void sendSecurityResultWithMetric(Context context, String message, String circleId,
                                                    String placeId, boolean success, String metric) {
        show(context, circleId, SECURITY_ID, builder(context, context.getString(R.string.app_name), message)
                .setAutoCancel(success)
                .setContentIntent(openControls(context, circleId, placeId, metric)));
    }

    /**
     * A failed command; a tap runs it again through retryIntent.
     */
    public static void sendSecurityFailure(Context context, String message, String circleId, String placeId,
                                           boolean success, PendingIntent retryIntent) {
        show(context, circleId, SECURITY_ID, builder(context, context.getString(R.string.app_name), message)
                .setAutoCancel(success)
                .setContentIntent(retryIntent));
    }

    /**
     * Removes the circle's connected-home notifications, the persistent one included.
     */
    public static void clearNotifications(String circleId, Context context) {
        manager(context).cancel(TAG_PREFIX + circleId, SECURITY_ID);
        manager(context).cancel(TAG_PREFIX + circleId, PERSISTENT_ID);
    }

    public static void cancelPersistentNotification(String circleId, Context context) {
        manager(context).cancel(TAG_PREFIX + circleId, PERSISTENT_ID);
    }

    public static void showPersistentNotification(Context context, String message, String circleId,
                                                  String placeId, boolean ongoing, String metric) {
        show(context, circleId, PERSISTENT_ID, builder(context, context.getString(R.string.app_name), message)
                .setOngoing(ongoing)
                .setContentIntent(openControls(context, circleId, placeId, metric)));
    }

    /**
     * The armed state: besides the body, a Disarm action that opens the PIN pad, tracking
     * actionMetric.
     */
    public static void showPersistentNotification(Context context, String message, String circleId,
                                                  String placeId, boolean ongoing, String metric,
                                                  String actionMetric) {
        PendingIntent disarm = IOTIntentService.buildActionIntent(context,
                context.getPackageName() + ".CustomIntent.ACTION_CONNECTED_HOME_DISARM", placeId, circleId,
                actionMetric, 1115);
        show(context, circleId, PERSISTENT_ID, builder(context, context.getString(R.string.app_name), message)
                .setOngoing(ongoing)
                .setContentIntent(openControls(context, circleId, placeId, metric))
                .addAction(0, context.getString(R.string.disarm), disarm));
    }
}
