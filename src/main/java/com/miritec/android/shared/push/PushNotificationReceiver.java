/*
 * Turns incoming cloud-messaging push broadcasts into local work: notifications, location
 * wake-ups, data syncs, scheduled jobs and in-app broadcasts. onReceive accepts only the messaging
 * receive action and hands pushes tagged "swrve" to SwrveGcmIntentService. It copies every other
 * push's short extras into a PushNotificationMessage and passes that to handlePush. handlePush
 * switches on the message type; most branches build an Intent, wrap it in a PendingIntent with
 * metric extras attached, and post it through NotificationBuilder. Several branches also call
 * broadcastWatchNotification so a same-package listener receives a copy. Nothing is stored on the
 * receiver, so every helper is static and handlePush can be called directly with a ready-made
 * message.
 */
package com.miritec.android.shared.push;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleInviteHelper;
import com.miritec.android.circles.CircleManager;
import com.miritec.android.core.UserSession;
import com.miritec.android.core.models.PushNotificationType;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.core.services.UserService;
import com.miritec.android.metrics.MetricsTracker;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.driver_behavior.ui.DriverBehaviorFragment;
import com.miritec.android.emergency_contacts.ui.HelpAlertActivity;
import com.miritec.android.first_user_experience.account.InvitedToCircleActivity;
import com.miritec.android.invite.circle_codes.CircleCodeNotifier;
import com.miritec.android.lists.ListSyncScheduler;
import com.miritec.android.lists.ui.ListIntents;
import com.miritec.android.lists.ui.ToDosActivity;
import com.miritec.android.location.FileLoggerService;
import com.miritec.android.location.InstantLocationService;
import com.miritec.android.location.LocationTracking;
import com.miritec.android.location.UpdateDispatch;
import com.miritec.android.location.location_sharing.LocationSharingActivity;
import com.miritec.android.map.MapIntents;
import com.miritec.android.map.profile_v2.ProfileMapIntents;
import com.miritec.android.messaging.MessagingHelper;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.places.PlaceDetailsActivity;
import com.miritec.android.places.PlacesSyncService;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.places.geofences.GeofenceAlertFragment;
import com.miritec.android.places.geofences.GeofenceAlertsService;
import com.miritec.android.premium.ui.PremiumFragment;
import com.miritec.android.premium.ui.PremiumPostPurchaseActivity;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.ScheduledJobService;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.SimpleDialogFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.NotificationBoosterActivity;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.shared.utils.IntentAnalyticsHelper;
import com.miritec.android.shared.utils.NotificationBuilder;
import com.miritec.android.places.checkin.CheckinPlacePickerActivity;
import com.miritec.android.shared.utils.Logger;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.AppLog;
import com.swrve.sdk.gcm.SwrveGcmIntentService;

import io.c.d;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every method except onReceive is static, so a receiver instance is needed only
 * for the system-delivered broadcast.
 */
public class PushNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Entry point for each delivered broadcast. It does nothing unless the action matches the
	 * messaging receive action, so other broadcasts routed here are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The string is compared with equals on the literal, so a null action simply fails the
		// test rather than throwing.
		if("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			// Pushes carrying the "swrve" extra are not parsed here at all. setComponent returns
			// the same Intent with the SwrveGcmIntentService component set, and that intent is
			// started as a service with its extras unchanged.
			if (intent.hasExtra("swrve")) {
                Intent chainedIntent = intent.setComponent(new ComponentName(context.getPackageName(), SwrveGcmIntentService.class.getName()));
                context.startService(chainedIntent);
            } else {

                // Extract values
                String header = intent.getStringExtra("h");
                // The payload uses one- and two-letter keys. Any key the sender leaves out comes
                // back as null, and handlePush treats a push with both "m" and "t" null as empty.
                String message = intent.getStringExtra("m");
                String type = intent.getStringExtra("t");
                String subjectId = intent.getStringExtra("u");
                String extra = intent.getStringExtra("e");
                String circleId = intent.getStringExtra("c");
                String secondaryType = intent.getStringExtra("n");
                // The optional "ot" extra is a JSON string. When present it is turned into a
                // metrics object that is recorded only if the push later turns out to be
                // TYPE_LOCATION_UPDATE.
                String opTracer = intent.getStringExtra("ot");

                // Stays null when "ot" is empty or is not valid JSON. handlePush checks for null
                // before recording it.
                d locationUpdate = null;
                // TextUtils.isEmpty covers both null and "", so the JSON parser never sees a
                // missing value.
                if (!TextUtils.isEmpty(opTracer)) {
                    try {
                        // new JSONObject(opTracer) can throw JSONException on malformed text. That
                        // is why construction sits inside the try block.
                        locationUpdate = MetricsTracker.getInstance(context)
                                .createTrace(MetricsTracker.MetricsEvent.PUSH_LOCATION_UPDATE, new JSONObject(opTracer));
                    } catch (JSONException e) {
                        // A malformed tracer is reported but does not stop the push from being
                        // handled; the metrics value just stays null.
                        Life360SilentException.report(e);
                    }
                }

                // The receive event is tracked for every non-swrve push before any type-specific
                // handling, including pushes that handlePush later drops as empty.
                Analytics.trackEvent("push-client-receive",
                        "circle_id", circleId,
                        "type", type
                );
                // The info log carries only the routing fields. The AppLog entry below also
                // records header, message and extra.
                Logger.info(PushNotificationReceiver.class.getSimpleName(),
                        "   type: " + type + " circleId: " + circleId + " subjectId: " + subjectId);
                // String.format with %s prints a missing extra as "null", so absent fields show up
                // in the log rather than failing.
                AppLog.log(PushNotificationReceiver.class.getSimpleName(),
                        String.format(
                                " header: %s, message: %s, type: %s, subjectId: %s, extra: %s, circleId: %s, secondaryType: %s",
                                header, message, type, subjectId, extra, circleId, secondaryType));

                // The constructor order differs from the extraction order above: header, message,
                // type, secondaryType, circleId, subjectId, extra. A new field has to be inserted
                // into the matching position.
                PushNotificationMessage pushMessage =
                        new PushNotificationMessage(header, message, type, secondaryType, circleId, subjectId, extra);

                // The value from the tracer step is passed along even when null. Only the
                // location-update branch uses it.
                handlePush(context, pushMessage, locationUpdate);
            }
		}
	}

	/**
	 * Generic check-in style notification, used here by the check-in-failed branch. It always
	 * posts with notification id 5000 and the subject id as the tag.
	 */
	public static void showNotification (Context context, PushNotificationMessage message)
	{
		// An empty or null header falls back to the app-name string resource, so the notification
		// always has a title.
		String header = !TextUtils.isEmpty(message.getHeader()) ?
				message.getHeader() : context.getString(R.string.life360);
		// The body is passed through unchanged and may be null.
		String body = message.getMessage();
		// Opens an ACTION_VIEW deep link rather than a named activity. The activity that handles
		// it is chosen by intent filter matching on the URI below.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The URI is the app scheme plus a string resource, and it ends in ":20" for
		// TYPE_REQUEST_CHECKIN or ":10" for any other type. Because the type is an enum, comparing
		// with == is enough here.
		intent.setData(Uri
				.parse("life360://" + context.getString(R.string.sms_sender_checking)
						+ (message.getType() == PushNotificationType.TYPE_REQUEST_CHECKIN
						? ":20"
						: ":10")));
		// The type, user and circle extras use the same "com.miritec.push.*" keys as the list-sync
		// bundle and the watch broadcast, so a reader of one sees the same names everywhere.
		intent.putExtra("com.miritec.push.TYPE", message.getType());
		intent.putExtra("com.miritec.push.USER_ID", message.getSubjectId());
		intent.putExtra("com.miritec.push.CIRCLE_ID", message.getCircleId());
		// setFlags replaces any flags already on the intent, so FLAG_ACTIVITY_SINGLE_TOP is the
		// only one set. If the target activity is already on top it is reused instead of being
		// stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.miritec.service.NOTIFICATION", 1);

		// Request code 0 with FLAG_UPDATE_CURRENT means that an earlier PendingIntent for an equal
		// intent (same action and data, extras ignored) is kept, with its extras replaced by this
		// push's type, user and circle.
		PendingIntent pi = PendingIntent
				.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Tagging by subject id keeps notifications for different members apart while they share
		// id 5000.
		new NotificationBuilder(context).setTag(message.getSubjectId())
				.setNotificationId(5000)
				.setContentIntent(pi)
				.setTitle(header)
				.setMessage(body)
				.show();
	}

    /**
     * Notification for TYPE_EMERGENCY_CONTACT_ACCEPTED. Tapping it opens HelpAlertActivity for the
     * push's circle, with MainMapActivity placed beneath it so Back leads to the map.
     */
    private static void showHelpAlert(final Context context, final PushNotificationMessage message, final String analyticsParam) {
        Intent notificationIntent = new Intent(context, HelpAlertActivity.class);
        notificationIntent.putExtra("extra_circle_id", message.getCircleId());
        // addMetricExtras returns the intent to use, so its result is assigned back instead of
        // relying on in-place changes.
        notificationIntent = IntentAnalyticsHelper.addMetricExtras(notificationIntent, "push-client-open", analyticsParam);
        Intent parent = new Intent(context, MainMapActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK is set on the top intent of the stack, so the task is rebuilt
        // from this stack rather than layered over what was already open.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Order matters: the first intent added becomes the bottom of the back stack and the last
        // becomes the screen that is shown.
        stackBuilder.addNextIntent(parent);
        stackBuilder.addNextIntent(notificationIntent);
        // FLAG_CANCEL_CURRENT throws away any earlier PendingIntent with request code 0 for this
        // stack, so an older alert cannot keep stale extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        // A fixed tag and id (1060) give every help-alert notification the same identity, unlike
        // the per-subject tags used elsewhere.
        NotificationBuilder builder = new NotificationBuilder(context)
                .setTag("com.miritec.android.emergencycontacts.accepted")
                .setNotificationId(1060)
                .setAction(NotificationBuilder.NotificationAction.ACTION)
                .setContentIntent(pendingIntent)
                .setMessage(message.getMessage());
        // The title is set only for a non-empty header. Otherwise whatever NotificationBuilder
        // uses by default is shown.
        if (!TextUtils.isEmpty(message.getHeader())) {
            builder.setTitle(message.getHeader());
        }
        builder
                .show();
        // Sends the same push to the same-package watch broadcast once the phone notification has
        // been posted.
        broadcastWatchNotification(context, message.getHeader(), message.getMessage(), message.getTypeString(), message.getSubjectId(), message.getCircleId(), message.getPushExtra());
    }

    /**
     * Central dispatcher that both onReceive and outside callers use. It unpacks the message,
     * returns early if the push has neither text nor type, builds the shared analytics JSON, and
     * then runs exactly one branch of the switch on the primary type.
     */
    public static void handlePush(final Context context, final PushNotificationMessage msg, final d locationUpdate) {

        // msg.getType() is dereferenced here, before the empty-message check below, so the message
        // must already carry a type.
        Logger.debug(PushNotificationReceiver.class.getSimpleName(),
                "PUSH: " + msg.getType().name() + " TYPE_STRING:" + msg.getTypeString());

        String message = msg.getMessage();
        String header = msg.getHeader();
        PushNotificationType messageType = msg.getType();
        PushNotificationType secondaryType = msg.getSecondaryType();
        String typeString = msg.getTypeString();
        String subjectId = msg.getSubjectId();
        String circleId = msg.getCircleId();
        String pushExtra = msg.getPushExtra();

        // A push with neither a message body nor a type string carries nothing to act on, so it is
        // dropped before any analytics JSON or notification is built.
        if (message == null && typeString == null) {
            return;
        }

        // Some branches assign this shared variable and others use their own local PendingIntent.
        // For TYPE_MESSAGE pushes whose secondary type is neither check-in nor panic it stays null
        // when passed to setContentIntent.
        PendingIntent pendingIntent = null;
        // In org.json, put with a null value removes the key instead of storing null. For example,
        // circleId "c1" and type "t" give {"circle_id":"c1","type":"t"}, while a null circleId
        // leaves only the type key.
        JSONObject analyticsParams = new JSONObject();
        try {
            analyticsParams.put("circle_id", circleId);
            analyticsParams.put("type", typeString);
        } catch (JSONException e) {
                    /* no-op */
        }
        // The same serialized string is attached to every "push-client-open" metric extra below,
        // so opens can be tied back to the circle and type.
        String analyticsParam = analyticsParams.toString();

        switch (messageType) {
            // The group tag joins subject id and push extra with a colon. For example, subject
            // "u7" and extra "trip42" give tag "u7:trip42", so each trip keeps its own
            // notification under id 1025.
            case TYPE_DRIVER_BEHAVIOR_TRIP_SUMMARY: {
                pendingIntent = ProfileMapIntents.createTripSummaryIntent(context, subjectId, circleId, pushExtra);
                String groupId = subjectId + ":" + pushExtra;
                new NotificationBuilder(context).setTag(groupId)
                        .setNotificationId(1025)
                        .setContentIntent(pendingIntent)
                        .setTitle(header)
                        .setMessage(message)
                        .setCircleAndMember(circleId, subjectId).show();
                break;
            }
            // Silent wake-up push: no notification is shown. It holds a short wakelock and then
            // asks the location stack for a fresh update.
            case TYPE_LOCATION_UPDATE: {
                AppLog.log(PushNotificationReceiver.class.getSimpleName(),
                        "PUSH: Received location update request. Waking up device");
                // Acquire wakelock
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                // The wakelock is released only by the timeout passed to acquire, since no release
                // call is made in this branch.
                PowerManager.WakeLock wl = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_LOCATE_NOW");
                wl.acquire(2500); // Only hold wakelock for 2.5 seconds

                // The metrics value from onReceive is recorded only here, and only if the tracer
                // JSON parsed successfully.
                if (locationUpdate != null) {
                    MetricsTracker.getInstance(context)
                            .recordTrace(MetricsTracker.MetricsEvent.PUSH_LOCATION_UPDATE, locationUpdate);
                }

                // The wake-up path depends on a feature flag: if "locationV2WakeupPush" is on for
                // any circle, an app-scoped wake-up broadcast is sent. Otherwise the
                // "wakeup-received" event is tracked and UpdateDispatch is asked for an update in
                // "push" mode.
                if (Features.isEnabledForAnyCircle(context, "locationV2WakeupPush")) {
                    /* Send broadcast in order to request a location update */
                    context.sendBroadcast(SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_WAKEUP_PUSH"));

                } else {
                    Analytics.trackEvent("wakeup-received");
                    UpdateDispatch.sendUpdateBroadcastWithMode(context, "push");
                }
                break;
            }
            // Tracer pushes only produce an analytics event so delivery can be measured. No
            // notification or other side effect follows.
            case TYPE_PUSH_TRACER: {
                Logger.info(PushNotificationReceiver.class.getSimpleName(),
                        "Push tracer received, sending metrics");
                Analytics.trackEvent("push-tracer-received-android");
                break;
            }
            // Asks the user to check in. The notification is posted only when the local circle is
            // known and contains the subject member, so requests for unknown circles or members
            // are dropped silently.
            case TYPE_REQUEST_CHECKIN: {
                AppLog.log(PushNotificationReceiver.class.getSimpleName(),
                        "PUSH: Requesting CHECK-IN. Member ID = " + subjectId);
                /* Display notification to let user know they are being located */
                Circle circle = CircleManager.getInstance(context).getCircle(circleId);
                if (circle != null && circle.hasFamilyMember(subjectId)) {
                    // The place picker opens for the push's circle. addNextIntentWithParentStack
                    // builds the back stack from the parent activity declared for that activity.
                    Intent notificationIntent = CheckinPlacePickerActivity.createIntent(context, circleId);
                    notificationIntent = IntentAnalyticsHelper.addMetricExtras(notificationIntent, "push-client-open", analyticsParam);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent mapIntent = TaskStackBuilder.create(context)
                            .addNextIntentWithParentStack(notificationIntent)
                            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Fixed tag and id 1018, so later check-in requests share one notification
                    // identity regardless of which member asked.
                    new NotificationBuilder(context).setTag("com.miritec.service.REQUEST_CHECKIN_.")
                            .setNotificationId(1018).setContentIntent(mapIntent).setMessage(message).show();
                }
                break;
            }
            // Marks the check-in as failed in messaging, mirrors it to the watch broadcast, and
            // shows the generic deep-link notification from showNotification.
            case TYPE_REQUEST_CHECKIN_FAILED: {
                AppLog.log(PushNotificationReceiver.class.getSimpleName(),
                        "PUSH: CHECK-IN failed. Member ID = " + subjectId);
                MessagingHelper.onCheckInFailed(context, subjectId);
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                showNotification(context, msg);
                break;
            }
            // Broadcasts a new update frequency under the package-prefixed action. 900000 ms is 15
            // × 60 × 1000, that is 15 minutes, and the receiver must read the "update_freqency"
            // key exactly as spelled here.
            case TYPE_CHANGE_WAKE_INTERVAL: {
                Intent updateIntent = new Intent(context.getPackageName()
                        + ".update.FREQUENCY_CHANGED");
                // Allows user to get updates every 15 minutes
                updateIntent.putExtra("update_freqency", 900000L);
                context.sendBroadcast(updateIntent);
                break;
            }
            // These types are recognized but need no work. Listing them keeps them from reaching
            // the default branch and being logged as malformed.
            case TYPE_OPEN_INVITE_SCREEN:
                break;
            case TYPE_MINI_PROFILE: {
                break;
            }
            case TYPE_REQUEST_CHECKIN_UPDATED:
            case TYPE_LONELY_CIRCLE:
                break;
            // Opens the map focused on the subject member in the given circle. FLAG_CANCEL_CURRENT
            // replaces any earlier PendingIntent with request code 0 for an equal intent.
            case TYPE_ZOOM_INTO_USER: {
                Intent i = MapIntents.createMemberIntent(context, subjectId, circleId);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pi = PendingIntent.getActivity(context, 0,
                        IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.ZOOM_INTO_USER.")
                        .setNotificationId(1008)
                        .setContentIntent(pi)
                        .setMessage(message)
                        .show();
                break;
            }
            // Both located and locate-failed pushes hand the member id to InstantLocationService.
            // The boolean argument is true only for TYPE_USER_LOCATE_FAILED.
            case TYPE_USER_LOCATED:
            case TYPE_USER_LOCATE_FAILED: {
                AppLog.log(PushNotificationReceiver.class.getSimpleName(),
                        "PUSH: Located user, success? " + (messageType == PushNotificationType.TYPE_USER_LOCATED)
                                + ". Member ID = " + subjectId);
                // Acquire wakelock
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_USER_LOCATED");
                wl.acquire(2500); // Only hold wakelock for 2.5 seconds
                InstantLocationService.enqueueLocationUpdate(context, subjectId,
                        messageType == PushNotificationType.TYPE_USER_LOCATE_FAILED);
                break;
            }
            // For this type the subject id field carries a URI. It is parsed and becomes the
            // positive action of a dialog, and the dialog itself is what opens when the
            // notification is tapped.
            case TYPE_PROMPT_UPGRADE: {
                // Both PendingIntents use request code 0 but wrap different intents, so they do
                // not overwrite each other; each is cancelled and recreated on every push.
                PendingIntent upgradeIntent = PendingIntent.getActivity(context, 0,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(subjectId)),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                PendingIntent dialogIntent = PendingIntent.getActivity(context, 0,
                        MainFragmentActivity.createIntent(context, SimpleDialogFragment.class,
                                SimpleDialogFragment.getDialogBundle(header, message,
                                        context.getString(R.string.okay),
                                        context.getString(R.string.btn_cancel), upgradeIntent)),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.LOCATION_SHARING_ON.")
                        .setNotificationId(1013)
                        .setContentIntent(dialogIntent)
                        .setMessage(message)
                        .show();
                break;
            }
            // bundleOneShotMetric adds the "backtoapp-premium" metric to the fragment arguments,
            // so opening the upsell screen from this notification is tracked.
            case TYPE_PREMIUM_SPLASH: {
                Bundle params = new Bundle();
                Life360Fragment.bundleOneShotMetric(params, "backtoapp-premium");
                Intent i = MainFragmentActivity.createIntent(context,
                        PremiumUpsellFragment.class, params);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pi = PendingIntent.getActivity(context, 0,
                        IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.PREMIUM_SPLASH.")
                        .setNotificationId(1007)
                        .setContentIntent(pi)
                        .setMessage(message)
                        .show();
                break;
            }
            // The history tag ends in the subject id, so history notifications for different
            // members get different tags under id 1016.
            case TYPE_OPEN_HISTORY_SCREEN: {
                Intent intent = com.miritec.android.history.navigation.HistoryIntents.createHistoryIntent(context, circleId,
                        subjectId);
                intent = IntentAnalyticsHelper.addMetricExtras(intent, "push-client-open", analyticsParam);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pi = PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.OPEN_HISTORY." + subjectId)
                        .setNotificationId(1016)
                        .setContentIntent(pi)
                        .setMessage(message)
                        .show();
                break;
            }
            // The pending-invite flag is set and the user is refreshed before the notification is
            // posted, so local state already reflects the invite when it is tapped.
            case TYPE_CIRCLE_INVITE: {
                CircleInviteHelper.setHasPendingInvite(context, true);
                UserService.refreshUser(context);
                Intent i = InvitedToCircleActivity.createUdidIntent(context, subjectId);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pi = PendingIntent
                        .getActivity(context, 0, IntentAnalyticsHelper
                                        .addMetricExtras(i, "push-client-open", analyticsParam),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context)
                        .setTag("com.miritec.service.RESEND_INVITE.")
                        .setNotificationId(1006)
                        .setContentIntent(pi)
                        .setMessage(message)
                        .show();
                break;
            }
            // Both this branch and TYPE_LOCATION_SHARING_ON post with tag
            // "...SHARE_LOCATION_REQUEST." and id 1012, so they share one notification identity.
            case TYPE_SHARE_LOCATION_REQUEST: {
                Intent i = LocationSharingActivity.createIntent(context);
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                // putCircleId's return value is not used, so it must write the circle id onto the
                // intent passed in.
                IntentAnalyticsHelper.putCircleId(i, circleId);
                PendingIntent pi = PendingIntent
                        .getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context)
                        .setTag("com.miritec.service.SHARE_LOCATION_REQUEST.")
                        .setNotificationId(1012)
                        .setContentIntent(pi)
                        .setMessage(message)
                        .show();
                break;
            }
            case TYPE_LOCATION_SHARING_ON: {
                // This branch takes a ready-made PendingIntent from MapIntents, so no metric
                // extras are attached here.
                PendingIntent pi = MapIntents.createMemberPendingIntent(context, subjectId, circleId);
                new NotificationBuilder(context)
                        .setTag("com.miritec.service.SHARE_LOCATION_REQUEST.")
                        .setNotificationId(1012)
                        .setContentIntent(pi)
                        .setMessage(message)
                        .show();
                break;
            }
            // Circle data and message threads are cleared before the notification is posted.
            // Tapping it opens the main map rather than the circle the user was removed from.
            case TYPE_KICKED_FROM_CIRCLE: {
                UpdateService.onRemovedFromCircle(context, circleId);
                MessagingService.clearThreads(context);
                Intent intent = MainMapActivity.createIntent(context);
                intent = IntentAnalyticsHelper.addMetricExtras(intent, "push-client-open", analyticsParam);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pi = PendingIntent.getActivity(
                        context,
                        0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.KICKED_FROM_CIRCLE.")
                        .setNotificationId(1015)
                        .setContentIntent(pi)
                        .setMessage(message)
                        .show();
                break;
            }
            case TYPE_LIST_CREATED:
            case TYPE_LIST_UPDATED:
            // A deleted list can no longer be opened, so deletion opens the overall lists screen.
            // A created or updated list opens that list by subject id, with the type string passed
            // along.
            case TYPE_LIST_DELETED: {
                Intent i = null;
                if (PushNotificationType.TYPE_LIST_DELETED == messageType) {
                    i = ToDosActivity.createIntent(context);
                } else {
                    i = ListIntents.createListIntent(context, subjectId, typeString);
                }
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                IntentAnalyticsHelper.putCircleId(i, circleId);
                pendingIntent = PendingIntent
                        .getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                String title = header;
                // An empty header falls back to the app-name string, so list notifications always
                // have a title.
                if (TextUtils.isEmpty(header)) {
                    title = context.getString(R.string.life360);
                }
                // Each list gets its own tag (the prefix plus the subject id) but all lists share
                // id 3333, which TYPE_PANIC also uses with a different tag.
                new NotificationBuilder(context).setTag("com.miritec.service.LIST." + subjectId).setNotificationId(3333)
                        .setAction(NotificationBuilder.NotificationAction.ACTION).setContentIntent(pendingIntent)
                        .setTitle(title).setMessage(message).show();
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                // Sync to get updated changes
                Bundle bundle = new Bundle();
                // The sync bundle asks for a forced, expedited run and carries the push's user,
                // circle and type under the same keys that are used elsewhere in this receiver.
                bundle.putBoolean("force", true);
                bundle.putBoolean("expedited", true);
                bundle.putString("com.miritec.push.USER_ID", subjectId);
                bundle.putString("com.miritec.push.CIRCLE_ID", circleId);
                bundle.putString("com.miritec.push.TYPE", typeString);
                ListSyncScheduler.schedule(context, bundle);
                break;
            }
            case TYPE_EMERGENCY_CONTACT_ACCEPTED:
                showHelpAlert(context, msg, analyticsParam);
                break;
            // A new member is announced only when "newMemberAnnouncement" is enabled for that
            // specific circle. Otherwise the silent push does nothing.
            case TYPE_ADD_CIRCLE_MEMBER_SILENT: {
                if (Features.isEnabled(context, "newMemberAnnouncement", circleId)) {
                    CircleCodeNotifier.announceNewMember(context, circleId, subjectId);
                }
                break;
            }
            case TYPE_MESSAGE: {
                // The secondary type decides between a chat message and an alert-style message. A
                // chat push with no text only triggers a full sync, while one with text is handed
                // to MessagingService inside a bundle.
                if (secondaryType.equals(PushNotificationType.TYPE_MESSAGE)) {
                    if (TextUtils.isEmpty(message)) {
                        MessagingService.syncMessages(context);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("com.miritec.push.MESSAGE", message);
                        MessagingService.handleMessagePush(context, bundle);
                    }
                } else {
                    // The priority defaults to 0 and is raised to 1 only for panic. Check-in keeps
                    // 0 but is routed through a booster activity.
                    int flags = 0;
                    if (secondaryType.equals(PushNotificationType.TYPE_CHECKIN)) {
                        PendingIntent pi = PendingIntent.getActivity(
                                context, 0,
                                IntentAnalyticsHelper.addMetricExtras(
                                        MapIntents.createMemberIntent(context, subjectId, circleId),
                                        "push-client-open",
                                        analyticsParam),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // The check-in PendingIntent is wrapped by NotificationBoosterActivity
                        // together with a random UUID, id 5002 and the "push-checkin-open" label.
                        pendingIntent = NotificationBoosterActivity
                                .buildBoosterPendingIntent(context, UUID.randomUUID().toString(), 5002,
                                        pi, "push-checkin-open");
                    } else if (secondaryType.equals(PushNotificationType.TYPE_PANIC)) {
                        pendingIntent = PendingIntent.getActivity(
                                context, 0,
                                IntentAnalyticsHelper.addMetricExtras(
                                        MapIntents.createMemberIntent(context, subjectId, circleId),
                                        "push-client-open",
                                        analyticsParam),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        flags = 1;
                    }
                    // The tag is the subject id with id 2020, the same identity used by
                    // TYPE_CHECKIN and crash-connection-failure pushes about the same member.
                    new NotificationBuilder(context).setTag(subjectId).setNotificationId(2020)
                            .setContentIntent(pendingIntent).setTitle(header).setMessage(message).setCircleAndMember(circleId, subjectId)
                            .setPriority(flags).show();
                }
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                break;
            }
            // Opens the map on the subject member. Tag and id match the alert-style TYPE_MESSAGE
            // branch for that member.
            case TYPE_CHECKIN: {
                Intent i = MapIntents.createMemberIntent(context, subjectId, circleId);
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                PendingIntent pi = PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context).setTag(subjectId).setNotificationId(2020).setContentIntent(pi).setTitle(header)
                        .setMessage(message).setCircleAndMember(circleId, subjectId).show();
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                break;
            }
            case TYPE_PANIC: {
                String title;
                // The header is read again from msg rather than the local copy. It falls back to
                // the app name when empty, as in the list branch.
                if (TextUtils.isEmpty(msg.getHeader())) {
                    title = context.getString(R.string.life360);
                } else {
                    title = msg.getHeader();
                }
                String body = msg.getMessage();
                // The PendingIntent comes ready-made from MapIntents, so no analytics extras are
                // attached to panic opens here.
                pendingIntent = MapIntents.createMemberPendingIntent(context, subjectId, circleId);
                new NotificationBuilder(context).setTag(msg.getSubjectId()).setNotificationId(3333)
                        .setContentIntent(pendingIntent).setTitle(title).setMessage(body).setPriority(1).show();
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                break;
            }
            // Asks the device to upload its location logs. Both paths send the current member's
            // identity when it is known and fall back to nothing or nulls when it is not.
            case TYPE_SEND_LOCATION_LOGS: {
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_PUSH_SEND_LOGS");
                wl.acquire(2500); // Only hold wakelock for 2.5 seconds
                FamilyMember fm = CircleManager.getInstance(context).getCurrentMember();
                // JobScheduler exists only from Lollipop on. Older devices start the upload
                // service directly instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Cancelling job 1 before scheduling leaves at most one pending log upload,
                    // even when several pushes arrive.
                    jobScheduler.cancel(1);
                    JobInfo.Builder builder = new JobInfo.Builder(1,
                            new ComponentName(context, ScheduledJobService.class));
                    // A required network type of 1 is JobInfo's constant for any network. The
                    // five-minute override deadline makes the job run within that time even if the
                    // constraint is never met.
                    builder.setRequiredNetworkType(1);
                    builder.setOverrideDeadline(TimeUnit.MINUTES.toMillis(5));
                    PersistableBundle persistableBundle = new PersistableBundle();
                    // With no current member the job still runs, but its extras lack the
                    // "familyMember" key.
                    if (fm != null) {
                        persistableBundle.putString("familyMember", fm.toJson());
                    }
                    builder.setExtras(persistableBundle);
                    jobScheduler.schedule(builder.build());
                } else {
                    FileLoggerService.startUploadLogs(context, fm != null ? fm.getEmail() : null, fm != null ? fm.getE164PhoneNumberString() : null);
                }
                break;
            }
            case TYPE_LOW_BATTERY_ALERT: {
                Intent i = MapIntents.createMemberIntent(context, subjectId, circleId);
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                PendingIntent pi = PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // The tag joins circle id and subject id directly. For example, "c1" and "u2" give
                // "c1u2", so each member-and-circle pair has its own low-battery notification
                // under id 1023.
                new NotificationBuilder(context).setTag(circleId + subjectId)
                        .setNotificationId(1023).setContentIntent(pi).setTitle(header).setMessage(message)
                        .setCircleAndMember(circleId, subjectId).show();
                break;
            }
            case TYPE_CRASH_RESPONSE_CONNECTION_FAILURE: {
                // Sends the package-prefixed close-crash-cancellation broadcast before posting the
                // member notification.
                context.sendBroadcast(new Intent(
                        context.getPackageName() + ".CustomIntent.ACTION_CLOSE_CRASH_CANCELLATION"));
                Intent i = MapIntents.createMemberIntent(context, subjectId, circleId);
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context).setTag(subjectId).setNotificationId(2020).setContentIntent(pi)
                        .setTitle(header).setMessage(message).setCircleAndMember(circleId, subjectId).show();
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                break;
            }
            // All five marketing types share one branch. Each opens the map with the circle id,
            // posts under tag "...MARKETING." and id 1009, and then starts a places sync for that
            // circle.
            case TYPE_MARKETING_MESSAGE:
            case TYPE_MARKETING_ADD_PLACE:
            case TYPE_MARKETING_NEW_INVITE:
            case TYPE_MARKETING_CREATE_CIRCLE:
            case TYPE_MARKETING_ADD_PICTURE: {
                Intent i = MapIntents.createMapIntent(context);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                IntentAnalyticsHelper.putCircleId(i, circleId);
                pendingIntent = PendingIntent
                        .getActivity(context, 0, IntentAnalyticsHelper
                                        .addMetricExtras(i, "push-client-open", analyticsParam),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.MARKETING.")
                        .setNotificationId(1009).setContentIntent(pendingIntent).setMessage(message).show();
                PlacesSyncService.startSync(context, circleId, true);
                break;
            }
            case TYPE_CRIME: {
                // Crime alerts ignore the push's subject and circle and open the map on the
                // signed-in user in the currently active circle.
                Intent i = MapIntents.createMemberIntent(context,
                        UserSession.getInstance(context).getUserId(),
                        CircleManager.getInstance(context).getActiveCircleId());
                PendingIntent pi = PendingIntent.getActivity(context, 0,
                        IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.CRIME.")
                        .setNotificationId(1004)
                        .setContentIntent(pi)
                        .setMessage(header + " " + message)
                        .show();
                break;
            }
            // This case has no braces, so pm, wl, i and pi are declared at switch-block scope.
            // Later cases reuse those names without declaring them, and each one assigns them
            // before using them.
            case TYPE_GEOFENCE_VIOLATION_IN:
            case TYPE_GEOFENCE_VIOLATION_OUT:
                AppLog.log(PushNotificationReceiver.class.getSimpleName(),
                        "PUSH: Geofence being violated. Arriving? "
                                + (messageType == PushNotificationType.TYPE_GEOFENCE_VIOLATION_IN)
                                + ". Member ID = " + subjectId);
                // The watch broadcast is sent before the wakelock is taken and before the place
                // alert is built.
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                // Acquire wakelock
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_USER_LOCATED");
                wl.acquire(2500); // Only hold wakelock for 2.5 seconds
                Intent i = MapIntents.createMemberIntent(context, subjectId, circleId);
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                Analytics.trackEvent("push-placealert");
                // The place alert is built by NotificationHelper rather than NotificationBuilder.
                // It receives the map PendingIntent along with the raw push fields and the
                // analytics JSON.
                NotificationHelper.showPlaceAlert(context, pi, message, header, subjectId, circleId,
                        pushExtra, analyticsParam);
                break;
            // Place alerts are refreshed first. The feature flag then chooses between place
            // details, which needs the place to exist locally, and the geofence alert screen.
            case TYPE_EDIT_PLACE_ALERTS: {
                UpdateService.updatePlaceAlerts(context, circleId);
                if (Features.isEnabled(context, "places-management", circleId)) {
                    PlaceInfo placeInfo = null;
                    Place place = null;
                    // The circle lookup is done twice. The place stays null when the circle is
                    // unknown or has no place with the subject id.
                    if (CircleManager.getInstance(context).getCircle(circleId) != null) {
                        place = CircleManager.getInstance(context).getCircle(circleId).getPlace(subjectId);
                    }
                    if (place == null) {
                        // A missing place ends handlePush here with no notification, although
                        // updatePlaceAlerts has already been called.
                        return;
                    } else {
                        // The address passed is an empty string when the place has none, never
                        // null.
                        String address = place.isAddressSpecified() ? place.getAddress() : "";
                        placeInfo = new PlaceInfo(place.getPid(), "l", place
                                .getPid(), place.getOwnerUserId(), place.getName(), address,
                                place.getLatitude(), place.getLongitude(), place
                                .getRadius(), "g", null, -1, null);
                    }
                    // This assigns the switch-scoped i declared in the geofence-violation case,
                    // not a new variable.
                    i = PlaceDetailsActivity.createIntent(context, placeInfo, circleId);
                } else {
                    i = MainFragmentActivity.createIntent(context, GeofenceAlertFragment.class,
                            GeofenceAlertFragment.createBundle(subjectId, circleId, false));
                }
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                pi = PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context)
                        .setTag("com.miritec.service.EDIT_ALERTS.")
                        .setNotificationId(1021)
                        .setContentIntent(pi)
                        .setTitle(header)
                        .setMessage(message)
                        .show();
                break;
            }
            // Brace-less case that reuses the switch-scoped pm and wl. The created-alert
            // notification is shown before the places sync is started.
            case TYPE_GEOFENCE_CREATED:
                AppLog.log(PushNotificationReceiver.class.getSimpleName(),
                        "PUSH: Geofence being created, notifying user");
                // Acquire wakelock
                pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_USER_LOCATED");
                wl.acquire(2500); // Only hold wakelock for 2.5 seconds
                GeofenceAlertsService.showGeofenceCreatedAlert(context, circleId, subjectId, message);
                PlacesSyncService.startSync(context, circleId, true);
                break;
            case TYPE_RESUBSCRIBE_DRIVER_PROTECT:
            case TYPE_RESUBSCRIBE_PLUS: {
                // A null promo type is passed for TYPE_RESUBSCRIBE_PLUS. Only driver protect sets
                // DRIVING_BEHAVIOR and uses id 3004, while plus uses id 3003.
                PremiumUpsellHookDialog.PremiumPromoType type = null;
                int notificationId = -1;
                if (messageType == PushNotificationType.TYPE_RESUBSCRIBE_DRIVER_PROTECT) {
                    type = PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR;
                    notificationId = 3004;
                } else {
                    notificationId = 3003;
                }
                Intent intent = MainFragmentActivity.createIntent(context,
                        PremiumUpsellFragment.class, PremiumUpsellFragment.createBundle(true, type));
                IntentAnalyticsHelper.putCircleId(intent, circleId);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent
                        .getActivity(context, 0, IntentAnalyticsHelper
                                        .addMetricExtras(intent, "push-client-open", analyticsParam),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                // Tagged by subject id. The title is set only for a non-empty header.
                NotificationBuilder builder = new NotificationBuilder(context).setTag(subjectId)
                        .setNotificationId(notificationId)
                        .setContentIntent(pendingIntent)
                        .setMessage(message);
                if (!TextUtils.isEmpty(header)) {
                    builder.setTitle(header);
                }
                builder.show();
                break;
            }
            case TYPE_WELCOME_TO_DRIVER_PROTECT:
            case TYPE_WELCOME_TO_PLUS: {
                // Nothing is shown if the circle is not known locally. The notification id (3005
                // or 3006) and the expected SKU id ("3" or "4") are chosen by type.
                final Circle circle = CircleManager.getInstance(context).getCircle(circleId);
                if (circle != null) {
                    int notificationId = 3005;
                    String tierSkuId = "3";
                    if (messageType == PushNotificationType.TYPE_WELCOME_TO_DRIVER_PROTECT) {
                        notificationId = 3006;
                        tierSkuId = "4";
                        // Driver behavior is switched on as soon as the driver protect welcome
                        // arrives, before the notification is shown.
                        DriverBehaviorService.setEnabled(context, true);
                    }
                    Intent intent = MainFragmentActivity.createIntent(context,
                            PremiumFragment.class, null);
                    IntentAnalyticsHelper.putCircleId(intent, circleId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    pendingIntent = PendingIntent
                            .getActivity(context, 0, IntentAnalyticsHelper
                                            .addMetricExtras(intent, "push-client-open", analyticsParam),
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                    final NotificationBuilder builder = new NotificationBuilder(context).setTag(subjectId)
                            .setNotificationId(notificationId)
                            .setContentIntent(pendingIntent)
                            .setMessage(message);
                    if (!TextUtils.isEmpty(header)) {
                        builder.setTitle(header);
                    }
                    // If the circle already reports the expected SKU id the notification is shown
                    // at once. Otherwise features are refreshed and the same builder is shown ten
                    // seconds later.
                    if (TextUtils.equals(tierSkuId, circle.getSkuId())) {
                        builder.show();

                    } else {
                        // new Handler() binds to the calling thread's looper, which is the main
                        // thread when called from onReceive. The delayed show runs on that thread
                        // after the receiver has returned.
                        Features.update(context, true);
                        // Wait 10 seconds before showing notification
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                builder.show();
                            }
                        }, TimeUnit.SECONDS.toMillis(10));
                    }
                }
                break;
            }
            case TYPE_DRIVER_PROTECT_FUE: {
                // The fixed id 3008 combined with the subject-id tag identifies the post-purchase
                // notification.
                final int notificationId = 3008;
                final Intent intent = PremiumPostPurchaseActivity.getIntent(context);
                pendingIntent = PendingIntent.getActivity(
                        context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context).setTag(subjectId)
                        .setNotificationId(notificationId)
                        .setContentIntent(pendingIntent).setTitle(header).setMessage(message).show();
                break;
            }
            case TYPE_DRIVER_ONE_TIME_PUSH: {
                // Reuses the switch-scoped i to open the driver behavior fragment with no
                // arguments.
                i = MainFragmentActivity.createIntent(context, DriverBehaviorFragment.class, null);
                pendingIntent = PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationBuilder(context).setTag(subjectId)
                        .setNotificationId(3009).setContentIntent(pendingIntent).setTitle(header)
                        .setMessage(message).show();
                break;
            }
            // Stale-location pushes take the short wakelock and then open the help screen for the
            // circle and member. They post under the fixed tag "...STALE_LOCATION." with id 1005.
            case TYPE_STALE_LOCATION: {
                // Acquire wakelock
                pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_USER_LOCATED");
                wl.acquire(2500); // Only hold wakelock for 2.5 seconds
                i = com.miritec.android.help.HelpIntents.createIntent(context, circleId, subjectId);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pi = PendingIntent.getActivity(context, 0,
                        IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.STALE_LOCATION.")
                        .setNotificationId(1005).setContentIntent(pi).setMessage(message).show();
                break;
            }
            case TYPE_PLACE_ACKNOWLEDGEMENT: {
                i = MapIntents.createMemberIntent(context, subjectId, circleId);
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                pi = PendingIntent
                        .getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                // The acknowledgement tag ends in the subject id, so each member keeps its own
                // notification under id 1026.
                new NotificationBuilder(context)
                        .setTag("com.miritec.android.PLACE_ACKNOWLEDGEMENT" + subjectId)
                        .setNotificationId(1026)
                        .setContentIntent(pi)
                        .setTitle(header)
                        .setMessage(message)
                        .setCircleAndMember(circleId, subjectId)
                        .show();
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                break;
            }
            case TYPE_SMART_REALTIME: {
                // Acquire wakelock
                pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_Smart_Real_Time");
                wl.acquire(2500); // Only hold wakelock for 2.5 seconds

                // The raw push extra goes unparsed to LocationTracking, which handles it while the
                // short wakelock is held.
                LocationTracking.handleSmartRealtime(context, pushExtra);
                break;
            }
            // Location-services-off pushes open the system location settings screen. Each member
            // gets its own tag built from the subject id.
            case TYPE_LOCATION_SERVICES_OFF: {
                broadcastWatchNotification(context, header, message, typeString, subjectId, circleId, pushExtra);
                i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                i = IntentAnalyticsHelper.addMetricExtras(i, "push-client-open", analyticsParam);
                pendingIntent = PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                new NotificationBuilder(context).setTag("com.miritec.service.OPEN_SETTINGS." + subjectId)
                        .setNotificationId(1017).setContentIntent(pendingIntent).setMessage(message).show();
                break;
            }
            // Types that are not listed in any case, such as newer server types, end here and are
            // only logged.
            default:
                Logger.error(PushNotificationReceiver.class.getSimpleName(), "Malformed push message");
                break;
        }
    }

    /**
     * Copies a push's fields into an app broadcast whose action is the package name plus
     * ".sap.WATCH_NOTIFICATION".
     */
    private static void broadcastWatchNotification(Context context, String header, String message, String typeString, String subjectId, String circleId, String pushExtra) {
        Intent i = new Intent(context.getPackageName() + ".sap.WATCH_NOTIFICATION");
        // setPackage limits delivery to receivers in this app's own package.
        i.setPackage(context.getPackageName());
        // Null fields are put as null extras. The keys match those used by showNotification and
        // the list-sync bundle.
        i.putExtra("com.miritec.push.HEADER", header);
        i.putExtra("com.miritec.push.MESSAGE", message);
        i.putExtra("com.miritec.push.TYPE", typeString);
        i.putExtra("com.miritec.push.CIRCLE_ID", circleId);
        i.putExtra("com.miritec.push.USER_ID", subjectId);
        i.putExtra("com.miritec.push.PUSH_EXTRA", pushExtra);
        context.sendBroadcast(i);
    }
}
