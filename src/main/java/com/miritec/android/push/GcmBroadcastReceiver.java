/*
 * Obtains a Google Cloud Messaging registration id in the background and passes it to UserService,
 * or passes null when Play Services is unavailable, registration fails or a reset is requested.
 * registerDevice starts a GcmRegisterTask and arms a repeating wakeup alarm whose broadcast
 * returns to onReceive, which calls registerDevice again without reset. Both scheduling calls use
 * request code 0 with FLAG_UPDATE_CURRENT, so they target one PendingIntent and the later call
 * replaces the earlier alarm.
 */
package com.miritec.android.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miritec.android.services.UserService;
import com.miritec.android.utils.Life360SilentException;
import com.miritec.android.utils.Logger;

import java.io.IOException;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Runs registration off the main thread; the result reaches handleRegistrationId on the main
	 * thread after registerDevice has already armed its 15-minute alarm.
	 */
	private static class GcmRegisterTask extends AsyncTask<Void, Void, String> {
		private final Context appContext;
		private final PowerManager.WakeLock wakeLock;

		public GcmRegisterTask(Context context) {
			this.appContext = context.getApplicationContext();
			// Held from creation until onPostExecute so the device stays awake during registration.
			wakeLock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_REG");
			wakeLock.acquire();
		}

		@Override
		protected String doInBackground(Void... params) {
			return registerWithGcm(params);
		}

		@Override
		protected void onPostExecute(String gcmid) {
			try {
				handleRegistrationId(gcmid);
			} finally {
				wakeLock.release();
			}
		}

		/**
		 * Returns null when register throws IOException, so a failure is handled like an empty id.
		 */
		protected String registerWithGcm(Void... params) {
			String gcmid = null;
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
				gcmid = gcm.register(appContext.getString(R.string.gcm_id));
			} catch (IOException e) {
				Life360SilentException.report(e);
				Logger.error("GcmBroadcastReceiver", "GCM ERROR:" + e.getLocalizedMessage());
			}
			return gcmid;
		}

		/**
		 * A null or empty id unregisters the device with UserService and leaves the shorter alarm
		 * in place.
		 */
		protected void handleRegistrationId(String gcmid) {
			if (!TextUtils.isEmpty(gcmid)) {
				Logger.info("GcmBroadcastReceiver", "GCM gcmid=" + gcmid);

				PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tracker_C2DM_REG");
				// This timed lock releases itself after 2500 ms, covering the UserService
				// hand-off.
				wakeLock.acquire(2500);

				// pass the new GCM id on to UserService
				UserService.registerDevice(appContext, gcmid);
				// Replaces the 900000 ms (15 minute) alarm with a 43200000 ms (12 hour) one once
				// an id is obtained.
				scheduleRegistrationAlarm(appContext, 43200000L);
			} else {
				UserService.registerDevice(appContext, null);
			}
		}
	}

	public static void register2(Context context) {
		registerDevice(context, false);
	}

	public static void registerDevice(Context context, boolean reset) {
		Context appContext = context.getApplicationContext();

		// With reset, UserService is first given null, then registration runs as usual.
		if (reset)
			UserService.registerDevice(appContext, null);

		if (isGooglePlayAvailable(appContext)) {
			new GcmRegisterTask(appContext).execute();
		} else {
			UserService.registerDevice(appContext, null);
		}

		// make sure it is rescheduled at a regular interval
		scheduleRegistrationAlarm(appContext, 900000L);
	}

	
	private static boolean isGooglePlayAvailable(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/**
	 * Unlike registerDevice, skips the Play Services check and schedules no alarm.
	 */
	public static void startRegistration(Context context) {
		Context appContext = context.getApplicationContext();
		new GcmRegisterTask(appContext).execute();
	}

	private static void scheduleRegistrationAlarm(Context context, long timeDelay) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, GcmBroadcastReceiver.class);
		// The action must end with ".push.REGISTER_DEVICE" so onReceive recognises the alarm
		// broadcast.
		intent.setAction(context.getPackageName() + ".push.REGISTER_DEVICE");
		final PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long now = SystemClock.elapsedRealtime();
		// The first alarm fires one full interval from now, e.g. 900000 ms later, then roughly
		// every interval.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + timeDelay, timeDelay, sender);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("GcmBroadcastReceiver", "Action: " + intent.getAction());
		if (intent.getAction().endsWith(".push.REGISTER_DEVICE")) {
			register2(context);
		}
	}

}
