/*
 * Builds fake crash events and shows crash alerts and follow-up questions as notifications.
 * sendTestCrash serializes a test event, logs a metric, broadcasts the event and then shows the
 * alert; sendMockCrash skips the broadcast and goes straight to the alert; sendCrashQuestion
 * builds the same test event as sendTestCrash and shows the question instead.
 * showCrashNotification picks an offline or online variant depending on network state, and only
 * the online one opens the cancellation screen directly. Both crash builders substitute a fixed
 * fallback location when no usable last-known location exists.
 */
package com.miritec.android.driver_behavior;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.driver_behavior.ui.CrashCancellationFragment;
import com.miritec.android.driver_behavior.ui.CrashQuestionFragment;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Life360SilentException;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashNotifications {

    /**
     * The broadcast and notification only happen when serialization succeeds; a JSONException is
     * reported and the method ends silently.
     */
    public static void sendTestCrash(Context context)
    {
        DriverBehavior.CrashEvent crash = buildTestCrashEvent(context);

        String eventJson = null;
        try {
            eventJson = crash.toJson().toString();
        }
        catch (JSONException e) {
            Life360SilentException.report(e);
        }

        if(eventJson != null)
        {
            Metrics.logEvent("crash-detected", new Object[]{"type", "test"});

            // The broadcast carries the whole event as its JSON string under the EVENT_JSON extra.
            Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.CRASH_DETECTED");
            intent.putExtra(".DriverBehavior.EVENT_JSON", eventJson);
            context.sendBroadcast(intent);

            // Passes true as the test flag, which showCrashNotification forwards to
            // CrashCancellationFragment.start on the online path.
            showCrashNotification(context, crash, true);
        }
    }

    /**
     * Creates a variant-1 crash event flagged as mock, with speed 1 and confidence -1.
     */
    private static DriverBehavior.CrashEvent buildTestCrashEvent(Context context) {
        DriverBehavior.CrashEvent crash = new DriverBehavior.CrashEvent(1);

        // Pre-incrementing now gives each field a distinct value: with now = 1000 the trip id is
        // "1001", the id "1002" and the timestamp 1003.
        long now = System.currentTimeMillis();
        crash.setTripId("" + ++now);
        crash.setId("" + ++now);
        crash.setTimestamp(++now);
        crash.setSpeed(1);
        crash.setMock(true);
        crash.setConfidence(-1.0f);

        Location location = LocationInfoCollector.getLastKnownLocation(context);
        // A zero latitude or longitude is treated like a missing fix, and the fallback is a fixed
        // coordinate with 50 m accuracy, so the event always has a location for the notification
        // code, which dereferences it.
        if(location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0)
        {
            location = new Location("");
            location.setLatitude(37.7801462);
            location.setLongitude(-122.3989452);
            location.setAccuracy(50f);
        }

        crash.setLocation(new DriverBehavior.Location(location.getLatitude(), location.getLongitude(), location.getAccuracy()));
        return crash;
    }

    /**
     * Unlike sendTestCrash, this uses fixed ids, leaves speed, confidence and the mock flag at
     * their defaults, logs no metric and sends no broadcast before showing the notification.
     */
    public static void sendMockCrash(Context context)
    {
        DriverBehavior.CrashEvent crash = new DriverBehavior.CrashEvent(1);
        crash.setTripId("MOCK_TRIP_ID");
        crash.setId("MOCK_CRASH_EVENT_ID");
        crash.setTimestamp(System.currentTimeMillis());

        Location location = LocationInfoCollector.getLastKnownLocation(context);
        if(location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0)
        {
            location = new Location("");
            location.setLatitude(37.7801462);
            location.setLongitude(-122.3989452);
            location.setAccuracy(50f);
        }

        crash.setLocation(new DriverBehavior.Location(location.getLatitude(), location.getLongitude(), location.getAccuracy()));

        showCrashNotification(context, crash, true);
    }

    /**
     * Without a network connection the alert opens the main map and starts nothing else; with one
     * it opens the crash-cancellation screen and also starts that screen immediately. Both log a
     * push-client-receive metric whose type differs (lcrf offline, crash online) and attach a
     * push-client-open metric to the tap intent.
     */
    public static void showCrashNotification(Context context, DriverBehavior.CrashEvent event, boolean test) {
        if(!AndroidUtils.isNetworkConnected(context))
        {
            JSONObject data = new JSONObject();
            try { data.put("type", "lcrf"); }
            catch (JSONException ignored) { }
            Metrics.logEvent("push-client-receive", data);
            // The notification text is "tripId:id", e.g. "MOCK_TRIP_ID:MOCK_CRASH_EVENT_ID" for a
            // mock crash.
            String title = event.getTripId() + ":" + event.getId();
            String text = context.getResources().getString(R.string.crash_detected_not_connected_message);
            Intent intent = MainMapActivity.createIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_CANCEL_CURRENT replaces any earlier matching pending intent so the newly
            // attached metric extra is the one delivered.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    ActivityUtils.putMetricEventExtra(intent, "push-client-open", data.toString()),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            new FamilyAvatarNotification(context, "Alerts ")
                    .withText(title)
                    .withSmallIcon(3002)
                    .withContentIntent(pendingIntent)
                    .withContentText(text)
                    .show();
        }
        else
        {
            JSONObject data = new JSONObject();
            try { data.put("type", "crash"); }
            catch (JSONException ignored) { }
            Metrics.logEvent("push-client-receive", data);
            String title = event.getTripId() + ":" + event.getId();
            String text = context.getResources().getString(R.string.crash_detected_message);
            Intent intent = MainFragmentActivity.createIntent(context, CrashCancellationFragment.class, new Bundle(), true);
            // SINGLE_TOP reuses an existing instance at the top of the task instead of stacking
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    ActivityUtils.putMetricEventExtra(intent, "push-client-open", data.toString()),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            new FamilyAvatarNotification(context, "Alerts ")
                    .withText(title)
                    .withSmallIcon(3001)
                    .withContentIntent(pendingIntent)
                    .withContentText(text)
                    .show();

            // The event must have a location, since its latitude and longitude are read here
            // without a null check.
            CrashCancellationFragment.start(context, event.getId(), event.getTripId(), event.getLocation().latitude, event.getLocation().longitude, event.getTimestamp(), event.getVariant(), test, event.getConfidence());
        }
    }

    /**
     * Shows a notification asking about the crash with body, no and yes actions, then starts the
     * question screen directly. All three pending intents come from
     * CrashQuestionFragment.createIntent and differ in the fourth argument: null for the body tap,
     * false for the no action, true for the yes action.
     */
    public static void showCrashQuestion(Context context, DriverBehavior.CrashEvent crash, boolean isTest)
    {
        JSONObject data = new JSONObject();
        try { data.put("type", "fcrash"); }
        catch (JSONException ignored) { }
        Metrics.logEvent("push-client-receive", data);

        // Only the body-tap intent carries the push-client-open metric extra.
        PendingIntent questionIntent = PendingIntent.getActivity(
                context,
                0,
                ActivityUtils.putMetricEventExtra(
                        CrashQuestionFragment.createIntent(
                                context,
                                crash.getId(),
                                crash.getTripId(),
                                null,
                                crash.getLocation().latitude,
                                crash.getLocation().longitude,
                                crash.getTimestamp(),
                                crash.getVariant(),
                                isTest,
                                crash.getConfidence()),
                        "push-client-open",
                        data.toString()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Request codes 0, 1 and 2 keep the three pending intents distinct even if their intents
        // differ only in extras, which Android ignores when matching pending intents; otherwise
        // FLAG_CANCEL_CURRENT would cancel one with the next.
        PendingIntent cancelIntent = PendingIntent.getActivity(
                context,
                1,
                CrashQuestionFragment.createIntent(
                        context,
                        crash.getId(),
                        crash.getTripId(),
                        false,
                        crash.getLocation().latitude,
                        crash.getLocation().longitude,
                        crash.getTimestamp(),
                        crash.getVariant(),
                        isTest,
                        crash.getConfidence()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent completeIntent = PendingIntent.getActivity(
                context,
                2,
                CrashQuestionFragment.createIntent(
                        context,
                        crash.getId(),
                        crash.getTripId(),
                        true,
                        crash.getLocation().latitude,
                        crash.getLocation().longitude,
                        crash.getTimestamp(),
                        crash.getVariant(),
                        isTest,
                        crash.getConfidence()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        String text = context.getResources().getString(R.string.crash_question_message);

        new FamilyAvatarNotification(context, "Alerts ")
                .withSmallIcon(3007)
                .withContentIntent(questionIntent)
                .withContentText(text)
                .addAction(0, context.getString(R.string.crash_question_no), cancelIntent)
                .addAction(0, context.getString(R.string.crash_question_yes), completeIntent)
                .show();

        CrashQuestionFragment.start(context, crash.getId(), crash.getTripId(), crash.getLocation().latitude, crash.getLocation().longitude, crash.getTimestamp(), crash.getVariant(), isTest, crash.getConfidence());
    }

    /**
     * Shows the question flow for a test crash built by buildTestCrashEvent, flagged as a test.
     */
    public static void sendCrashQuestion(Context context) {
        DriverBehavior.CrashEvent crash = buildTestCrashEvent(context);
        showCrashQuestion(context, crash, true);
    }
}
