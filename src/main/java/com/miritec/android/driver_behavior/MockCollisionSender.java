/*
 * Simulates a collision for testing. It shows a toast and builds a crash event flagged with
 * setMock. It then broadcasts the event's JSON on the collision-detected action, posts an alert
 * notification and opens the crash cancellation screen with the event's details. The broadcast,
 * notification and screen all depend on the event serializing successfully.
 */
package com.miritec.android.driver_behavior;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.driver_behavior.ui.CrashCancellationFragment;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Life360SilentException;

import org.json.JSONException;
import org.json.JSONObject;

public class MockCollisionSender {
	public static void sendMockCollision(Context context){
		//NOTIFY USER
		String message = "Sent mock collision";

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

		//Send mock collision event to driver behavior diagnostics
		DriverBehavior.CrashEvent crashEvent = createMockCollisionEvent(context);
		String json = null;
		try {
			json = crashEvent.toJson().toString();
		} catch (JSONException e) {
			Life360SilentException.report(e);
		}
		// If serialization failed, only the toast has appeared; nothing is broadcast or shown.
		if(json != null){
			Intent diagnosticsIntent = ActionIntentFactory.createIntent(context, ".DriverBehavior.FREE_COLLISION_DETECTED");
			diagnosticsIntent.putExtra(".DriverBehavior.EVENT_JSON", json);
			context.sendBroadcast(diagnosticsIntent);

			showCollisionNotification(context, crashEvent);
			// The location read here is never null, because createMockCollisionEvent always sets
			// one.
			CrashCancellationFragment.start(context,
					crashEvent.getId(),
					crashEvent.getTripId(),
					crashEvent.getLocation().latitude,
					crashEvent.getLocation().longitude,
					crashEvent.getTimestamp(),
					crashEvent.getVariant(),
					true,
					crashEvent.getConfidence());
		}
	}

	/**
	 * Ids come from one clock reading, incremented each time: with a clock of 1000, now is 1001,
	 * the trip id is "1001", the event id "1002" and the timestamp 1003. Speed is 1 and confidence
	 * is -1.
	 */
	private static DriverBehavior.CrashEvent createMockCollisionEvent(Context context){
		DriverBehavior.CrashEvent crashEvent = new DriverBehavior.CrashEvent(-1);
		long now = System.currentTimeMillis()+1;
		crashEvent.setTripId(now+ "");
		crashEvent.setId(++now + "");
		crashEvent.setTimestamp(++now);
		crashEvent.setSpeed(1);
		crashEvent.setMock(true);
		crashEvent.setEventType(DriverBehavior.EventType.MOCK_COLLISION);
		crashEvent.setConfidence(-1F);

		Location currentLocation = LocationInfoCollector.getLastKnownLocation(context);
		// Falls back to fixed coordinates with accuracy 50 when there is no last location or
		// either coordinate is exactly zero.
		if(currentLocation == null || currentLocation.getLatitude() == 0 || currentLocation.getLongitude() == 0){
			//Default location
			crashEvent.setLocation(new DriverBehavior.Location(37.7801462, -122.3989452, 50));

		}else{
			crashEvent.setLocation(new DriverBehavior.Location(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAccuracy()));
		}
		return crashEvent;
	}

	/**
	 * The notification text is "tripId:eventId". The same metric JSON is logged as
	 * "push-client-receive" and attached to the tap intent as "push-client-open". The three
	 * actions carry null intents.
	 */
	private static void showCollisionNotification(Context context, DriverBehavior.CrashEvent crashEvent){
		String msg = crashEvent.getTripId()+":"+crashEvent.getId();

		JSONObject metricEventJson = new JSONObject();
		try {
			metricEventJson.put("type", "crash");
		} catch (JSONException e) {
			// ignore exception
		}

		Metrics.logEvent("push-client-receive", metricEventJson);

		Bundle argsBundle = new Bundle();
		Intent appIntent = MainFragmentActivity.createIntent(context, CrashCancellationFragment.class, argsBundle, true);

		// With SINGLE_TOP, an instance already on top receives the intent instead of a new one
		// being created; FLAG_CANCEL_CURRENT on the request code 0 below replaces any earlier
		// pending intent.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// grab right contentIntent
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				ActivityUtils.putMetricEventExtra(appIntent, "push-client-open", metricEventJson.toString()), PendingIntent.FLAG_CANCEL_CURRENT);

		FamilyAvatarNotification notif = new FamilyAvatarNotification(context, "Alerts ")
				.withText(msg)
				.withSmallIcon(3010)
				.withContentIntent(contentIntent)
				.withContentText(context.getResources()
								.getString(R.string.free_collision_detected_message))
				.addAction(R.drawable.check_green_round, context.getResources()
								.getString(R.string
										.free_collision_detected_response_false_positive),
						null)
				.addAction(R.drawable.checkin_danger, context.getResources()
								.getString(R.string
										.free_collision_detected_response_crash_but_ok),
						null)
				.addAction(R.drawable.car_icon,
						context.getResources().getString(R.string
								.free_collision_detected_response_call_emergency) + context
								.getResources().getString(R.string.free_crash_detected_response_emergency_number),
						null);

		notif.show();
	}
}
