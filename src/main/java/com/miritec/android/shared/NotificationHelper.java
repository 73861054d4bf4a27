/*
 * Cancels and shows the app's notifications: place alerts with History and Edit Alerts actions,
 * and per-circle summaries of unread chat messages. showInAppMessage returns its
 * FamilyAvatarNotification at once and fills and shows it later on LatestsRequestExecutorService.
 * There it reads unread threads and messages from MessagingHelper cursors and picks a
 * single-thread or multi-thread layout. The tag circleId and the number 1020 passed to that
 * builder are the same pair cancelMessageNotification cancels, so an empty unread list clears the
 * circle's notification. Place alerts use the tag "member:circle" and 5001 in the same way, for
 * both the booster pending intents and the builder.
 */
package com.miritec.android.shared;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.CirclesAlertPreferencesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.history.map.HistoryLauncher;
import com.miritec.android.messaging.ActivityMessageFormatter;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.messaging.ui.DismissMessageService;
import com.miritec.android.messaging.ui.message_thread_list.MessageThreadListActivity;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.places.PlaceDetailsActivity;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.shared.ui.NotificationBoosterActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.koko.root.RootActivity;
import com.miritec.utils360.L360Notification;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; no instance is created and no state is held between calls.
 */
public class NotificationHelper {

    public static void cancelNotification(Context context, int id) {
        NotificationManager ns = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ns.cancel(id);
    }

    /**
     * Removes only the notification posted with both this tag and this id; the same id under
     * another tag is untouched.
     */
    public static void cancelNotificationByTag(Context context, String tag, int id) {
        NotificationManager ns = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ns.cancel(tag, id);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager ns = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ns.cancelAll();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showPlaceAlert(Context context, PendingIntent alertPendingIntent, String alertText, String notificationTitle,
                                      String targetMemberId, String circleId, String placeId, String eventName) {
        // For example, member "u1" in circle "c9" gives the tag "u1:c9". It goes to both booster
        // intents and to the builder's withText.
        String tag = targetMemberId +":"+ circleId;
        Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
        // Unknown circle or place leaves place null, so the Edit Alerts action is not added.
        Place place = circle != null ? circle.getPlace(placeId) : null;
        PendingIntent placeDetailsPendingIntent = null;
        Intent placeDetailsIntent = null;
        if (place != null) {
            // An unspecified address becomes an empty string rather than null.
            String address = place.isAddressSpecified() ? place.getAddress() : "";
            placeDetailsIntent = PlaceDetailsActivity.createIntent(context,
                    new PlaceInfo(place.getPid(),
                            "l",
                            place.getPid(),
                            place.getOwnerUserId(),
                            place.getName(),
                            address,
                            place.getLatitude(),
                            place.getLongitude(),
                            place.getRadius(),
                            "g",
                            null,
                            -1,
                            null),
                    circleId);
        }
        if (placeDetailsIntent != null) {
            placeDetailsIntent = ActivityUtils.putMetricEventExtra(placeDetailsIntent, "push-client-interact", eventName);
            // Request codes 100 and 101 keep the two actions' PendingIntents apart.
            // FLAG_UPDATE_CURRENT replaces the extras of a matching earlier PendingIntent, so
            // older alerts' buttons then carry the latest alert's extras.
            placeDetailsPendingIntent = PendingIntent.getActivity(context, 100,
                    placeDetailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The direct PendingIntent is wrapped by NotificationBoosterActivity together with the
            // same tag and 5001 given to the notification.
            placeDetailsPendingIntent = NotificationBoosterActivity.buildBoosterPendingIntent(context, tag,  5001, placeDetailsPendingIntent, "interactive-notification-editalerts");
        }

        Intent historyIntent = HistoryLauncher.buildIntent(context, circleId, targetMemberId);
        historyIntent = ActivityUtils.putMetricEventExtra(historyIntent, "push-client-interact", eventName);
        PendingIntent historyPendingIntent = PendingIntent.getActivity(context, 101, historyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        historyPendingIntent = NotificationBoosterActivity.buildBoosterPendingIntent(context, tag, 5001, historyPendingIntent, "interactive-notification-history");
        // "Place Alerts " with its trailing space is the current channel id created by
        // NotificationChannels.
        FamilyAvatarNotification notification = new FamilyAvatarNotification(context, "Place Alerts ")
            .withText(tag)
            .withSmallIcon(5001)
            .withType(L360Notification.Type.ALERT)
            .withContentIntent(alertPendingIntent)
            .withContentTitle(notificationTitle)
            .forCircleMember(circleId, targetMemberId)
            .addAction(R.drawable.notif_map, context.getString(R.string.history_all_caps), historyPendingIntent);

        // Edit Alerts appears only when the place was resolved; History is always added.
        if (placeDetailsPendingIntent != null){
            notification.addAction(R.drawable.img_icon_settings, context.getString(R.string.edit_alerts_all_caps), placeDetailsPendingIntent);
        }

        // A non-empty alert text becomes the title when no title was given, otherwise the body.
        // Empty alert text changes nothing.
        if (!TextUtils.isEmpty(alertText)) {
            if (TextUtils.isEmpty(notificationTitle)) {
                notification.withContentTitle(alertText);
            }
            else {
                notification.withContentText(alertText);
            }
        }
        notification.show();
    }

    /**
     * Shows the message notification of a circle. There are 2 options:
     * 1) for a single thread with unread messages:
     *      dismiss - the first unread message of the thread.
     *      tap - open the thread.
     *      text - the unread message, or 'n new messages'.
     *      title - thread participant names.
     *
     * 2) for multiple threads:
     *      dismiss - the messages of all listed threads.
     *      title - 'n new messages'.
     *      text - circle name, with 1 line for every thread.
     *      Tap - open the thread list.
     */
    public static FamilyAvatarNotification showInAppMessage(final Context context, final String circleId, final String eventName,final String formattedAnalyticsMessage,final  L360Notification.Callback callback) {
        // An empty circle id is reported through Preconditions, and the method still returns null
        // in that case, so callers must handle a null result.
        Preconditions.assertFalse(TextUtils.isEmpty(circleId));
        if (TextUtils.isEmpty(circleId))
            return null;

        // Created on the caller's thread and returned at the end before the background task has
        // filled or shown it.
        final FamilyAvatarNotification builder = new FamilyAvatarNotification(context, "In-App Messaging ");
        LatestsRequestExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // With pushes off for this circle nothing is shown, and an existing notification
                // is left as it is.
                if (!CirclesAlertPreferencesManager.get(context, circleId).sendPush)
                    return;

                MessagingHelper messagingHelper = MessagingHelper.getInstance(context);
                // The cursor is closed in the finally block, which also covers every early return
                // below.
                Cursor cursor = messagingHelper.getUnreadThreads(circleId);
                try {
                    final int unreadCount;
                    // No unread threads means the circle's message notification is removed rather
                    // than shown.
                    if (cursor.getCount() == 0) {
                        cancelMessageNotification(context, circleId);
                        return;
                    }

                    final Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
                    if (circle == null) {
                        return;
                    }

                    builder.withText(circleId)
                            .withSmallIcon(1020)
                            .withColor(1)
                            .withVibrationPattern(new long[]{0, 500});

                    //Logic to play "Background" ringtone when app is in the background and foreground ringtone when app is in the foreground.
                    if(ActivityUtils.hasActiveActivities()) {
                        // Outside the app the channel is switched to "Background Messaging ";
                        // otherwise the builder keeps "In-App Messaging ".
                        builder.withPriority(com.miritec.inapppurchase.R.raw.life360_receiving_message_foreground);
                    } else {
                        builder.setChannelId("Background Messaging ");
                        builder.withPriority(com.miritec.inapppurchase.R.raw.life360_receiving_message_background);
                    }

                    // The expanded view lists up to MAX_MESSAGE_LINES_SHOWN lines under the circle
                    // name.
                    androidx.core.app.NotificationCompat.InboxStyle bigStyle = new androidx.core.app.NotificationCompat.InboxStyle();
                    bigStyle.setBigContentTitle(circle.getName());

                    // Single-thread layout, as in the method's doc comment.
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        MessageThread thread = new MessageThread(cursor);
                        Cursor unreadMsgCursor = messagingHelper.getUnreadMessages(thread.id);
                        // unreadCount is the thread's total unread messages, while the loop shows
                        // at most five. For example, 7 unread messages give 5 lines and the body
                        // text "7 new messages".
                        unreadCount = unreadMsgCursor.getCount();
                        if (unreadCount == 0) {
                            unreadMsgCursor.close();
                            return;
                        }
                        boolean wasMessageShown = false;
                        String messageId = null;
                        int i = 1;
                        // i counts lines added, so the loop stops after the fifth message even if
                        // more are unread.
                        while (unreadMsgCursor.moveToNext() && i <= MAX_MESSAGE_LINES_SHOWN) {
                            Message message = new Message(unreadMsgCursor);
                            CharSequence messageText;
                            // Text choice per message: photos use the analytics text if given,
                            // otherwise the photo text. Group threads, with more than one name and
                            // not a place reaction, show a bold sender name or a formatted
                            // activity. Everything else shows the plain text.
                            if (message.hasValidPhotoData()) {
                                //Logic check to see if we are using an analytics formatted message or a gson formatted message.
                                if (!TextUtils.isEmpty(formattedAnalyticsMessage)) {
                                    messageText = formattedAnalyticsMessage;
                                }else {
                                    messageText = message.getPhotoMessageText(context);
                                }
                            } else if (thread.names.size() > 1 && !message.userActivityAction.name().equals(Message.UserActivityAction.PLACE_REACTION.name())) {
                                if (!message.isActivityMessage()) {
                                    SpannableString ss = new SpannableString(message.senderName + "  " + message.text);
                                    // Only the sender name is bold; two spaces separate it from
                                    // the message text.
                                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, message.senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    messageText = ss;
                                } else {
                                    //Logic check to see if we are using an analytics formatted message or a gson formatted message.
                                    if (!TextUtils.isEmpty(formattedAnalyticsMessage)) {
                                        messageText = formattedAnalyticsMessage;
                                    } else {
                                        String userId = UserManager.getInstance(context).initialize();
                                        ActivityMessageFormatter formatter = new ActivityMessageFormatter(context, userId, false, true);
                                        messageText = formatter.formatMessage(message);
                                    }
                                }
                            } else {
                                messageText = message.text;
                            }
                            bigStyle.addLine(messageText);
                            // Only the first message sets messageId for the dismiss intent and
                            // decides the collapsed body text: the message itself if it is the
                            // only unread one, otherwise the count.
                            if (i == 1) {
                                messageId = message.id;
                                if (unreadCount == 1) {
                                    builder.withContentText(messageText);
                                } else {
                                    builder.withContentText(String.format(context.getString(R.string.x_new_messages), formatUnreadCount(unreadCount)));
                                }
                                wasMessageShown = true;
                            }
                            i++;
                        }
                        if (wasMessageShown) {
                            // The avatars come from the thread's participants, up to four of them.
                            List<FamilyMember> familyMembers = getThreadFamilyMembers(thread, circle);
                            Intent resultIntent = MessageThreadActivity.createIntent(context, thread.circleId, thread, null, false, false, false);
                            resultIntent.addCategory(thread.id); // make intent unique for pending intent creation with equals method
                            if (!TextUtils.isEmpty(eventName)) {
                                resultIntent = ActivityUtils.putMetricEventExtra(resultIntent, "push-client-open", eventName);
                            }
                            ActivityUtils.putActiveCircleExtra(resultIntent, thread.circleId);
                            // With Koko enabled, Back from the thread goes to the thread list and
                            // then RootActivity. Otherwise the back stack is the thread activity's
                            // declared parent chain.
                            androidx.core.app.TaskStackBuilder taskStackBuilder = KokoUtils.isKokoEnabled(context)
                                    ? androidx.core.app.TaskStackBuilder.create(context).addNextIntent(new Intent(context, RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).addNextIntent(MessageThreadListActivity.createIntent(context)).addNextIntent(resultIntent)
                                    : androidx.core.app.TaskStackBuilder.create(context).addNextIntentWithParentStack(resultIntent);
                            // Request code 0 is shared by every thread; the thread-id category
                            // added above keeps the pending intents of different threads distinct.
                            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                            // The delete intent dismisses only the first unread message,
                            // identified by messageId.
                            builder.withContentTitle(thread.getParticipantsString())
                                    .withContentIntent(resultPendingIntent)
                                    .withDeleteIntent(DismissMessageService.createDismissMessageIntent(context, thread.id, messageId))
                                    .withStyle(bigStyle)
                                    .withChannel(callback)
                                    .withFamilyMembers(familyMembers)
                                    .show();
                            unreadMsgCursor.close();
                        }
                    } else if (cursor.getCount() > 1) {
                        // The title count comes from undismissed unread messages in the circle,
                        // not from the number of threads.
                        unreadCount = messagingHelper.getUnreadCountNotDismissed(circleId);
                        ArrayList<String> msgIdList = new ArrayList<>();
                        int i = 1;
                        while (cursor.moveToNext()) {
                            MessageThread thread = new MessageThread(cursor);
                            // The latest message id of every thread is collected, including
                            // threads beyond the five shown lines, so swiping the notification
                            // dismisses all of them.
                            msgIdList.add(thread.message.id);
                            if (i <= MAX_MESSAGE_LINES_SHOWN) {
                                String title = thread.getParticipantsString();
                                SpannableString ss = new SpannableString(title + "  " + thread.message.text);
                                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Each line is the bold participant names, then two spaces, then
                                // that thread's latest message text.
                                bigStyle.addLine(ss);
                            }
                            i++;
                        }
                        // Tapping opens the thread list, behind RootActivity when Koko is enabled.
                        PendingIntent resultPendingIntent = KokoUtils.isKokoEnabled(context)
                                ? androidx.core.app.TaskStackBuilder.create(context).addNextIntent(new Intent(context, RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).addNextIntent(MessageThreadListActivity.createIntent(context)).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                                : MessageThreadListActivity.createPendingIntent(context, circleId, false);

                        // For example, 12 undismissed messages give the title "9+ new messages",
                        // with the circle name as the body.
                        builder.withContentTitle(String.format(context.getString(R.string.x_new_messages), formatUnreadCount(unreadCount))).withContentText(circle.getName())
                                .withContentIntent(resultPendingIntent)
                                .withDeleteIntent(DismissMessageService.createDismissMessagesIntent(context, circleId, msgIdList))
                                .withStyle(bigStyle)
                                .withChannel(callback)
                                .show();
                    }
                } finally {
                    // Runs on every path, including the early returns after the cursor was
                    // obtained.
                    cursor.close();
                }
            }
        });
        return builder;
    }

    //collects up to four circle members taking part in the thread
    private static List<FamilyMember> getThreadFamilyMembers(MessageThread thread, Circle circle){
        List<FamilyMember> familyMemberList =  new ArrayList<>();
        // Takes the first one to four keys of thread.names in keySet iteration order.
        int count = Math.min(thread.names.keySet().size(), 4);
        Object[] keys = thread.names.keySet().toArray();
        for(int i = 0; i < count; i++){
            // Participants not found in the circle are skipped, so fewer than four members can be
            // returned.
            FamilyMember member = circle.getFamilyMember((String) keys[i]);
            if(member == null)
                continue;
            // A position above zero is lowered by one before the member is added; zero stays zero.
            if(member.position > 0)
                member.position--;
            familyMemberList.add(member);
        }

        return familyMemberList;
    }

    private static String formatUnreadCount(int unreadCount) {
        // The count is capped for display: 3 gives "3", 9 gives "9", 10 or more gives "9+".
        return String.valueOf(Math.min(9, unreadCount)) + (unreadCount > 9 ? "+" : "");
    }


    /**
     * Maximum number of inbox lines in the expanded notification, in both layouts.
     */
    private static final int MAX_MESSAGE_LINES_SHOWN = 5;


    public static void cancelMessageNotification(Context context, String circleId) {
        NotificationManager ns = getNotificationManager(context);
        // Tag circleId with 1020 matches the values showInAppMessage passes to its builder for
        // that circle.
        ns.cancel(circleId, 1020);
    }


    public static NotificationManager getNotificationManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }


}
