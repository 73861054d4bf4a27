/*
 * Turns incoming cloud-messaging pushes into app actions: notifications, service starts, data
 * syncs and broadcasts. onReceive handles only the RECEIVE action. It passes pushes carrying a
 * "swrve" extra to the Swrve intent service and packs all others into a PushNotificationMessage
 * for dispatchPushMessage. dispatchPushMessage switches on the message type; for
 * notification-center types it first refreshes the cached notifications and prepares a tap intent
 * that several cases reuse. The show helpers build the reminder, emergency-contact and generic
 * notifications, and sendWatchNotification rebroadcasts the raw push fields under a package-scoped
 * watch action.
 */
package com.miritec.android.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.managers.AppStateManager;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.managers.InvitationManager;
import com.miritec.android.location.UpdateDispatch;
import com.miritec.android.models.PushNotificationType;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.places.PlacesSyncService;
import com.miritec.android.reminders.EditReminderActivity;
import com.miritec.android.reminders.ReminderIntentFactory;
import com.miritec.android.reminders.SyncService;
import com.miritec.android.services.GeofenceAlertsService;
import com.miritec.android.services.IOTIntentService;
import com.miritec.android.services.InstantLocationService;
import com.miritec.android.services.MessagingService;
import com.miritec.android.services.UpdateService;
import com.miritec.android.services.UserService;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.NotificationBoosterActivity;
import com.miritec.android.ui.account.InvitedToCircleActivity;
import com.miritec.android.ui.dialogs.PromptUpgradeFragment;
import com.miritec.android.ui.base.Life360Fragment;
import com.miritec.android.ui.base.MainFragmentActivity;
import com.miritec.android.ui.history.HistoryScreenIntents;
import com.miritec.android.ui.emergencycontacts.HelpAlertActivity;
import com.miritec.android.ui.lists.ListIntents;
import com.miritec.android.ui.help.HelpIntents;
import com.miritec.android.ui.map.MainMapFragment;
import com.miritec.android.ui.notification_center.NotificationCenterActivity;
import com.miritec.android.ui.premium.PremiumActivityLauncher;
import com.miritec.android.ui.zonealerts.ZoneAlertLauncher;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DebugLog;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.NotificationBuilder;
import com.miritec.android.utils.SettingsUtils;
import com.miritec.iot.IotManager;
import com.miritec.todos.TodoSyncManager;
import com.swrve.sdk.gcm.SwrveGcmIntentService;

import java.util.UUID;

/**
 * dispatchPushMessage and showPushNotification are public and static, so they can be called with a
 * built PushNotificationMessage without going through onReceive.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    /**
     * Shared by TYPE_CHECKIN and the non-chat TYPE_MESSAGE path; it is never reassigned in this
     * class, so those notifications all pass the same id and differ only in the tag they set,
     * which is the member id.
     */
    private static int notificationId = 2020;

    /**
     * Posts a generic notification whose tap opens a VIEW intent on the app's URI scheme.
     * TextUtils.isEmpty covers both null and "", so either one falls back to the app-name string
     * resource as the title.
     */
    public static void showPushNotification(Context context, PushNotificationMessage message) {
        String header = !TextUtils.isEmpty(message.getHeader()) ? message.getHeader() : context.getString(R.string.life360);
        String text = message.getMessage();
        // The URI host is the check-in sender string plus a suffix: ":20" for TYPE_REQUEST_CHECKIN
        // and ":10" for every other type, so a failed check-in routed here gets ":10".
        String dialOption = message.getType() == PushNotificationType.TYPE_REQUEST_CHECKIN
                ? context.getString(R.string.sms_sender_checking) + ":20"
                : context.getString(R.string.sms_sender_checking) + ":10";
        Intent notificationIntent = new Intent("android.intent.action.VIEW");
        notificationIntent.setData(Uri.parse("life360://" + dialOption));
        // Type, member and circle travel as extras under the same keys that sendWatchNotification
        // uses, so whatever resolves the VIEW intent can read them back.
        notificationIntent.putExtra("com.miritec.push.TYPE", message.getType());
        notificationIntent.putExtra("com.miritec.push.USER_ID", message.getUserId());
        notificationIntent.putExtra("com.miritec.push.CIRCLE_ID", message.getCircleId());
        
        // Flags
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("com.miritec.service.NOTIFICATION", 1);
        // Request code 0 with FLAG_UPDATE_CURRENT: extras are not part of intent matching, so
        // calls that build the same URI share one PendingIntent, and the newest push's extras
        // overwrite the older ones. With only two possible URIs, there are at most two such
        // PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationBuilder builder = new NotificationBuilder(context);
        // The tag is the member id and the id is the fixed 5000, so repeated pushes about one
        // member reuse the same tag and id pair.
        builder.setTag(message.getUserId()).setId(5000).setContentIntent(contentIntent).setTitle((CharSequence) header).setText(text).show();
    }

    /**
     * Shows a reminder notification whose tap opens the reminder editor, then sends the same push
     * to the watch broadcast. The userId field is passed along as the reminder id, and it must be
     * non-null because hashCode is called on it.
     */
    private static void showReminderNotification(Context context, PushNotificationMessage message) {
        String userId = message.getUserId();

        Intent reminderEditIntent = EditReminderActivity.createIntent(context, userId, message.getCircleId());
        reminderEditIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        reminderEditIntent.putExtra("push_reminder_time_open", "");

        Intent reminderListIntent = ReminderIntentFactory.createListIntent(context);
        // TaskStackBuilder puts the list intent below the editor, so Back from the editor lands on
        // the reminder list. FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with
        // request code 0 before a new one is made.
        PendingIntent contentIntent =
                TaskStackBuilder.create(context).addNextIntent(reminderListIntent)
                                                .addNextIntent(reminderEditIntent)
                                                .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        // All reminders share one tag and get the reminder id's hashCode plus 1050 as their id.
        // The int addition wraps, so a hashCode of Integer.MAX_VALUE gives Integer.MIN_VALUE +
        // 1049.
        NotificationBuilder builder = new NotificationBuilder(context)
                                                  .setTag("com.miritec.android.reminders")
                                                  .setId(userId.hashCode() + 1050)
                                                  .setActionType(NotificationBuilder.NotificationActionType.ACTION)
                                                  .setContentIntent(contentIntent)
                                                  .setText(message.getMessage());
        // A title is passed to the builder only when the header is non-empty; otherwise the
        // builder gets no title at all.
        if (!TextUtils.isEmpty(message.getHeader())) {
            builder.setTitle((CharSequence) message.getHeader());
        }
        builder.show();

        sendWatchNotification(context, message.getHeader(), message.getMessage(), message.getTypeString(), userId, message.getCircleId(), message.getPushExtra());
    }

    /**
     * Builds the accepted-emergency-contact notification: tapping opens the help-alert screen for
     * the push's circle, with the main map as the screen beneath it.
     */
    private static void showEmergencyContactNotification(Context context, PushNotificationMessage message) {

        Intent emercencyIntent = new Intent(context, HelpAlertActivity.class);
        emercencyIntent.putExtra("extra_circle_id", message.getCircleId());
        Intent mainMapIntent = new Intent(context, MainMapActivity.class);
        // Only the help-alert intent, the top of the stack, gets CLEAR_TASK; the main-map intent
        // is added as the root below it.
        emercencyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent =
                TaskStackBuilder.create(context).addNextIntent(mainMapIntent)
                        .addNextIntent(emercencyIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        // Fixed id 1060 under a constant tag, so every accepted-contact push uses the same tag and
        // id pair, unlike reminders.
        NotificationBuilder builder = new NotificationBuilder(context)
                .setTag("com.miritec.android.emergencycontacts.accepted")
                .setId(1060)
                .setActionType(NotificationBuilder.NotificationActionType.ACTION)
                .setContentIntent(contentIntent)
                .setText(message.getMessage());
        if (!TextUtils.isEmpty(message.getHeader())) {
            builder.setTitle((CharSequence) message.getHeader());
        }
        builder.show();

        sendWatchNotification(context, message.getHeader(), message.getMessage(), message.getTypeString(), message.getUserId(), message.getCircleId(), message.getPushExtra());
    }

    /**
     * Routes a parsed push by type. It returns at once when both the text and the type string are
     * null. Otherwise it logs the type, prepares the notification-center tap intent when that
     * applies, and runs one switch case. Notification cases use a fixed tag and id per type, and
     * several also send the watch broadcast or hold a 2.5-second partial wake lock before starting
     * work.
     */
    public static void dispatchPushMessage(Context context, PushNotificationMessage message) {
        Logger.log("PushNotificationReceiver", "PUSH: " + message.getType().name() + " TYPE_STRING:" + message.getTypeString());

        String text = message.getMessage();
        String header = message.getHeader();
        PushNotificationType type = message.getType();
        PushNotificationType secondaryType = message.getSecondaryType();
        String typeString = message.getTypeString();
        String userId = message.getUserId();
        String circleId = message.getCircleId();
        String groupId = message.getGroupId();
        String pushExtra = message.getPushExtra();
        // A push with a type string but no text still runs its case, which matters for types that
        // show nothing, such as TYPE_LOCATION_UPDATE.
        if (text == null && typeString == null) { return; }

        // tapIntent is non-null only when the type and secondary type count as notification-center
        // types. In that case the cached notifications for the circle are refreshed first, and
        // tapping opens the notification center for that circle and group.
        PendingIntent tapIntent = null;
        if (CacheManager.isNotificationCenterType(type, secondaryType)) {
            CacheManager.getInstance(context).refreshNotifications(circleId);
            tapIntent = NotificationCenterActivity.createPendingIntent(context, circleId, groupId);
        }
        // Every case ends in break, so exactly one runs. Enum values without a case fall through
        // to default and are logged as malformed.
        switch(type) {
            case TYPE_PUSH_TRACER:
                Logger.debug("PushNotificationReceiver", "Push tracer received, sending metrics");
                Analytics.trackEvent("push-tracer-received-android", new Object[0]);
                break;

            case TYPE_CHANGE_WAKE_INTERVAL:
                // Sends a frequency change under a package-scoped action. The 900000 ms value is a
                // fixed 15 minutes and is not taken from the push.
                Intent intent = new Intent(context.getPackageName() + ".update.FREQUENCY_CHANGED");
                intent.putExtra("update_freqency", 900000L); // milliseconds
                context.sendBroadcast(intent);
                break;

            case TYPE_LOCATION_UPDATE:
                // Wake up the device
                DebugLog.log("PushNotificationReceiver", "PUSH: Received location update request. Waking up device");
                // "power" is the value of Context.POWER_SERVICE.
                PowerManager pm = (PowerManager)context.getSystemService("power");
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Example_C2DM_LOCATE_NOW");
                // Acquiring with a timeout releases the lock by itself after 2500 ms, so no
                // release call is needed; the update broadcast that follows gets that much CPU
                // time even with the screen off.
                wakeLock.acquire(2500L);

                UpdateDispatch.sendUpdateBroadcast(context);
                break;

            case TYPE_USER_LOCATED:
            case TYPE_USER_LOCATE_FAILED:
                DebugLog.log("PushNotificationReceiver", "PUSH: Located user, success? " + (type == PushNotificationType.TYPE_USER_LOCATED) + ". Member ID = " + userId);
                PowerManager userLocatedPM = (PowerManager)context.getSystemService("power");
                PowerManager.WakeLock userLocatedWL = userLocatedPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Example_C2DM_USER_LOCATED");
                userLocatedWL.acquire(2500L);

                // The last argument is true only for TYPE_USER_LOCATE_FAILED, so one service call
                // covers both outcomes for the member in userId.
                InstantLocationService.startLocationPushUpdate(context, userId, type == PushNotificationType.TYPE_USER_LOCATE_FAILED);
                break;

            case TYPE_PROMPT_UPGRADE:
                Class<PromptUpgradeFragment> fragmentClass = PromptUpgradeFragment.class;
                // For this type the userId field is parsed as a URI. It is wrapped in a VIEW
                // PendingIntent that the upgrade prompt receives along with its header, text and
                // button labels, and Uri.parse needs it to be non-null.
                PendingIntent playIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(userId)), PendingIntent.FLAG_CANCEL_CURRENT);
                // Both PendingIntents here use request code 0 with FLAG_CANCEL_CURRENT, but they
                // wrap intents that do not match (a VIEW with data versus an explicit component),
                // so creating this one does not cancel playIntent.
                PendingIntent activityContentIntent = PendingIntent.getActivity(context, 0, MainFragmentActivity.createIntent(context, fragmentClass, PromptUpgradeFragment.createArguments(header, text, context.getString(R.string.okay), context.getString(R.string.btn_cancel), playIntent)), PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.LOCATION_SHARING_ON.").setId(1013).setContentIntent(activityContentIntent).setText(text).show();
                break;

            case TYPE_GEOFENCE_CREATED:
                DebugLog.log("PushNotificationReceiver", "PUSH: Geofence being created, notifying user");
                PowerManager geofenceCreatedPM = (PowerManager)context.getSystemService("power");
                PowerManager.WakeLock geofenceCreatedWL = geofenceCreatedPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Example_C2DM_USER_LOCATED");
                geofenceCreatedWL.acquire(2500L);

                // Geofence creation is handed to GeofenceAlertsService along with the push text
                // and group, and then the places for the circle are synced.
                GeofenceAlertsService.startGeofenceCreation(context, circleId, userId, text, groupId);
                PlacesSyncService.requestSync(context, circleId, true);
                break;

            case TYPE_GEOFENCE_VIOLATION_IN:
            case TYPE_GEOFENCE_VIOLATION_OUT:
                DebugLog.log("PushNotificationReceiver", "PUSH: Geofence being violated. Arriving? " + (type == PushNotificationType.TYPE_GEOFENCE_VIOLATION_IN) + ". Member ID = " + userId);
                // The watch broadcast goes out before the wake lock and the place alert, and it
                // carries the raw push fields rather than the alert intent.
                sendWatchNotification(context, header, text, typeString, userId, circleId, pushExtra);
                PowerManager geofenceViolatedPM = (PowerManager)context.getSystemService("power");
                PowerManager.WakeLock geofenceViolatedWL = geofenceViolatedPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Example_C2DM_USER_LOCATED");
                geofenceViolatedWL.acquire(2500L);
                // Tapping the alert selects the member on the map within this circle;
                // ActionRequestSender builds and shows the alert itself.
                PendingIntent alertAction = MainMapFragment.getSelectMemberPendingIntent(context, userId, circleId);
                Analytics.trackEvent("push-placealert", new Object[0]);
                ActionRequestSender.showPlaceAlert(context, alertAction, text, header, userId, circleId, groupId, pushExtra);
                break;

            case TYPE_EDIT_PLACE_ALERTS:
                UpdateService.requestPlaces(context, circleId);
                // Refreshes the places for the circle, then notifies with a tap that opens the
                // zone-alert screen for userId and circleId. FLAG_UPDATE_CURRENT refreshes the
                // extras of a matching earlier PendingIntent.
                PendingIntent alertIntent = PendingIntent.getActivity(context, 0, MainFragmentActivity.createIntent(context, ZoneAlertLauncher.class, ZoneAlertLauncher.createArguments(userId, circleId, false)), PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.EDIT_ALERTS.").setId(1021).setContentIntent(alertIntent).setTitle((CharSequence) header).setText(text).show();
                break;

            case TYPE_CRIME:
                // This case ignores the push's member and circle: the tap selects the signed-in
                // user in the currently active circle. The text joins the header and the message
                // with a single space.
                PendingIntent crimeAction = MainMapFragment.getSelectMemberPendingIntent(context, UserManager.getInstance(context).getUserId(), CircleStore.getInstance(context).getActiveCircleId());
                new NotificationBuilder(context).setTag("com.miritec.service.CRIME.").setId(1004).setContentIntent(crimeAction).setText(header + " " + text).show();
                break;

            case TYPE_STALE_LOCATION:
                // Holds a 2.5-second wake lock, then notifies with a tap that opens the
                // stale-location help screen for this circle and member.
                PowerManager staleLocationPM = (PowerManager)context.getSystemService("power");
                PowerManager.WakeLock staleLocationWL = staleLocationPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Example_C2DM_USER_LOCATED");
                staleLocationWL.acquire(2500L);
                Intent i = HelpIntents.createStaleLocationIntent(context, circleId, userId);
                // setFlags replaces any flags the factory set with SINGLE_TOP alone, and the other
                // cases that call setFlags on a factory intent behave the same way.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent herp = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.STALE_LOCATION.").setId(1005).setContentIntent(herp).setText(text).show();
                break;

            // TYPE_MINI_PROFILE, TYPE_LONELY_CIRCLE, TYPE_REQUEST_CHECKIN_UPDATED and
            // TYPE_OPEN_INVITE_SCREEN have empty cases. Apart from any notification-center refresh
            // above, they do nothing, and they skip the malformed-push warning.
            case TYPE_MINI_PROFILE:
                break;

            case TYPE_PREMIUM_SPLASH:
                Bundle premiumExtras = new Bundle();
                // Adds a one-shot metric name to the arguments that PremiumActivityLauncher
                // receives when it is opened through MainFragmentActivity.
                Life360Fragment.bundleOneShotMetric(premiumExtras, "backtoapp-premium");

                Intent premiumIntent = MainFragmentActivity.createIntent(context, PremiumActivityLauncher.class, premiumExtras);
                premiumIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent premiumAction = PendingIntent.getActivity(context, 0, premiumIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.PREMIUM_SPLASH.").setId(1007).setContentIntent(premiumAction).setText(text).show();
                break;

            case TYPE_CIRCLE_INVITE:
                // Marks an invite as pending and requests the invite list before notifying, so
                // this state is set whether or not the notification is tapped.
                InvitationManager.setInvitePending(context, true);
                UserService.requestInvites(context);
                Intent invitedIntent = InvitedToCircleActivity.createUdidIntent(context, userId);
                invitedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent circleinviteAction = PendingIntent.getActivity(context, 0, invitedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.RESEND_INVITE.").setId(1006).setContentIntent(circleinviteAction).setText(text).show();
                break;

            // TYPE_SHARE_LOCATION_REQUEST and TYPE_LOCATION_SHARING_ON post with the same tag and
            // id 1012. Their tap opens the notification center only when tapIntent was set above.
            case TYPE_SHARE_LOCATION_REQUEST:
                new NotificationBuilder(context).setTag("com.miritec.service.SHARE_LOCATION_REQUEST.").setId(1012).setContentIntent(tapIntent).setText(text).show();
                break;

            case TYPE_LOCATION_SHARING_ON:
                new NotificationBuilder(context).setTag("com.miritec.service.SHARE_LOCATION_REQUEST.").setId(1012).setContentIntent(tapIntent).setText(text).show();
                break;

            // All five marketing types share one tag and id pair and the prepared tapIntent, and
            // each also syncs the places for the circle.
            case TYPE_MARKETING_MESSAGE:
            case TYPE_MARKETING_ADD_PLACE:
            case TYPE_MARKETING_NEW_INVITE:
            case TYPE_MARKETING_CREATE_CIRCLE:
            case TYPE_MARKETING_ADD_PICTURE:
                new NotificationBuilder(context).setTag("com.miritec.service.MARKETING.").setId(1009).setContentIntent(tapIntent).setText(text).show();
                PlacesSyncService.requestSync(context, circleId, true);
                break;

            case TYPE_ZOOM_INTO_USER:
                // The tap opens the map with the member in userId selected in the given circle.
                Intent zoomIntent = MainMapFragment.getSelectMemberIntent(context, userId, circleId);
                zoomIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent zoomIntentAction = PendingIntent.getActivity(context, 0, zoomIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.ZOOM_INTO_USER.").setId(1008).setContentIntent(zoomIntentAction).setText(text).show();
                break;

            case TYPE_KICKED_FROM_CIRCLE:
                // Removes the circle locally and refreshes the message threads before notifying,
                // so that state changes even if the notification is never tapped; the tap opens
                // the main screen.
                UpdateService.removeCircle(context, circleId);
                MessagingService.updateThreads(context);
                Intent mainIntent = MainMapActivity.createMainIntent(context);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent mainIntentAction = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.KICKED_FROM_CIRCLE.").setId(1015).setContentIntent(mainIntentAction).setText(text).show();
                break;

            case TYPE_LONELY_CIRCLE:
                break;

            case TYPE_REQUEST_CHECKIN:
                DebugLog.log("PushNotificationReceiver", "PUSH: Requesting CHECK-IN. Member ID = " + userId);
                // Shows the check-in request only when the circle is cached locally and the member
                // in userId belongs to it; otherwise the push does nothing.
                Circle circle = CircleStore.getInstance(context).getCircle(circleId);
                if (circle != null && circle.hasFamilyMember(userId)) {
                    ActionRequestSender.showCheckinRequest(context, tapIntent, circleId, text);
                }
                break;

            case TYPE_REQUEST_CHECKIN_UPDATED:
                break;

            case TYPE_OPEN_HISTORY_SCREEN:
                Intent historyIntent = HistoryScreenIntents.createIntent(context, circleId, userId);
                historyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, historyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                // The tag includes the member id, so pushes about different members get distinct
                // tags under the shared id 1016.
                new NotificationBuilder(context).setTag("com.miritec.service.OPEN_HISTORY." + userId).setId(1016).setContentIntent(pIntent).setText(text).show();
                break;

            case TYPE_OPEN_INVITE_SCREEN:
                break;

            case TYPE_LOCATION_SERVICES_OFF:
                sendWatchNotification(context, header, text, typeString, userId, circleId, pushExtra);
                // The action string is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS, so
                // the tap opens the system location settings.
                PendingIntent intent4 = PendingIntent.getActivity(context, 0, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.OPEN_SETTINGS." + userId).setId(1017).setContentIntent(intent4).setText(text).show();
                break;

            case TYPE_REQUEST_CHECKIN_FAILED:
                DebugLog.log("PushNotificationReceiver", "PUSH: CHECK-IN failed. Member ID = " + userId);
                // Records the failure for the member and sends the watch broadcast, then reuses
                // showPushNotification. Because the type is not TYPE_REQUEST_CHECKIN, its URI gets
                // the ":10" suffix.
                AppStateManager.onCheckinFailed(context, userId);
                sendWatchNotification(context, header, text, typeString, userId, circleId, pushExtra);
                PushNotificationReceiver.showPushNotification(context, message);
                break;

            case TYPE_CHECKIN:
                PendingIntent action = MainMapFragment.getSelectMemberPendingIntent(context, userId, circleId);
                // Uses the shared static id with the member id as the tag, like the non-chat
                // TYPE_MESSAGE path, and attaches the circle and member through setCircleMember.
                new NotificationBuilder(context).setTag(message.getUserId()).setId(notificationId).setContentIntent(action).setTitle((CharSequence) header)
                    .setText(text).setCircleMember(circleId, userId).show();
                sendWatchNotification(context, header, text, typeString, userId, circleId, pushExtra);
                break;

            case TYPE_PANIC:
                // The title falls back to the app-name string when the header is empty, but the
                // watch broadcast below still receives the raw header, which may be null or empty.
                String panicTitle = !TextUtils.isEmpty(message.getHeader()) ? message.getHeader() : context.getString(R.string.life360);
                String panicText = message.getMessage();
                new NotificationBuilder(context).setTag(message.getUserId()).setId(3333).setContentIntent(tapIntent).setTitle((CharSequence) panicTitle)
                    .setText(panicText).show();
                sendWatchNotification(context, header, text, typeString, userId, circleId, pushExtra);
                break;

            case TYPE_MESSAGE:
                // secondaryType must be non-null here because equals is called on it. A secondary
                // TYPE_MESSAGE only refreshes the threads and posts nothing; any other secondary
                // type posts a notification. Both branches send the watch broadcast.
                if (secondaryType.equals(PushNotificationType.TYPE_MESSAGE)) {
                    MessagingService.updateThreads(context);
                } else {
                    // For a check-in with the booster setting enabled, tapIntent is replaced by a
                    // booster intent that wraps the map-select intent. Each push gets a fresh
                    // random UUID string, along with 5002 and a metric name.
                    if (secondaryType.equals(PushNotificationType.TYPE_CHECKIN) && SettingsUtils.isCheckinBoosterEnabled(context)) {
                        PendingIntent checkinIntent = PendingIntent.getActivity(context, 0,
                                MainMapFragment.getSelectMemberIntent(context, userId, circleId),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        tapIntent = NotificationBoosterActivity.createNotificationIntent(context,
                                UUID.randomUUID().toString(), 5002,
                                checkinIntent, "push-checkin-open");
                    }
                    new NotificationBuilder(context)
                            .setTag(userId)
                            .setId(notificationId)
                            .setContentIntent(tapIntent)
                            .setTitle((CharSequence) header)
                            .setText(text)
                            .setCircleMember(circleId, userId)
                            .show();
                }
                sendWatchNotification(context, header, text, typeString, userId, circleId, pushExtra);
                break;

            case TYPE_LIST_CREATED:
            case TYPE_LIST_UPDATED:
            case TYPE_LIST_DELETED:
                // TYPE_LIST_DELETED reuses tapIntent, which is either the notification center or
                // null. Created and updated lists open the list screen built from userId and the
                // type string.
                PendingIntent listIntentAction = (PushNotificationType.TYPE_LIST_DELETED.equals(type)) ?
                        tapIntent :
                        PendingIntent.getActivity(context, 0, ListIntents.createIntent(context, userId, typeString),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationBuilder listBuilder = new NotificationBuilder(context);
                // The id 3333 is also used by TYPE_PANIC, but the tags differ: list pushes use the
                // LIST prefix followed by the member id.
                listBuilder.setTag("com.miritec.service.LIST." + userId).setId(3333).setActionType(NotificationBuilder.NotificationActionType.ACTION).setContentIntent(listIntentAction).setText(text).show();

                sendWatchNotification(context, header, text, typeString, userId, circleId, pushExtra);

                // Sync the Todo List changes that came in via push notification
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                extras.putString("com.miritec.push.USER_ID", userId);
                extras.putString("com.miritec.push.CIRCLE_ID", circleId);
                extras.putString("com.miritec.push.TYPE", typeString);
                TodoSyncManager.requestSync(context, extras);
                break;

            case TYPE_CONNECTED_HOME_ARM:
            case TYPE_CONNECTED_HOME_DISARM:
            case TYPE_CONNECTED_HOME_ARMED:
            case TYPE_CONNECTED_HOME_DISARMED:
                IotManager iotManager = IotManager.getInstance(context, circleId);
                // Acts only when this circle's IotManager has the named integration and reports it
                // connected, and the device's connected circle id equals circleId.
                // getConnectedCircleId must not return null, since equals is called on its result.
                if (iotManager.hasIntegration("adt") &&
                        iotManager.isIntegrationConnected("adt") &&
                        IotManager.getConnectedCircleId(context).equals(circleId)) {
                    // The push text is passed on unchanged as the event type string.
                    String avmEventType = text;
                    ActionRequestSender.showConnectedHomeAlert(context, type, avmEventType, circleId, userId);

                    // After the alert, IOTIntentService is started with a package-scoped update
                    // action; circleId is sent as the circle and userId as the place id.
                    Intent stateUpdateIntent = new Intent(context, IOTIntentService.class)
                            .setAction(context.getPackageName() + ".CustomIntent.ACTION_CONNECTED_HOME_UPDATED")
                            .putExtra("EXTRA_CIRCLE_ID", circleId)
                            .putExtra("EXTRA_PLACE_ID", userId);
                    context.startService(stateUpdateIntent);
                } else {
                    Logger.warn("PushNotificationReceiver", "Received push but the pulse is not connected yet on this device or circle. Ignoring");
                    // Refresh the IoT detail, to see if the backend has data that we don't have
                    ActionRequestSender.refreshConnectedHome(circleId, context);
                }
                break;

            case TYPE_LOW_BATTERY_ALERT:
                  // The tag is circleId joined to userId, so alerts about the same member in
                  // different circles get different tags under id 1023.
                  new NotificationBuilder(context).setTag(circleId + userId).setId(1023).setContentIntent(MainMapFragment.getSelectMemberPendingIntent(context, userId, circleId)).setTitle((CharSequence)header).setText(text).setCircleMember(circleId, userId).show();
                break;
            // A remind push only tracks an event and shows the notification; it starts no reminder
            // sync.
            case TYPE_REMINDER_REMIND:
                Analytics.trackEvent("push-reminder-time", new Object[0]);
                showReminderNotification(context, message);
                break;
            // Completed and created reminders show the notification, then ask SyncService to sync
            // this reminder (userId) in the circle. Updates sync without any notification.
            case TYPE_REMINDER_COMPLETED:
                showReminderNotification(context, message);
                Bundle syncExtras = new Bundle();
                syncExtras.putString("sync_reminder_id", userId);
                syncExtras.putString("sync_reminder_circle_id", circleId);
                SyncService.requestSync(context, syncExtras);
                break;
            case TYPE_REMINDER_CREATED:
                showReminderNotification(context, message);
                // syncExtras is declared in the completed case and reused here, because all case
                // labels share one switch scope; each case assigns a fresh Bundle instead of
                // declaring the variable again.
                syncExtras = new Bundle();
                syncExtras.putString("sync_reminder_id", userId);
                syncExtras.putString("sync_reminder_circle_id", circleId);
                SyncService.requestSync(context, syncExtras);
                break;
            case TYPE_REMINDER_UPDATED:
                syncExtras = new Bundle();
                syncExtras.putString("sync_reminder_id", userId);
                syncExtras.putString("sync_reminder_circle_id", circleId);
                SyncService.requestSync(context, syncExtras);
                break;
            case TYPE_REMINDER_DELETED:
                syncExtras = new Bundle();
                syncExtras.putString("sync_reminder_id", userId);
                // Deletion adds a true "sync_reminder_deleted" flag alongside the same id and
                // circle keys.
                syncExtras.putBoolean("sync_reminder_deleted", true);
                syncExtras.putString("sync_reminder_circle_id", circleId);
                SyncService.requestSync(context, syncExtras);
                break;
            case TYPE_EMERGENCY_CONTACT_ACCEPTED:
                showEmergencyContactNotification(context, message);
                break;

            default:
                Logger.warn("PushNotificationReceiver", "Malformed push message");
                break;
        }
    }

    /**
     * Sends the raw push fields as extras on a package-scoped watch action, using the same type,
     * member and circle keys as showPushNotification. Null fields are put as they are, and any
     * receiver registered for the action gets the broadcast.
     */
    private static void sendWatchNotification(
            Context context,
            String header,
            String message,
            String typeString,
            String userId,
            String circleId,
            String pushExtra) {
        Intent intent = new Intent(context.getPackageName() + ".sap.WATCH_NOTIFICATION");
        intent.putExtra("com.miritec.push.HEADER", header);
        intent.putExtra("com.miritec.push.MESSAGE", message);
        intent.putExtra("com.miritec.push.TYPE", typeString);
        intent.putExtra("com.miritec.push.CIRCLE_ID", circleId);
        intent.putExtra("com.miritec.push.USER_ID", userId);
        intent.putExtra("com.miritec.push.PUSH_EXTRA", pushExtra);

        context.sendBroadcast(intent);
    }

    /**
     * Entry point for cloud-messaging broadcasts, and any other action is ignored. Push fields
     * arrive as one-letter extras: h header, m message, t type, u user id, e extra, c circle, g
     * group and n secondary type.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action  = intent.getAction();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if (intent.hasExtra("swrve")) {
                // setComponent retargets this same intent, which is then started as a service, so
                // the Swrve service receives the original extras. These pushes are not tracked or
                // dispatched here.
                context.startService(intent.setComponent(new ComponentName(context.getPackageName(), SwrveGcmIntentService.class.getName())));
            } else {
                String header = intent.getStringExtra("h");
                String message = intent.getStringExtra("m");

                String typeString = intent.getStringExtra("t");
                String userId = intent.getStringExtra("u");
                String pushExtra = intent.getStringExtra("e");
                String circleId = intent.getStringExtra("c");
                String groupId = intent.getStringExtra("g");
                String secondaryTypeString = intent.getStringExtra("n");

                // Every non-Swrve push is tracked with its circle and type before parsing, so it
                // is counted even if dispatchPushMessage later drops it.
                Analytics.trackEvent("push-client-receive", new Object[] { "circle_id",  circleId, "type",  typeString });

                Logger.debug("PushNotificationReceiver", "   type: " + typeString + " circleId: " + circleId + " subjectId: " + userId);
                DebugLog.log("PushNotificationReceiver", String.format(" header: %s, message: %s, type: %s, subjectId: %s, extra: %s, circleId: %s, groupId: %s, secondaryType: %s",
                            header, message, typeString, userId, pushExtra, circleId, groupId, secondaryTypeString));

                // The constructor takes the strings in a different order than they were read:
                // header, message, type, secondary type, circle, group, user, extra.
                PushNotificationMessage notificationMessage =
                        new PushNotificationMessage(header, message, typeString, secondaryTypeString, circleId, groupId, userId, pushExtra);
                PushNotificationReceiver.dispatchPushMessage(context, notificationMessage);
            }
        }
    }
}
