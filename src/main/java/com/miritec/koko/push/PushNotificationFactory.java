/*
 * Turns an incoming push message into one or more notification builders, each wrapped in an
 * Observable, choosing the builder by message type. Most builders are emitted at once; location
 * updates that carry ids and geofence alerts first wait for the member's first record from a
 * Realm-backed store and attach it to the avatar builder. Tapping a notification opens the root
 * activity or the system location settings through a PendingIntent that carries metric extras,
 * which trackPushOpen later reads back to log a push-open event. Random request codes and
 * notification ids come from one shared static IdSource.
 */
package com.miritec.koko.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.miritec.android.core.models.PushNotificationType;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.push.PushNotificationMessage;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MemberStoreProvider;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.utils360.L360Notification;
import com.miritec.utils360.ResourceIds;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds push notifications and status bar notifications
 */
public class PushNotificationFactory {
    /**
     * Static, and replaced by every setUp call, so all instances share one source; the constructor
     * passes the current one back in, so it stays a RandomIdSource unless setUp is given another.
     */
    private static IdSource idSource = new RandomIdSource();

    private static int nextRandomId() {
        // nextInt(2147392742) gives 0 to 2147392741; adding 90905 gives 90905 to 2147483646, one
        // below Integer.MAX_VALUE, so there is no overflow and the result is always above the
        // fixed ids 1009, 1017, 1025, 1060 and the summary id 90904.
        return idSource.nextId() + 90905;
    }

    private static class RandomIdSource implements IdSource {
        /**
         * A single Random shared by every instance; java.util.Random is safe to call from several
         * threads.
         */
        private static Random random = new Random();

        @Override
        public int nextId() {
            return random.nextInt(2147392742);
        }
    }

    private Context context;
    private MemberRealmStore memberStore;

    public PushNotificationFactory(Context context) {
        // Each factory creates its own member store.
        MemberStoreProvider memberStoreProvider = new MemberStoreProvider();
        setUp(context, memberStoreProvider.createStore(), idSource);
    }

    private void setUp(Context context, MemberRealmStore memberStore, IdSource idSource) {
        this.context = context;
        this.memberStore = memberStore;
        // The store is activated before any builder queries it.
        this.memberStore.activate(context);

        PushNotificationFactory.idSource = idSource;
    }

    List<Observable<L360Notification>> buildNotifications(@NonNull PushNotificationMessage msg) {
        List<Observable<L360Notification>> result;
        // Geofence in and out share one path; any type not listed here, unknown ones included,
        // gets the location-update notification. The result is a list because geofence types add a
        // group summary on newer Android versions.
        switch (msg.getType()) {

            case TYPE_MARKETING_MESSAGE:
                result = Collections.singletonList(buildMarketingNotification(msg));
                break;
            case TYPE_GEOFENCE_VIOLATION_IN:
            case TYPE_GEOFENCE_VIOLATION_OUT:
                result = buildGeofenceViolationNotifications(msg);
                break;
            case TYPE_GEOFENCE_CREATED:
                result = buildGeofenceCreatedNotifications(msg);
                break;
            case TYPE_DRIVER_BEHAVIOR_TRIP_SUMMARY:
                result = Collections.singletonList(buildDriverTripSummaryNotification(msg));
                break;
            case TYPE_LOCATION_SERVICES_OFF:
                result = Collections.singletonList(buildLocationSettingsNotification(msg));
                break;
            case TYPE_EMERGENCY_CONTACT_ACCEPTED:
                result = Collections.singletonList(buildEmergencyContactAcceptedNotification(msg));
                break;
            default:
                result = Collections.singletonList(buildLocationUpdateNotification(msg));
        }

        return result;
    }

    private Observable<L360Notification> buildLocationSettingsNotification(PushNotificationMessage message) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AvatarNotificationBuilder builder = new AvatarNotificationBuilder(context, "Alerts ")
                .setContentIntent(pendingIntent)
                .setTitle(message.getMessage())
                .setGroup("com.miritec.service.OPEN_SETTINGS.")
                .setNotificationId(1017)
                .setMode(NotificationCompat.GROUP_ALERT_SUMMARY);

        // The header becomes body text only when it is non-empty.
        if (!TextUtils.isEmpty(message.getHeader())) {
            builder.setContentText(message.getHeader());
        }
        return Observable.just(builder);
    }

    private Observable<L360Notification> buildLocationUpdateNotification(PushNotificationMessage message) {
        AvatarNotificationBuilder builder = new AvatarNotificationBuilder(context, "Location updates")
                .setContentIntent(createContentIntent(message, 0))
                .setTitle(message.getMessage())
                .setMode(NotificationCompat.GROUP_ALERT_SUMMARY);

        if (!TextUtils.isEmpty(message.getHeader())) {
            builder.setContentText(message.getHeader());
        }

        // The member is looked up only when both uid and circle id are present; otherwise the
        // builder is emitted without a member.
        if (!TextUtils.isEmpty(message.getUid()) &&
                !TextUtils.isEmpty(message.getCircleId())) {
            CompoundCircleId id = new CompoundCircleId(message.getUid(), message.getCircleId());
            // firstElement keeps only the first store emission, so at most one notification comes
            // out; if the store completes without a record, nothing is emitted.
            return memberStore.getObservable(id)
                    .firstElement()
                    .toObservable()
                    .flatMap(memberEntity -> toSingle(builder, memberEntity));
        } else {
            return Observable.just(builder);
        }
    }

    /**
     * Attaches the member to the builder and emits it once; used from flatMap.
     */
    private static ObservableSource toSingle(AvatarNotificationBuilder builder , MemberEntity memberEntity) throws Exception {
        return Observable.just(builder.setMember(memberEntity));
    }

    private Observable<L360Notification> buildMarketingNotification(PushNotificationMessage message) {
        return Observable.just(new AvatarNotificationBuilder(context, "Marketing ")
                .setGroup("com.miritec.service.MARKETING")
                .setNotificationId(1009)
                .setContentIntent(createContentIntent(message, 0))
                .setTitle(message.getMessage())
                .setMode(NotificationCompat.GROUP_ALERT_SUMMARY));
    }

    private List<Observable<L360Notification>> buildGeofenceViolationNotifications(PushNotificationMessage message) {
        List<Observable<L360Notification>> notifications = new ArrayList<>();

        // Drawn once, before subscription, so the child notification and its content intent's
        // request code share this value. Unlike the location-update path, uid and circle id are
        // not checked for emptiness here.
        int notificationId = nextRandomId();
        CompoundCircleId id = new CompoundCircleId(message.getUid(), message.getCircleId());
        notifications.add(memberStore.getObservable(id)
                .firstElement()
                .toObservable()
                .share()
                .flatMap(memberEntity -> buildPlaceAlert(notificationId, message, memberEntity)));

        // Create and show the summary for the place alerts groups
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 (API 24) and newer a summary with fixed id 90904 is added under the
            // same subtext key as the children; nextRandomId can never return 90904.
            notifications.add(buildGroupedAlert(message, "Place Alerts ", 90904, L360Notification.Type.ALERT,
                    NotificationCompat.GROUP_ALERT_SUMMARY, "notification_group_key_place_alert"));
        }

        return notifications;
    }

    /**
     * Posted under its own random id with the same subtext key as the summary, at high priority.
     */
    private ObservableSource buildPlaceAlert(int notificationId, PushNotificationMessage message, MemberEntity memberEntity) throws Exception {
        return Observable.just(new AvatarNotificationBuilder(context, "Place Alerts ")
                .setNotificationId(notificationId)
                .setType(L360Notification.Type.ALERT)
                .setContentText(message.getHeader())
                .setMember(memberEntity)
                .setContentIntent(createContentIntent(message, notificationId))
                .setTitle(message.getMessage())
                .setMode(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSubText("notification_group_key_place_alert"));
    }

    /**
     * Built at once without a member lookup; the child uses a general alert icon, and the same
     * group name and subtext key as the summary.
     */
    List<Observable<L360Notification>> buildGeofenceCreatedNotifications(PushNotificationMessage message) {
        List<Observable<L360Notification>> notifications = new ArrayList<>();

        // Create and display the place alerts child notification
        int alertId = nextRandomId();
        String groupKey = "Place Alerts ";
        L360Notification geofenceNotification = new L360Notification(context, groupKey)
                .setNotificationId(alertId)
                .setType(L360Notification.Type.ALERT)
                .setTitle(message.getHeader())
                .setBigText(message.getMessage())
                .setContentIntent(createContentIntent(message, alertId))
                .setSmallIcon(ResourceIds.IdResources.general_alert)
                .setSoundEnabled(SettingsProvider.getBoolean(context, "pref_alert_sound", true))
                .setColor(1)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSubText("notification_group_key_place_alert");
        notifications.add(Observable.just(geofenceNotification));

        // Create and show the summary for the place alerts groups
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notifications.add(buildGroupedAlert(message, "Place Alerts ", 90904, L360Notification.Type.ALERT,
                    NotificationCompat.GROUP_ALERT_SUMMARY, "notification_group_key_place_alert"));
        }

        return notifications;
    }

    /**
     * Builds a group summary with the id the caller gives; a tap opens the plain root activity
     * instead of a message-specific intent.
     */
    private Observable<L360Notification> buildGroupedAlert(PushNotificationMessage message,
                                                   String groupName,
                                                   int notificationId,
                                                   L360Notification.Type type,
                                                   int mode,
                                                   String subTextKey) {
        return Observable.just(new AvatarNotificationBuilder(context, groupName)
                .setNotificationId(notificationId)
                .setType(type)
                .setMode(mode)
                .setSubText(subTextKey)
                .setTitle(message.getHeader())
                .setBigText(message.getMessage())
                .setContentIntent(createDefaultIntent())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroupSummary(true));
    }

    Observable<L360Notification> buildDriverTripSummaryNotification(@NonNull PushNotificationMessage message) {
        // A random request code keeps each trip notification's PendingIntent distinct, so
        // FLAG_CANCEL_CURRENT does not cancel an earlier one whose extras differ.
        int requestCode = nextRandomId();
        String uid = message.getUid();
        String circleId = message.getCircleId();
        // The trip id travels in the message's extra field.
        String tripId = message.getExtra();

        Intent historyIntent = RootActivity.createIntent(context)
                .putExtra("KEY_IS_VIEW_TRIP_DETAILS", true)
                .putExtra("KEY_CIRCLE_ID", circleId)
                .putExtra("KEY_MEMBER_ID", uid)
                .putExtra("KEY_TRIP_ID", tripId)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With null event args the metric args hold only circle id, type and secondary type.
        historyIntent = attachMetricArgs(message, historyIntent, null);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, historyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return Observable.just(new AvatarNotificationBuilder(context, "Driving ")
                .setGroup("com.miritec.service.OPEN_HISTORY." + uid)
                .setNotificationId(1025)
                .setContentIntent(pendingIntent)
                .setContentText(message.getHeader())
                .setTitle(message.getMessage())
                .setMode(NotificationCompat.GROUP_ALERT_SUMMARY));
    }

    Observable<L360Notification> buildEmergencyContactAcceptedNotification(PushNotificationMessage message) {
        int requestCode = nextRandomId();
        String circleId = message.getCircleId();

        Intent emergencyContactsIntent = RootActivity.createIntent(context)
                .putExtra("KEY_IS_VIEW_EMERGENCY_CONTACTS", true)
                .putExtra("KEY_CIRCLE_ID", circleId)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        emergencyContactsIntent = attachMetricArgs(message, emergencyContactsIntent, null);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, emergencyContactsIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AvatarNotificationBuilder builder = new AvatarNotificationBuilder(context, "Actions ")
                .setNotificationId(1060)
                .setGroup("com.miritec.android.emergencycontacts.accepted" + circleId)
                .setType(L360Notification.Type.ACTION)
                .setTitle(message.getMessage())
                .setContentIntent(pendingIntent);

        if (!TextUtils.isEmpty(message.getHeader())) {
            builder.setContentText(message.getHeader());
        }
        return Observable.just(builder);
    }

    /**
     * Creates and returns a {@link PendingIntent} for opening the app
     *
     * @param message     the {@link PushNotificationMessage} that the intent should be attached to
     * @param requestCode the request code for the intent
     */
    private PendingIntent createContentIntent(PushNotificationMessage message, int requestCode) {
        Intent contentIntent = RootActivity.createIntent(context);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Carries the whole message so the root activity can read it back when it is opened.
        contentIntent.putExtra("EXTRA_PUSH_NOTIFICATION", message);

        contentIntent = attachMetricArgs(message, contentIntent, null);

        return PendingIntent.getActivity(
                context,
                requestCode,
                contentIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Creates and returns a {@link PendingIntent} for opening the app to the default root activity
     */
    private PendingIntent createDefaultIntent() {
        Intent intent = RootActivity.createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 and the same intent on every call, so each call cancels the previous
        // PendingIntent and returns a fresh one with the same target.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Attaches metric args to an {@link Intent}. The resulting Intent may be used to start an
     * activity.
     *
     * @param message   the push notification to attach metrics from
     * @param intent    the {@link Intent} the args should be attached to
     * @param eventArgs an optional JSON string to add additional data to the args
     * @return the {@link Intent} with the args attached
     */
    Intent attachMetricArgs(PushNotificationMessage message, Intent intent, @Nullable String eventArgs) {
        JSONObject args;
        // Null or empty eventArgs start from an empty object; unparsable ones trigger
        // failAssertion and then fall back to an empty object.
        if (TextUtils.isEmpty(eventArgs)) {
            args = new JSONObject();
        } else {
            try {
                args = new JSONObject(eventArgs);
            } catch (JSONException e) {
                Preconditions.failAssertion("Failed to parse push metric open extra args");
                args = new JSONObject();
            }
        }

        String eventArgsJson = null;
        try {
            // For circle "c1" the result is {"circle_id":"c1","type":...,"secondary_type":...};
            // JSONObject.put with a null value removes the key, so a missing circle id leaves it
            // out.
            args.put("circle_id", message.getCircleId());
            args.put("type", message.getTypeString());
            args.put("secondary_type", message.getSecondaryTypeString());
            eventArgsJson = args.toString();
        } catch (JSONException e) {
            // On failure eventArgsJson stays null, but the metric event name is still attached
            // below.
            L360Log.logError("PushNotificationFactory", "Failed to create args for push open metric");
        }

        intent.putExtra(".CustomIntent.EXTRA_METRIC_EVENT", "push-client-open");
        intent.putExtra(".CustomIntent.EXTRA_METRIC_EVENT_ARGS", eventArgsJson);
        return intent;
    }

    /**
     * Tracks a push notification open metric
     *
     * @param metricIntent the {@link Intent} that was used to start an activity
     * @param tracker      the {@link AnalyticsTracker} to track the event with
     * @param messenger    the {@link InAppMessenger} to trigger the event with
     */
    public static void trackPushOpen(Intent metricIntent, AnalyticsTracker tracker, InAppMessenger messenger) {
        // Nothing is logged when the intent is null or the event extra is missing or empty.
        if (metricIntent == null) return;

        if (!metricIntent.hasExtra(".CustomIntent.EXTRA_METRIC_EVENT")) return;
        String metric = metricIntent.getStringExtra(".CustomIntent.EXTRA_METRIC_EVENT");
        if (TextUtils.isEmpty(metric)) return;

        String args = metricIntent.getStringExtra(".CustomIntent.EXTRA_METRIC_EVENT_ARGS");
        JSONObject jsonArgs = null;
        try {
            jsonArgs = new JSONObject(args);

            // getString throws JSONException when secondary_type is absent, for example when it
            // was null when the intent was built; that is caught, and jsonArgs already holds the
            // parsed object.
            if (PushNotificationType.fromString(jsonArgs.getString("secondary_type")) == PushNotificationType.TYPE_PANIC) {
                messenger.triggerEvent("opened-help-alert-push-notification");
            }
        } catch (JSONException e) {
            L360Log.logError("PushNotificationFactory", "Failed to parse args for push open metric");
        }

        // Runs even after a parse failure, with null args if the JSON could not be parsed at all.
        tracker.logEvent(metric, jsonArgs);
    }

    /**
     * Source of raw ids; nextRandomId adds its offset to whatever this returns.
     */
    interface IdSource {
        int nextId();
    }
}
