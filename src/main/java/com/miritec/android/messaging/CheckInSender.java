/*
 * Sends check-ins and panic alerts to the server and reports progress through notifications and a
 * chat-update broadcast. sendCheckInOrPanic builds a local Message with a temporary id, shows a
 * sending notification and runs the request synchronously. On success it swaps in the server's id
 * and shows a completion notification. Every failure path goes through reportSendFailure, which
 * shows a notification that opens a failure dialog. Both outcomes broadcast the message and send
 * code 1 or 2 to any given ResultReceiver.
 */
package com.miritec.android.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.Message;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.emergency_contacts.FailedSentAlertDialogFragment;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.L360Notification;

import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CheckInSender {

    /**
     * Sends the app's CHAT_UPDATE broadcast with an extra only for each non-null message.
     * refreshMessages passes two nulls, so listeners get the broadcast with neither extra.
     */
    private static void broadcastMessageUpdate(Context context, Message sentMessage, Message failedMessage) {
        Intent intent = SharedIntents.getAppIntent(context, ".CHAT_UPDATE");
        if (failedMessage != null) {
            intent.putExtra("com.miritec.service.MESSAGE_FAILED", failedMessage);
        }
        if (sentMessage != null) {
            intent.putExtra("com.miritec.service.MESSAGE_SENT", sentMessage);
        }
        context.sendBroadcast(intent);
    }

    public static void sendPanicAlert(Context context, String circleId) {
        // Panic alerts use the current time and the localized help text, and report to no
        // ResultReceiver.
        sendCheckInOrPanic(context, circleId, Message.TYPE_PANIC, System.currentTimeMillis(), context.getString(R.string.panic_i_need_help), null);
    }

    // type Message.TYPE_PANIC is a panic alert, anything else a check-in
    private static void sendCheckInOrPanic(Context context, String circleId, int type, long timestamp, String message, ResultReceiver resultReceiver) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, MainMapActivity.createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        CirclesManager circlesManager = CirclesManager.getInstance(context);
        Message msg = new Message();
        // The random temp- id marks the message as local until the server's id replaces it on
        // success.
        msg.messageId = "temp-" + UUID.randomUUID().toString();
        msg.flag = Message.FLAG_SENDING;
        msg.senderUserId = UserManager.getInstance(context).initialize();
        msg.type = type;
        msg.text = message;
        msg.circleId = circleId;
        FamilyMember familyMember = circlesManager.getMeFamilyMember();
        // Without the current user's own family member, no notification is shown and no request is
        // sent; the send is reported as failed at once.
        if (familyMember != null) {
            // From here the message parameter holds the member's address, which is the content
            // text of the sending and completion notifications; msg.text keeps the original text.
            message = familyMember.getAddress();
            String contextText = Message.TYPE_PANIC == type ? context.getString(R.string.sending_panic_alert) : context.getString(R.string.sending_checkin_notification_title);
            new FamilyAvatarNotification(context, "Location updates").withText("com.miritec.service.CHECK_IN_SENT").withSmallIcon(1053).withType(L360Notification.Type.ONGOING).withContentIntent(pendingIntent).withContentTitle(contextText).withContentText(message).show();
            // The status sent is panic for TYPE_PANIC and checkin for every other type.
            Call<ResponseBody> call = Life360Platform.getInterface(context).sendStatus(circleId, Message.TYPE_PANIC == type ? "panic" : "checkin");
            try {
                // execute() blocks the calling thread until the network request finishes, so this
                // must not run on the main thread.
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    JSONObject responseJson = new JSONObject(response.body().string());
                    pendingIntent = PendingIntent.getActivity(context, 0, MainMapActivity.createIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
                    contextText = Message.TYPE_PANIC == type ? context.getString(R.string.sending_panic_notification_sent) : context.getString(R.string.you_checked_in);
                    NotificationHelper.cancelNotificationByTag(context, "com.miritec.service.CHECK_IN_SENT", 1053);
                    new FamilyAvatarNotification(context, "Location updates").withText("com.miritec.service.CHECK_IN_COMPLETE").withSmallIcon(1054).withContentIntent(pendingIntent).withContentTitle(contextText).withContentText(message).withOngoing(false).show();
                    // The id comes from the first element of the response's messages array. A
                    // missing field throws JSONException, and the send is then reported as failed.
                    msg.messageId = responseJson.getJSONArray("messages").getJSONObject(0).getString("id");
                    msg.flag = 0;
                    broadcastMessageUpdate(context, msg, null);
                    if (resultReceiver != null) {
                        resultReceiver.send(1, null);
                        return;
                    }
                    return;
                }
                reportSendFailure(context, msg, resultReceiver);
            } catch (IOException e) {
                reportSendFailure(context, msg, resultReceiver);
                L360Log.logError("MessagesManager", "Request failed", e);
            } catch (JSONException e) {
                reportSendFailure(context, msg, resultReceiver);
                L360Log.logError("MessagesManager", "Request failed", e);
            }
        } else {
            reportSendFailure(context, msg, resultReceiver);
        }
    }

    /**
     * Cancels by the tag string and number that the sending notification was built with. It then
     * shows a non-ongoing notification whose tap opens FailedSentAlertDialogFragment for this
     * circle and message type.
     */
    private static void reportSendFailure(Context context, Message message, ResultReceiver receiver) {
        NotificationHelper.cancelNotificationByTag(context, "com.miritec.service.CHECK_IN_SENT", 1053);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, FailedSentAlertDialogFragment.createIntent(context, message.circleId, message.type), PendingIntent.FLAG_CANCEL_CURRENT);
        String failureText = Message.TYPE_PANIC == message.type ? context.getString(R.string.panic_failed) : context.getString(R.string.checkin_failed);
        new FamilyAvatarNotification(context, "Location updates").withText("com.miritec.service.CHECK_IN_COMPLETE").withSmallIcon(1054).withContentIntent(pendingIntent).withContentText(failureText).withOngoing(false).show();
        // The failed message goes out as the MESSAGE_FAILED extra, with no MESSAGE_SENT extra.
        message.flag = Message.FLAG_FAILED;
        broadcastMessageUpdate(context, null, message);
        if (receiver != null) {
            receiver.send(2, null);
        }
    }

    /**
     * Shows a notice that a check-in request went to the circle's active family member, named by
     * first name, and does nothing when there is no such member. The tag includes the circle id,
     * and any earlier notice with it is cancelled first, so each circle keeps at most one.
     * cancelCheckInRequest removes it.
     */
    public static void requestCheckIn(Context context, String circleId) {
        FamilyMember familyMember = CirclesManager.getInstance(context).getActiveFamilyMember(circleId);
        if (familyMember != null) {
            String notificationTag = "com.miritec.service.REQUEST_CHECK_IN." + circleId;
            String message = String.format(context.getString(R.string.check_in_reqest_sent_to), new Object[]{familyMember.getFirstName()});
            NotificationHelper.cancelNotificationByTag(context, notificationTag, 1052);
            new FamilyAvatarNotification(context, "Alerts ").withText(notificationTag).withSmallIcon(1052).withContentIntent(PendingIntent.getActivity(context, 0, MainMapFragment.getMainMapIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)).withContentText(message).show();
        }
    }

    public static void cancelCheckInRequest(Context context, String circleId) {
        NotificationHelper.cancelNotificationByTag(context, "com.miritec.service.REQUEST_CHECK_IN." + circleId, 1052);
    }

    public static void refreshMessages(Context context) {
        broadcastMessageUpdate(context, null, null);
    }
}
