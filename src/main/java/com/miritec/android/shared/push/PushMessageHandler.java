/*
 * Turns one decoded push message into app work: `handlePush` reads its fields once and then
 * switches on the push type. Location, sync, log and circle pushes start services, schedule a job
 * or send in-app broadcasts. Alert-style pushes build an Intent, wrap it in a PendingIntent and
 * post a `FamilyAvatarNotification` with a per-type key, ID and channel. Many cases also call
 * `sendWatchNotification`, which re-broadcasts the same fields to receivers inside this package.
 * No state is kept between calls, so each push is handled only from its own fields plus what
 * `CirclesManager`, `UserManager` and `Features` return at that moment.
 */
package com.miritec.android.shared.push;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.core.models.PushNotificationType;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.driver_behavior.ui.DriverBehaviorSettingsFragment;
import com.miritec.android.emergency_contacts.ui.HelpAlertActivity;
import com.miritec.android.history.map.HistoryLauncher;
import com.miritec.android.location.FileLoggerService;
import com.miritec.android.location.InstantLocationService;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.controllers.EventController;
import com.miritec.android.location.location_sharing.LocationSharingActivity;
import com.miritec.android.map.MapIntents;
import com.miritec.android.map.profile_v2.ProfileIntents;
import com.miritec.android.messaging.CheckInSender;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.places.PlaceDetailsActivity;
import com.miritec.android.places.PlacesSyncService;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.places.geofences.GeofenceAlertsService;
import com.miritec.android.premium.ui.PremiumPlusFUELandingActivity;
import com.miritec.android.premium.ui.PremiumPostPurchaseLandingActivity;
import com.miritec.android.premium.ui.PremiumPostPurchasePLUSActivity;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.troubleshooting.TroubleshootingFragment;
import com.miritec.android.shared.ScheduledJobService;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.SimpleDialogFragment;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.NotificationBoosterActivity;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.inapppurchase.R;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.L360Notification;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static methods. Every method works only from its arguments and the
 * singletons it looks up, so calls may arrive in any order.
 */
public class PushMessageHandler {

    /**
     * Posts the generic alert for a message on the Alerts channel. It takes every field from the
     * message itself, so it needs no pre-parsed values. Its only caller in this class is the
     * check-in-failed case.
     */
    private static void showAlertNotification(Context context, PushNotificationMessage message) {
        // An empty or null title falls back to the app's string resource, so the notification
        // always has a title.
        String title = !TextUtils.isEmpty(message.getTitle()) ? message.getTitle() : context.getString(R.string.life360);
        String body = message.getMessage();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a view URI from a fixed scheme, a host taken from a string resource, and a suffix
        // chosen by type. A `TYPE_REQUEST_CHECKIN` message gets ":20"; any other type gets ":10".
        String intentUri = "life360://" + context.getString(com.belroria.android.friendlocator.R.string.sms_sender_checking) +
                           ((message.getType() == PushNotificationType.TYPE_REQUEST_CHECKIN) ? ":20" : ":10");
        intent.setData(Uri.parse(intentUri));
        // Type, user and circle ride along as extras so the activity that handles the URI can tell
        // which push opened it.
        intent.putExtra("com.miritec.push.TYPE", message.getType());
        intent.putExtra("com.miritec.push.USER_ID", message.getUserId());
        intent.putExtra("com.miritec.push.CIRCLE_ID", message.getCircleId());
        // `FLAG_ACTIVITY_SINGLE_TOP` reuses the target activity if it is already on top instead of
        // stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with `FLAG_UPDATE_CURRENT` means a later PendingIntent for an equal
        // Intent keeps the same token but replaces these extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The key is the sender's user ID and the ID is fixed at 5000, so alerts about the same
        // member share one key/ID pair.
        new FamilyAvatarNotification(context, "Alerts ")
                .setKey(message.getUserId())
                .setId(5000)
                .setContentIntent(pendingIntent)
                .setTitle(title)
                .setMessage(body)
                .show();
    }

    /**
     * Posts the emergency-contact-accepted notification and then mirrors it to the watch
     * broadcast. `extraStr` is the metric payload built in `handlePush`.
     */
    private static void showEmergencyContactAcceptedNotification(Context context, PushNotificationMessage message, String extraStr) {
        Intent intent = new Intent(context, HelpAlertActivity.class);
        intent.putExtra("extra_circle_id", message.getCircleId());
        intent = ActivityUtils.putMetricEventExtra(intent, "push-client-open", extraStr);

        // This map intent is placed under the help-alert screen in the task stack, so leaving that
        // screen lands on the main map.
        Intent mainMapIntent = new Intent(context, MainMapActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // `TaskStackBuilder` turns the two intents into one PendingIntent that opens both
        // activities in order. `FLAG_CANCEL_CURRENT` drops any earlier token with request code 0
        // for the same stack before creating this one.
        PendingIntent pendingIntent = TaskStackBuilder.create(context)
                .addNextIntent(mainMapIntent)
                .addNextIntent(intent)
                .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        // The key is a fixed string rather than a user ID, so repeated acceptances share one key
        // with ID 1060. The title is set only when the push carries a non-empty one; otherwise it
        // is left unset.
        FamilyAvatarNotification familyAvatarNotification = new FamilyAvatarNotification(context,
                "Actions ")
                .setKey("com.miritec.android.emergencycontacts.accepted")
                .setId(1060)
                .setType(L360Notification.Type.ACTION)
                .setContentIntent(pendingIntent)
                .setMessage(message.getMessage());
        if (!TextUtils.isEmpty(message.getTitle())) {
            familyAvatarNotification.setTitle(message.getTitle());
        }
        familyAvatarNotification.show();

        // Runs after `show()`, so the watch broadcast goes out even though it does not depend on
        // the notification.
        sendWatchNotification(context, message.getTitle(), message.getMessage(), message.getTypeString(),
                message.getUserId(), message.getCircleId(), message.getExtra());
    }

    /**
     * Entry point for every push. It copies the message fields into locals, builds the shared
     * metric payload, and then dispatches on `getType()`. Each case handles its own wake lock,
     * Intents and notifications.
     */
    public static void handlePush(Context context, PushNotificationMessage message) {
        String pushDescription = "PUSH: " + message.getType().name() +
                " TYPE_STRING:" + message.getTypeString();

        String body = message.getMessage();
        String title = message.getTitle();
        PushNotificationType pushType = message.getType();
        // `getMessageType()` is a second type field, separate from `getType()`, and is read only
        // by the `TYPE_MESSAGE` case.
        PushNotificationType messageType = message.getMessageType();
        String pushTypeString = message.getTypeString();
        String userId = message.getUserId();
        String circleId = message.getCircleId();
        String extra = message.getExtra();

        // Nothing to handle without a message or a type
        if (body == null && pushTypeString == null) {
            return;
        }

        // Builds the JSON that many cases attach as the "push-client-open" metric extra. Putting a
        // null value removes the key in `org.json`. For example, a null `circleId` with type
        // string "checkin" yields {"type":"checkin"}.
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("circle_id", circleId);
            extraJson.put("type", pushTypeString);
        } catch (JSONException e) {
            // should never happen
        }
        // Serialized once here so every case that needs a metric extra reuses the same string.
        String extraStr = extraJson.toString();

        // Each case ends in `break`, so only one branch runs per push. Enum values without a case
        // fall to `default` and are logged.
        switch (pushType) {
            // Older combined location request: the `extra` field picks the variant, mapped onto
            // the same actions as the dedicated heartbeat and on-demand types below.
            case TYPE_LOCATION_UPDATE: {
                LocationLogExporter.logExtraInfo(context, "PushMessageHandler",
                        "PUSH: Received location update request. Waking up device");
                // The timed wake lock keeps the device awake long enough for the foreground
                // service start below to happen. The 2500 timeout is passed as is.
                new WakeLockWrapper(context, "Life360_C2DM_LOCATE_NOW")
                        .acquireTimed(2500L);

                // Example: extra "heartbeat" leads to the heartbeat action, an empty or null extra
                // leads to the on-demand action, and any other value such as "foo" is only logged.
                if ("heartbeat".equals(extra)) {
                    MetricsApi.trackEvent(context,
                            "heartbeat_received-v2", new String[0]);
                    Intent eventControllerIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_HEARTBEAT_PUSH");
                    AndroidUtils.startForegroundServiceSafely("PushNotificationReceiver", context, eventControllerIntent, EventController.class, true);
                } else if (TextUtils.isEmpty(extra)) {
                    MetricsApi.trackEvent(context,
                            "ondemand_recvd", new String[0]);
                    Intent eventControllerIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_ON_DEMAND_PUSH");
                    AndroidUtils.startForegroundServiceSafely("PushNotificationReceiver", context, eventControllerIntent, EventController.class, true);
                } else {
                    // unknown type
                    LocationLogExporter.logExtraInfo(context, "PushMessageHandler", "PUSH: Unable to handle location update request - unknown extra= " + extra);
                }
            }
            break;
            // Same work as the empty-extra branch of `TYPE_LOCATION_UPDATE`, with its own
            // wake-lock tag and log text.
            case TYPE_LOCATION_ON_DEMAND: {
                LocationLogExporter.logExtraInfo(context, "PushNotificationReceiver", "PUSH: Received On demand location update request.");
                new WakeLockWrapper(context, "Life360_ON_DEMAND_PUSH")
                        .acquireTimed(2500L);
                MetricsApi.trackEvent(context,
                        "ondemand_recvd", new String[0]);
                Intent eventControllerIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_ON_DEMAND_PUSH");
                AndroidUtils.startForegroundServiceSafely("PushNotificationReceiver", context, eventControllerIntent, EventController.class, true);
            }
            break;
            // Same work as the "heartbeat" branch of `TYPE_LOCATION_UPDATE`, with its own
            // wake-lock tag.
            case TYPE_LOCATION_HEART_BEAT: {
                LocationLogExporter.logExtraInfo(context, "PushNotificationReceiver", "PUSH: Received heartbeat location update request.");
                new WakeLockWrapper(context, "Life360_HEART_BEAT_PUSH")
                        .acquireTimed(2500L);
                MetricsApi.trackEvent(context,
                        "heartbeat_received-v2", new String[0]);

                Intent eventControllerIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_HEARTBEAT_PUSH");
                AndroidUtils.startForegroundServiceSafely("PushNotificationReceiver", context, eventControllerIntent, EventController.class, true);
            }
            break;
            // Same pattern as the heartbeat case, but with its own metric event and the wakeup
            // action sent to `EventController`.
            case TYPE_LOCATION_WAKE: {
                LocationLogExporter.logExtraInfo(context, "PushNotificationReceiver", "PUSH: Received wake location update request.");
                new WakeLockWrapper(context, "Life360_WAKE_PUSH")
                        .acquireTimed(2500L);

                MetricsApi.trackEvent(context,
                        "wakeup-received-v2", new String[0]);

                Intent eventControllerIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_WAKEUP_PUSH");
                AndroidUtils.startForegroundServiceSafely("PushNotificationReceiver", context, eventControllerIntent, EventController.class, true);
            }
            break;
            // Only records a metric. There is no wake lock, service start or notification.
            case TYPE_PUSH_TRACER: {
                Metrics.logEvent("push-tracer-received-android", new Object[0]);
            }
            break;
            // Broadcasts a frequency change with the fixed value 900000. The push's `extra` is not
            // read here.
            case TYPE_CHANGE_WAKE_INTERVAL: {
                String packageName = context.getPackageName();

                // Fire the service update frequency
                Intent updateFrequencyIntent = new Intent(packageName + ".update.FREQUENCY_CHANGED");
                // `setPackage` limits delivery to receivers in this app's own package.
                updateFrequencyIntent.setPackage(packageName);
                updateFrequencyIntent.putExtra("update_freqency", 900000L);
                context.sendBroadcast(updateFrequencyIntent);
            }
            break;
            // Starts the smart real-time action with a duration parsed from `extra`.
            case TYPE_SMART_REALTIME: {
                new WakeLockWrapper(context, "Life360_C2DM_Smart_Real_Time")
                        .acquireTimed(2500L);

                // `duration` stays 0 when `extra` is empty or not a number. Example: extra "30"
                // gives 30 * 1000 = 30000. Extra "abc" throws `NumberFormatException`, which is
                // reported silently, and 0 is sent.
                long duration = 0;
                if (!TextUtils.isEmpty(extra)) {
                    try {
                        duration = Long.parseLong(extra) * 1000L;
                    } catch (NumberFormatException ex) {
                        Life360SilentException.report(ex);
                    }
                }

                MetricsApi.trackEvent(context,
                        "srt-received-v2", new String[0]);

                // The parsed value rides under the "Duration" extra on the same `EventController`
                // service start used by the other location cases.
                Intent smartRealTimeIntent = SharedIntents
                        .getAppIntent(context, ".SharedIntents.ACTION_SMART_REAL_TIME_PUSH")
                        .putExtra("Duration", duration);
                AndroidUtils.startForegroundServiceSafely("PushNotificationReceiver", context, smartRealTimeIntent, EventController.class, true);
            }
            break;
            // Both outcomes of a locate request share this branch; only the `fail` flag differs.
            case TYPE_USER_LOCATED:
            case TYPE_USER_LOCATE_FAILED: {
                final boolean fail = pushType == PushNotificationType.TYPE_USER_LOCATE_FAILED;
                LocationLogExporter.logExtraInfo(context, "PushMessageHandler",
                        "PUSH: Located user, success? " + (!fail) + ". Member ID = " +
                        userId);

                new WakeLockWrapper(context, "Life360_C2DM_USER_LOCATED")
                        .acquireTimed(2500L);

                // The `isKokoEnabled` check picks the path. When true, an in-app broadcast carries
                // success and user ID. When false, the update is enqueued directly on
                // `InstantLocationService` with the fail flag.
                if (KokoUtils.isKokoEnabled(context)) {
                    Intent userLocatedIntent = SharedIntents.getAppIntent(context, ".SharedIntents.USER_LOCATED");
                    userLocatedIntent.putExtra("EXTRA_SUCCESS", !fail);
                    userLocatedIntent.putExtra("EXTRA_USER_ID", userId);
                    context.sendBroadcast(userLocatedIntent);
                }
                else {
                    InstantLocationService.enqueueLocationUpdate(context, userId, fail);
                }
            }
            break;
            // This push carries a store or web URL in its user-ID field. Tapping the notification
            // opens a dialog whose OK button fires that URL.
            case TYPE_PROMPT_UPGRADE: {
                // Create a generic upgrade message with the URL sent in the push
                final String goToPlayUrl = userId;
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(goToPlayUrl));
                // This PendingIntent is not shown directly. It is handed into the dialog bundle as
                // the action for the positive button.
                final PendingIntent operation =
                        PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Build up a dialog that has two buttons:
                // First one is OKAY, clicking it opens the URL
                // The second one is CANCEL
                final String positiveText = context.getString(com.belroria.android.friendlocator.R.string.okay);
                final String negativeText = context.getString(com.belroria.android.friendlocator.R.string.btn_cancel);
                // Packs the push's title and body with the OK and Cancel labels and the URL
                // action, so the dialog fragment can rebuild itself from its arguments.
                final Bundle args =
                        SimpleDialogFragment.getDialogBundle(title, body, positiveText, negativeText, operation);
                // Also uses request code 0, but its Intent targets a different activity than the
                // market intent, so the two tokens do not collide.
                final PendingIntent dialogIntent =
                        PendingIntent.getActivity(context, 0,
                                MainFragmentActivity
                                        .createIntent(context, SimpleDialogFragment.class, args),
                                PendingIntent.FLAG_CANCEL_CURRENT);

                // Fire the notification
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.LOCATION_SHARING_ON")
                        .setId(1013)
                        .setContentIntent(dialogIntent)
                        .setMessage(body)
                        .show();
            }
            break;
            // All five marketing types share one path: open the main map on the push's circle, and
            // post a high-priority notification on the Marketing channel.
            case TYPE_MARKETING_MESSAGE:
            case TYPE_MARKETING_ADD_PLACE:
            case TYPE_MARKETING_NEW_INVITE:
            case TYPE_MARKETING_CREATE_CIRCLE:
            case TYPE_MARKETING_ADD_PICTURE: {

                final Intent mainIntent = MapIntents.getMainMapIntent(context);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // `putActiveCircleExtra` makes the map open on the circle named by the push rather
                // than whichever circle was last active.
                ActivityUtils.putActiveCircleExtra(mainIntent, circleId);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(mainIntent,
                                "push-client-open",
                                extraStr),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                new FamilyAvatarNotification(context, "Marketing ")
                        .setKey("com.miritec.service.MARKETING")
                        .setId(1009)
                        .setContentIntent(pendingIntent)
                        .setMessage(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .show();

                // After the notification is posted, place alerts for the circle are synced and the
                // circle is refreshed, so data on the map is current when the user opens it.
                PlacesSyncService.enqueueSyncAlerts(context, circleId, true);
                UpdateService.requestCircle(context, circleId);
            }
            break;
            // Opens the map with the given member selected in the given circle.
            case TYPE_ZOOM_INTO_USER: {
                final Intent memberIntent = MapIntents.buildSelectMemberIntent(context, userId, circleId);
                memberIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent operation = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(memberIntent,
                                "push-client-open",
                                extraStr),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.ZOOM_INTO_USER")
                        .setId(1008)
                        .setContentIntent(operation)
                        .setMessage(body)
                        .show();
            }
            break;
            // Opens the premium upsell screen inside `MainFragmentActivity`.
            case TYPE_PREMIUM_SPLASH: {
                // Create the bundle
                final Bundle args = new Bundle();
                // `bundleOneShotMetric` adds the "backtoapp-premium" metric to the fragment
                // arguments, separate from the "push-client-open" extra added to the Intent below.
                Life360Fragment.bundleOneShotMetric(args, "backtoapp-premium");

                // Fire the intent to show the screen with the premium splash
                final Intent premiumIntent =
                        MainFragmentActivity.createIntent(context, PremiumUpsellFragment.class, args);
                premiumIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent operation = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(premiumIntent,
                                "push-client-open",
                                extraStr),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.PREMIUM_SPLASH")
                        .setId(1007)
                        .setContentIntent(operation)
                        .setMessage(body)
                        .show();
            }
            break;
            // Recognised type with no client action, kept as a case so it is not logged as
            // malformed by `default`.
            case TYPE_MINI_PROFILE: {
                // nothing to do
            }
            break;
            case TYPE_SHARE_LOCATION_REQUEST: {
                // Opens the location-sharing screen with the push's circle active, tagged with the
                // open metric.
                final Intent shareIntent =
                        ActivityUtils.putMetricEventExtra(LocationSharingActivity.createIntent(context),
                                "push-client-open",
                                extraStr);
                ActivityUtils.putActiveCircleExtra(shareIntent, circleId);
                // `FLAG_UPDATE_CURRENT` keeps any existing token with request code 0 for this
                // Intent and swaps in the new extras.
                PendingIntent operation =
                        PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.SHARE_LOCATION_REQUEST")
                        .setId(1012)
                        .setContentIntent(operation)
                        .setMessage(body)
                        .show();
            }
            break;
            // Uses the same key and ID 1012 as `TYPE_SHARE_LOCATION_REQUEST`, so the two types
            // pass identical key/ID pairs. The PendingIntent comes ready-made from `MapIntents`.
            case TYPE_LOCATION_SHARING_ON: {
                final PendingIntent operation = MapIntents.buildSelectMemberPendingIntent(context, userId, circleId);
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.SHARE_LOCATION_REQUEST")
                        .setId(1012)
                        .setContentIntent(operation)
                        .setMessage(body)
                        .show();
            }
            break;
            // Refreshes the circle's places and, when the place is already cached, posts a
            // notification that opens its detail screen.
            case TYPE_EDIT_PLACE_ALERTS: {
                // The refresh is requested first, so it runs even when the lookup below finds
                // nothing and the case exits early.
                UpdateService.requestPlaces(context, circleId);

                // For this type the user-ID field holds the place ID, which is what `getPlace` is
                // given.
                Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
                Place place = circle != null ?
                        circle.getPlace(userId) :
                        null;

                // An unknown circle or place ends the case with no notification; only the refresh
                // above has happened.
                if (place == null) {
                    break;
                }

                // When no address is specified, an empty string is passed instead of whatever
                // `getAddress` holds.
                String address = place.isAddressSpecified() ? place.getAddress() : "";
                Intent intent = PlaceDetailsActivity.createIntent(context, new PlaceInfo(
                        place.getPid(),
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
                        null
                ), circleId);
                // `FLAG_UPDATE_CURRENT` with request code 0: a later edit-place push for an equal
                // Intent updates the extras of this same token.
                PendingIntent operation = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(intent,
                                "push-client-open", extraStr),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.EDIT_PLACE_ALERTS")
                        .setId(1021)
                        .setContentIntent(operation)
                        .setTitle(title)
                        .setMessage(body)
                        .show();
            }
            break;
            // Selects the current user, taken from `UserManager.initialize()`, in the active
            // circle. The push's own user and circle fields are not used for the tap target.
            case TYPE_CRIME: {
                PendingIntent operation = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(MapIntents.buildSelectMemberIntent(context,
                                UserManager.getInstance(context).initialize(),
                                CirclesManager.getInstance(context).getActiveCircleId()),
                                "push-client-open", extraStr),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Title and body are joined with a space into the message line, and no separate
                // title is set.
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.CRIME")
                        .setId(1004)
                        .setContentIntent(operation)
                        .setMessage(title + " " + body)
                        .show();
            }
            break;
            // Wakes the device briefly and posts a notification that opens troubleshooting for the
            // named member and circle.
            case TYPE_STALE_LOCATION: {
                new WakeLockWrapper(context, "Life360_STALE_LOCATION")
                        .acquireTimed(2500L);

                // `TroubleshootingFragment.createIntent` builds the Intent directly from circle
                // and user IDs, so no lookup is needed here.
                final Intent staleIntent = TroubleshootingFragment.createIntent(context, circleId, userId);
                staleIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent operation = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(staleIntent,
                                "push-client-open", extraStr),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.STALE_LOCATION")
                        .setId(1005)
                        .setContentIntent(operation)
                        .setMessage(body)
                        .show();
            }
            break;
            // Hands the created-geofence notice to `GeofenceAlertsService`, then queues a
            // place-alert sync for the circle. No notification is built in this case.
            case TYPE_GEOFENCE_CREATED: {
                LocationLogExporter.logExtraInfo(context, "PushMessageHandler",
                        "PUSH: Geofence being created, notifying user");
                new WakeLockWrapper(context, "Life360_GEOFENCE_CREATED")
                        .acquireTimed(2500L);

                GeofenceAlertsService.sendGeofenceCreated(context, circleId, userId, body);
                PlacesSyncService.enqueueSyncAlerts(context, circleId, true);
            }
            break;
            // Arrival and departure share one path; `arriving` is used only in the log line.
            case TYPE_GEOFENCE_VIOLATION_IN:
            case TYPE_GEOFENCE_VIOLATION_OUT: {
                final boolean arriving = (pushType == PushNotificationType.TYPE_GEOFENCE_VIOLATION_IN);
                LocationLogExporter.logExtraInfo(context, "PushMessageHandler",
                        "PUSH: Geofence being violated. Arriving? " + arriving + ". Member ID = " + userId);

                // The watch broadcast goes out before the wake lock and notification, so it does
                // not wait on them.
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);

                new WakeLockWrapper(context, "Life360_GEOFENCE_VIOLATED")
                        .acquireTimed(2500L);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(MapIntents.buildSelectMemberIntent(
                                context, userId, circleId),
                                "push-client-open", extraStr),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Metrics.logEvent("push-placealert", new Object[0]);
                // Display is delegated to `NotificationHelper.showPlaceAlert`, which gets the raw
                // fields, the tap action and the metric payload.
                NotificationHelper.showPlaceAlert(context, pendingIntent, body, title, userId, circleId, extra, extraStr);
            }
            break;
            // Notifies only when the requester is a known member of a cached circle.
            case TYPE_REQUEST_CHECKIN: {
                LocationLogExporter.logExtraInfo(context, "PushMessageHandler",
                        "PUSH: Requesting CHECK-IN. Member ID = " + userId);

                Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
                // Example: an uncached `circleId`, or a circle without this `userId`, gives
                // `headsUp` false, and the case ends with only the log line.
                boolean headsUp = circle != null && circle.hasFamilyMember(userId);
                if (headsUp) {
                    Intent activeIntent =
                            ActivityUtils.putMetricEventExtra(SupportUtils.createCheckinPlacePickerIntent(context, circleId),
                                    "push-client-open",
                                    extraStr);
                    activeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // `addNextIntentWithParentStack` adds the picker's declared parent activities
                    // below it, so Back walks up that chain.
                    PendingIntent pendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(activeIntent)
                            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    new FamilyAvatarNotification(context, "Alerts ")
                            .setKey("com.miritec.service.CHECK_IN_REQUEST")
                            .setId(1018)
                            .setContentIntent(pendingIntent)
                            .setMessage(body)
                            .show();
                }
            }
            break;
            // Recognised type with no client action.
            case TYPE_REQUEST_CHECKIN_UPDATED: {
                // nothing to do
            }
            break;
            // Opens the history feature for one member of one circle.
            case TYPE_OPEN_HISTORY_SCREEN: {
                // Boots up history feature
                final Intent intent = ActivityUtils.putMetricEventExtra(
                        HistoryLauncher.buildIntent(context, circleId, userId),
                        "push-client-open", extraStr);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);

                // The user ID is part of the key, so history pushes about different members get
                // different keys under the same ID 1016.
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.OPEN_HISTORY." + userId)
                        .setId(1016)
                        .setContentIntent(pendingIntent)
                        .setMessage(body)
                        .show();
            }
            break;
            // Sends the watch broadcast first, then a notification that opens the system location
            // settings.
            case TYPE_LOCATION_SERVICES_OFF: {
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);

                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, ActivityUtils.putMetricEventExtra(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                "push-client-open", extraStr),
                                PendingIntent.FLAG_CANCEL_CURRENT);

                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.service.OPEN_SETTINGS." + userId)
                        .setId(1017)
                        .setContentIntent(pendingIntent)
                        .setMessage(body)
                        .show();
            }
            break;
            // Posts a high-priority notification on the Emergency channel keyed by the sender's
            // user ID, then sends the watch broadcast.
            case TYPE_PANIC: {
                // Same fallback as in `showAlertNotification`: an empty or null title becomes the
                // app's string resource.
                String panicTitle =
                        !TextUtils.isEmpty(message.getTitle()) ? message.getTitle() : context.getString(R.string.life360);
                String panicBody = message.getMessage();
                PendingIntent pendingIntent = MapIntents.buildSelectMemberPendingIntent(context, userId, circleId);
                new FamilyAvatarNotification(context, "Emergency ")
                        .setKey(message.getUserId())
                        .setId(4002)
                        .setContentIntent(pendingIntent)
                        .setTitle(panicTitle)
                        .setMessage(panicBody)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .show();
                // Passes the raw `title`, not `panicTitle`, so the watch receives whatever title
                // the push carried.
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);
            }
            break;
            case TYPE_POWER_SAVING_ON: {
                // Only API 28 and up act on this push; on older releases it does nothing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    LocationUtils.showPowerSaveNotification(context);
                }
            }
            break;
            // Arranges an upload of the device's logs, through `JobScheduler` on API 21 and up or
            // through a direct service start below that.
            case TYPE_SEND_LOCATION_LOGS: {
                // Acquire wakelock for 2.5 seconds
                new WakeLockWrapper(context, "Life360_PUSH_SEND_LOGS").acquireTimed(2500L);
                // May be null when the current user's member record is not cached. Both branches
                // below check for that.
                FamilyMember memberInfo = CirclesManager.getInstance(context).getMeFamilyMember();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Cancelling job 1 before scheduling leaves at most one pending upload job
                    // with that ID, even if several pushes arrive.
                    jobScheduler.cancel(1);
                    JobInfo.Builder jobInfo = new JobInfo.Builder(1,
                            new ComponentName(context, ScheduledJobService.class));

                    // `NETWORK_TYPE_ANY` waits for any connection. The override deadline of 300000
                    // ms makes the job run within that window even if the network requirement is
                    // not yet met.
                    jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    jobInfo.setOverrideDeadline(300000L);

                    // Extras to be sent to the job
                    PersistableBundle extras = new PersistableBundle();
                    // Without a member record the job gets an empty extras bundle, so
                    // `ScheduledJobService` must handle a missing "familyMember" entry.
                    if (memberInfo != null) {
                        extras.putString("familyMember", memberInfo.toJson());
                    }
                    jobInfo.setExtras(extras);

                    // Build the job
                    jobScheduler.schedule(jobInfo.build());
                } else {
                    // On releases below API 21, email and phone stay null when no member record is
                    // cached, and `FileLoggerService` receives those nulls.
                    String email = null;
                    String phoneNumber = null;

                    if (memberInfo != null) {
                        email = memberInfo.getEmail();
                        phoneNumber = memberInfo.getE164PhoneNumberString();
                    }
                    // Fire the service to send the logs
                    FileLoggerService.startUploadLogs(context, email, phoneNumber);
                }
            }
            break;
            // Broadcasts the close-crash-cancellation action, then posts an alert that opens the
            // member on the map, and finally sends the watch broadcast.
            case TYPE_CRASH_RESPONSE_CONNECTION_FAILURE: {
                // Close the crash cancellation page
                context.sendBroadcast(SharedIntents.getAppIntent(context, ".CustomIntent.ACTION_CLOSE_CRASH_CANCELLATION"));

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(MapIntents.buildSelectMemberIntent(context, userId, circleId),
                                "push-client-open", extraStr),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Uses key `userId` with ID 2020, the same pair the non-message branch of
                // `TYPE_MESSAGE` uses, so the two kinds of push for one user share a key/ID pair.
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey(userId)
                        .setId(2020)
                        .setContentIntent(pendingIntent)
                        .setTitle(title)
                        .setMessage(body)
                        .setFamilyMember(circleId, userId)
                        .show();

                // Send a watch notification too
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);
            }
            break;
            // Alert about a place acknowledgement; the tap selects the sender in the push's
            // circle.
            case TYPE_PLACE_ACKNOWLEDGEMENT: {
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, ActivityUtils.putMetricEventExtra(MapIntents.buildSelectMemberIntent(context, userId, circleId),
                                "push-client-open", extraStr),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                // The user ID is appended to a fixed prefix, so each member gets a separate key
                // under ID 1026.
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey("com.miritec.android.PLACE_ACKNOWLEDGEMENT." + userId)
                        .setId(1026)
                        .setContentIntent(pendingIntent)
                        .setTitle(title)
                        .setMessage(body)
                        .setFamilyMember(circleId, userId)
                        .show();

                //Send a watch notification so they can see it on the watch too
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);
            }
            break;
            // Recognised type with no client action.
            case TYPE_LONELY_CIRCLE:
                // nothing to do
                break;
            // Check-in alert keyed by the sender's user ID with ID 4001, and `setFamilyMember`
            // supplies the circle and member.
            case TYPE_CHECKIN: {
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, ActivityUtils.putMetricEventExtra(MapIntents.buildSelectMemberIntent(context, userId, circleId),
                                "push-client-open", extraStr),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey(userId)
                        .setId(4001)
                        .setContentIntent(pendingIntent)
                        .setTitle(title)
                        .setMessage(body)
                        .setFamilyMember(circleId, userId)
                        .show();

                //Send a watch notification so they can see it on the watch too
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);
            }
            break;
            // For a message whose `messageType` is `TYPE_MESSAGE`, no notification is built here;
            // `MessagingService` is started instead.
            case TYPE_MESSAGE: {
                // The second type field, messageType, decides this branch, so it must be non-null.
                // A message-type push with an empty or null body starts MessagingService to fetch.
                // Otherwise the body is handed over under "com.miritec.push.MESSAGE". Every path
                // ends with a watch broadcast.
                if (messageType.equals(PushNotificationType.TYPE_MESSAGE)) {
                    if (TextUtils.isEmpty(body)) {
                        MessagingService.startWithPriority(context, true);
                    } else {
                        // pass the message directly
                        Bundle args = new Bundle();
                        args.putString("com.miritec.push.MESSAGE", body);
                        MessagingService.startWithExtras(context, args, true);
                    }
                } else {
                    final PendingIntent pendingIntent;
                    final int priority;
                    final String channel;

                    // A check-in message is posted through a booster PendingIntent that wraps the
                    // normal member-select action and carries its own metric name.
                    if (messageType.equals(PushNotificationType.TYPE_CHECKIN)) {
                        PendingIntent operation = PendingIntent.getActivity(context, 0,
                                ActivityUtils.putMetricEventExtra(
                                        MapIntents.buildSelectMemberIntent(context, userId, circleId),
                                        "push-client-open", extraStr),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // A fresh random UUID is the tag given to the booster for each push,
                        // together with the fixed 5002.
                        String tag = UUID.randomUUID().toString();
                        pendingIntent = NotificationBoosterActivity.buildBoosterPendingIntent(
                                context, tag, 5002,
                                operation, "push-checkin-open");
                        channel = "Alerts ";
                        priority = NotificationCompat.PRIORITY_DEFAULT;
                    } else if (messageType.equals(PushNotificationType.TYPE_PANIC)) {
                        // A panic message uses the Emergency channel at high priority and opens
                        // the member on the map directly, without the booster.
                        pendingIntent = PendingIntent.getActivity(context, 0,
                                ActivityUtils.putMetricEventExtra(
                                        MapIntents.buildSelectMemberIntent(context, userId, circleId),
                                        "push-client-open", extraStr),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        channel = "Emergency ";
                        priority = NotificationCompat.PRIORITY_HIGH;
                    } else {
                        channel = "Alerts ";
                        priority = NotificationCompat.PRIORITY_DEFAULT;
                        // Any other message type gets the Alerts channel, default priority and a
                        // null content intent, which is passed as is to `setContentIntent`.
                        pendingIntent = null;
                    }

                    // Fire off the notification
                    new FamilyAvatarNotification(context, channel)
                            .setKey(userId)
                            .setId(2020)
                            .setContentIntent(pendingIntent)
                            .setTitle(title)
                            .setMessage(body)
                            .setFamilyMember(circleId, userId)
                            .setPriority(priority)
                            .show();
                }

                //Send a watch notification so they can see it on the watch too
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);
            }
            break;
            // Opens the driver-behavior settings fragment with the push's circle active.
            case TYPE_DRIVER_ONE_TIME_PUSH: {
                final Intent driverIntent =
                        MainFragmentActivity.createIntent(context, DriverBehaviorSettingsFragment.class, null);
                ActivityUtils.putActiveCircleExtra(driverIntent, circleId);
                // Unlike most cases, this Intent gets no "push-client-open" metric extra.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, driverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey(userId)
                        .setId(3009)
                        .setContentIntent(pendingIntent)
                        .setTitle(title)
                        .setMessage(body)
                        .show();
            }
            break;
            // The PendingIntent for the trip summary comes from `ProfileIntents`, which is given
            // the `extra` field as well as user and circle.
            case TYPE_DRIVER_BEHAVIOR_TRIP_SUMMARY: {
                PendingIntent pendingIntent = ProfileIntents.buildTripSummaryPendingIntent(context, userId, circleId, extra);
                // The key joins user ID and `extra` with a colon. Example: user "u1" with extra
                // "t9" gives key "u1:t9", so pushes for different `extra` values get different
                // keys.
                new FamilyAvatarNotification(context, "Driving ")
                        .setKey(userId + ":" + extra)
                        .setId(1025)
                        .setContentIntent(pendingIntent)
                        .setTitle(title)
                        .setMessage(body)
                        .setFamilyMember(circleId, userId)
                        .show();
            }
            break;
            // All display and watch work is done in `showEmergencyContactAcceptedNotification`,
            // which also needs the metric payload.
            case TYPE_EMERGENCY_CONTACT_ACCEPTED: {
                showEmergencyContactAcceptedNotification(context, message, extraStr);
            }
            break;
            // Silent push: no notification. The circle refresh and in-app message trigger run only
            // when the circle is cached and the current user is one of its admins.
            case TYPE_ADD_CIRCLE_MEMBER_SILENT: {
                Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
                // `initialize()` supplies the ID used as the current user for the admin check.
                String meUserId = UserManager.getInstance(context).initialize();
                if (circle != null) {
                    if (circle.isMemberAnAdmin(meUserId)) {
                        UpdateService.startCircleUpdate(context, circle);
                        InAppMessaging.triggerMessage(context);
                    }
                }
            }
            break;
            // Low-battery alert that opens the member on the map.
            case TYPE_LOW_BATTERY_ALERT: {
                final PendingIntent operation = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(
                                MapIntents.buildSelectMemberIntent(context, userId, circleId),
                                "push-client-open", extraStr),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The key concatenates circle ID and user ID with no separator. Example: circle
                // "c1" and user "u2" give "c1u2".
                new FamilyAvatarNotification(context, "Alerts ")
                        .setKey(circleId + userId)
                        .setId(1023)
                        .setContentIntent(operation)
                        .setTitle(title)
                        .setMessage(body)
                        .setFamilyMember(circleId, userId)
                        .show();
            }
            break;
            // Order: log, cancel the pending check-in request for that user, send the watch
            // broadcast, then post the generic alert from `showAlertNotification`.
            case TYPE_REQUEST_CHECKIN_FAILED: {
                LocationLogExporter.logExtraInfo(context, "PushMessageHandler",
                        "PUSH: CHECK-IN failed. Member ID = " + userId);

                CheckInSender.cancelCheckInRequest(context, userId);
                sendWatchNotification(context, title, body, pushTypeString, userId, circleId, extra);
                showAlertNotification(context, message);
            }
            break;
            // Both resubscribe types open the premium upsell screen. They differ only in
            // notification ID and promo: 3004 with `DRIVING_BEHAVIOR` for driver protect, and 3003
            // with a null promo for the other type.
            case TYPE_RESUBSCRIBE_PLUS:
            case TYPE_RESUBSCRIBE_DRIVER_PROTECT: {
                final int notificationId;
                final PremiumUpsellHookDialog.PremiumPromoType promo;
                if (pushType == PushNotificationType.TYPE_RESUBSCRIBE_DRIVER_PROTECT) {
                    notificationId = 3004;
                    promo = PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR;
                } else {
                    notificationId = 3003;
                    promo = null;
                }

                // The fragment's arguments come from `PremiumUpsellFragment.createBundle(true,
                // promo)`, and promo may be null here.
                final Intent activeIntent =
                        MainFragmentActivity.createIntent(context, PremiumUpsellFragment.class,
                                PremiumUpsellFragment.createBundle(true, promo));
                ActivityUtils.putActiveCircleExtra(activeIntent, circleId);

                activeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        ActivityUtils.putMetricEventExtra(activeIntent,
                                "push-client-open",
                                extraStr),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                FamilyAvatarNotification familyAvatarNotification = new FamilyAvatarNotification(context,
                        "Alerts ")
                        .setKey(userId)
                        .setId(notificationId)
                        .setContentIntent(pendingIntent)
                        .setMessage(body);

                // As in the emergency-contact case, the title is set only when non-empty.
                if (!TextUtils.isEmpty(title)) {
                    familyAvatarNotification.setTitle(title);
                }

                familyAvatarNotification.show();
            }
            break;
            // Welcome flows run only when the push's circle is cached. Driver protect gets ID 3006
            // and SKU "4"; the other type gets ID 3005 and SKU "3".
            case TYPE_WELCOME_TO_PLUS:
            case TYPE_WELCOME_TO_DRIVER_PROTECT: {
                final Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
                if (circle != null) {
                    final int notificationId;
                    final String skuId;
                    final Intent intent;

                    if (pushType == PushNotificationType.TYPE_WELCOME_TO_DRIVER_PROTECT) {
                        notificationId = 3006;
                        // This side effect runs as soon as the driver-protect branch is chosen,
                        // before the notification is built or shown.
                        DriverBehaviorService.sendAnalysisToggled(context, true);
                        skuId = "4";
                        intent = PremiumPostPurchaseLandingActivity.getIntent(context);
                    } else {
                        notificationId = 3005;
                        skuId = "3";
                        // The "nativeFUEUpsell" feature, checked for the active circle, picks
                        // which post-purchase activity the tap opens.
                        if (Features.isEnabledForActiveCircle(context,
                                "nativeFUEUpsell")) {
                            intent = PremiumPostPurchasePLUSActivity.getIntent(context);
                        } else {
                            intent = PremiumPlusFUELandingActivity.getIntent(context);
                        }
                    }

                    ActivityUtils.putActiveCircleExtra(intent, circleId);
                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(context, 0,
                                    ActivityUtils.putMetricEventExtra(intent,
                                            "push-client-open",
                                            extraStr),
                                    PendingIntent.FLAG_CANCEL_CURRENT);

                    final FamilyAvatarNotification familyAvatarNotification =
                            new FamilyAvatarNotification(context,
                                    "Alerts ")
                                    .setKey(userId)
                                    .setId(notificationId)
                                    .setContentIntent(pendingIntent)
                                    .setMessage(body);

                    if (!TextUtils.isEmpty(title)) {
                        familyAvatarNotification.setTitle(title);
                    }

                    // If the circle's SKU doesn't match yet, refresh features and show the notification after a delay
                    if (!TextUtils.equals(skuId, circle.getSkuId())) {
                        // When the cached circle's SKU differs from the expected one, features are
                        // refreshed first. Example: a driver-protect welcome while `getSkuId()` is
                        // "3" takes this path.
                        Features.update(context, true);
                        // The Runnable is posted on the main looper and shows the already-built
                        // notification after 10000 ms. The notification must be final because the
                        // anonymous class captures it.
                        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                familyAvatarNotification.show();
                            }
                        }, 10000L);
                    } else {
                        // When the SKU already matches, the notification is shown at once with no
                        // refresh.
                        familyAvatarNotification.show();
                    }
                }
            }
            break;
            // Removal of the circle and a thread refresh are started before the notification, so
            // local data changes whether or not the user taps it.
            case TYPE_KICKED_FROM_CIRCLE: {
                UpdateService.startCircleRemoval(context, circleId);
                MessagingService.requestThreadUpdate(context);

                Intent activeIntent = ActivityUtils.putMetricEventExtra(MainMapActivity.createIntent(context),
                        "push-client-open",
                        extraStr);
                activeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0,
                        activeIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                // A fixed key with ID 1015 and no title; the tap opens the main map.
                FamilyAvatarNotification familyAvatarNotification = new FamilyAvatarNotification(context,
                        "Alerts ")
                        .setKey("com.miritec.service.KICKED_FROM_CIRCLE")
                        .setId(1015)
                        .setContentIntent(pendingIntent)
                        .setMessage(body);

                familyAvatarNotification.show();
            }
            break;
            // The sync-places action goes out twice: once as a broadcast, and once as a
            // foreground-service start of `EventController` with "forLocationEngine" set to true.
            case TYPE_PLACES_CHANGED: {
                context.sendBroadcast(SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_SYNC_PLACES"));
                Intent syncPlacesIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_SYNC_PLACES")
                        .putExtra("forLocationEngine", true);
                AndroidUtils.startForegroundServiceSafely("PushNotificationReceiver", context, syncPlacesIntent, EventController.class, true);
            }
            break;
            // Reached by any enum value that has no case above; only an error is logged.
            default: {
                L360Log.logError("PushMessageHandler", "Malformed push message");
            }
        }

    }

    /**
     * Mirrors a push to receivers inside this app as an explicit broadcast. It is called from
     * several alert cases after or before their notification.
     */
    private static void sendWatchNotification(Context context, String title, String body, String pushType, String memberId, String circleId, String extra) {
        String prefixPackage = context.getPackageName();
        // The action string is built from the package name at runtime, so it follows whatever
        // package the app is installed under.
        Intent watchNotif = new Intent(prefixPackage + ".sap.WATCH_NOTIFICATION");
        watchNotif.putExtra("com.miritec.push.HEADER", title);
        watchNotif.putExtra("com.miritec.push.MESSAGE", body);
        watchNotif.putExtra("com.miritec.push.TYPE", pushType);
        watchNotif.putExtra("com.miritec.push.CIRCLE_ID", circleId);
        watchNotif.putExtra("com.miritec.push.USER_ID", memberId);
        watchNotif.putExtra("com.miritec.push.PUSH_EXTRA", extra);
        // `setPackage` keeps the broadcast inside this app's package, so it carries all six push
        // fields only to in-app receivers.
        watchNotif.setPackage(prefixPackage);
        context.sendBroadcast(watchNotif);
    }

}
