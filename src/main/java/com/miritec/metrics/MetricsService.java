/*
 * Caches app metric events in a local SQLite table and uploads them in batches on a background
 * HandlerThread. Static helpers and MetricsUploadAlarmReceiver start the service with intents,
 * which onStartCommand turns into handler messages: store an event, check whether an upload is
 * due, or upload on logout. cacheMetric writes the row and forwards the event to Swrve, Flurry and
 * Amplitude. uploadCachedMetrics posts rows newer than the last sent timestamp, grouped by user
 * and circle, deletes what was sent and re-arms the alarm. An upload threshold, a last upload time
 * and a threshold doubling time are kept in default SharedPreferences.
 */
package com.miritec.metrics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.swrve.SwrveManager;
import com.miritec.android.utils.HttpStatus;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsService extends Service {
	/**
	 * Minimum gap between two doublings of the upload threshold.
	 */
	private static final long THRESHOLD_INCREMENT_MILLIS = 60 * 60 * 1000;
	private static final long UPLOAD_INTERVAL_MILLIS = 60 * 60 * 1000;
	/**
	 * The next alarm falls between one and two hours after the last upload: the interval plus a
	 * random fraction of this jitter.
	 */
	private static final long UPLOAD_JITTER_MILLIS = 60 * 60 * 1000;

	/**
	 * Opened in onCreate and closed in onDestroy; every query and insert is made from handler
	 * messages.
	 */
	private SQLiteDatabase database;
	private MetricsHandler handler;

	//members for metric upload
	private String androidId;
	/**
	 * Read once in onCreate and sent as deviceToken; a null number becomes "unspecified".
	 */
	private String phoneNumber;
	private String locale;
	private String packageName;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored. START_NOT_STICKY means a killed service is not restarted on
		// its own, so later work comes from new intents such as the alarm's.
		if (intent != null)
		{
			Message message = handler.obtainMessage();
			// Logout is tested first, so any intent with EXTRA_LOGOUT is treated as a logout
			// whatever its action; any other action, including the alarm's send action, becomes a
			// check.
			if (intent.hasExtra("EXTRA_LOGOUT"))
			{
				message.what = 3;
				handler.sendMessage(message);
			}
			else if (intent.getAction() != null && intent.getAction().endsWith(".CustomIntent.ACTION_METRIC_EVENT"))
			{
				message.what = 1;
				// The extras carry EXTRA_NAME, EXTRA_ARGS and EXTRA_TIMESTAMP, as set by
				// logEventWithJson.
				message.setData(intent.getExtras());
				handler.sendMessage(message);
			}
			else
			{ // CHECK and SEND_METRIC
				message.what = 2;
				handler.sendMessage(message);
			}
			Logger.debug("MetricsService", "Handled ... " + intent);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.debug("MetricsService", "starting..");
		MetricsDatabaseHelper helper = new MetricsDatabaseHelper(this);
		database = helper.getWritableDatabase();

		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "unspecified";
		}

		TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneNumber = tManager.getLine1Number();
		if (phoneNumber == null) {
			phoneNumber = "unspecified";
		}

		locale = Locale.getDefault().toString();
		if (locale == null) {
			locale = "unspecified";
		}

		packageName = getPackageName();
		if (packageName == null) {
			packageName = "unspecified";
		}

		// One background-priority thread handles the messages one at a time in arrival order, so
		// caching and uploading run one after the other.
		HandlerThread thread = new HandlerThread("MetricsService", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		Looper looper = thread.getLooper();
		handler = new MetricsHandler(looper);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the handler thread; messages still queued are discarded.
		handler.getLooper().quit();
		database.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The row is written first, then the same event name goes to Swrve, Flurry and the Amplitude
	 * call.
	 */
	private void cacheMetric(String name, String user, String circleId, String args, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("user", user);
		values.put("circle", circleId);
		values.put("time", timestamp);

		// Empty args leave the column unset.
		if (!TextUtils.isEmpty(args)) {
			values.put("args", args);
		}
		database.insert("Metrics", null, values);

		Logger.debug("MetricsService", "cached metric \"" + name + "\" " + timestamp
				+ " " + user + " " + circleId + " " + args);

		SwrveManager.sendEvent(name);
		FlurryAgent.logEvent(name);

		// Amplitude names are lower case with hyphens: MAP_VIEW_OPENED becomes map-view-opened.
		String amplitudeName = name.toLowerCase(Locale.US).replace('_', '-');
		JSONObject jsonObject = null;
		// Args that are not valid JSON are logged and left out of the Amplitude event only; the
		// database row keeps them as text.
		if (args != null) {
			try {
				jsonObject = new JSONObject(args);
			} catch (JSONException e) {
				Logger.debug("MetricsService", e.getMessage(), e);
			}
		}
		// circle_id is added, creating an object if needed, so Amplitude events carry the circle
		// even without args.
		if (!TextUtils.isEmpty(circleId)) {
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			try {
				jsonObject.put("circle_id", circleId);
			} catch (JSONException e) {
				Logger.debug("MetricsService", "Unable to add circle id to amplitude event ", e);
			}
		}
		com.amplitude.api.Amplitude.getInstance().logEvent(amplitudeName, jsonObject);
	}

	/**
	 * Returns true only on a success status; network and JSON errors are logged and return false,
	 * which stops the upload loop. Empty user or circle ids leave those parameters out.
	 */
	private boolean sendMetricsBatch(String userId, String circleId, JSONArray events) {
		boolean status = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceUdid", androidId);
		params.put("deviceType", "android");
		params.put("deviceToken", phoneNumber);
		params.put("locale", locale);
		params.put("appId", packageName);
		params.put("events", events.toString());
		if (!TextUtils.isEmpty(circleId)) {
			params.put("circle", circleId);
		}
		if (!TextUtils.isEmpty(userId)) {
			params.put("user", userId);
		}
		try {
			HttpClient.HttpResponse response = HttpRequests.post(this, "https://android.platform.example/v3/metrics/event", params);
			if (HttpStatus.isSuccess(response.statusCode)) {
				status = true;

				Logger.debug("MetricsService", "Sent metrics batch " + params);
			}
			else
			{
				Logger.warning("MetricsService", "Could not send metrics batch " + response.message);
			}

		} catch (IOException e) {
			Life360SilentException.log(e);
		} catch (JSONException e) {
			Life360SilentException.log(e);
		}
		return status;
	}

	private void scheduleUploadAlarm(long timeUploaded) {
		// Remaining time is last upload + 1 h − now + up to 1 h of jitter. For example, an upload
		// 20 minutes ago with a random factor of 0.5 gives 60 − 20 + 30 = 70 minutes. A result in
		// the past makes the alarm fire at once.
		long timeoutMillis = (long)(timeUploaded + UPLOAD_INTERVAL_MILLIS
				- System.currentTimeMillis() + UPLOAD_JITTER_MILLIS * (new Random().nextFloat()));

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + timeoutMillis, createUploadPendingIntent());
		Logger.debug("MetricsService", "set alarm for sending next batch of metrics. Time left "
				+ timeoutMillis);
	}

	private PendingIntent createUploadPendingIntent() {
		// The same intent, request code and flags each time give the same PendingIntent, so cancel
		// and set act on one alarm.
		return PendingIntent.getBroadcast(this, 0, new Intent(this, MetricsUploadAlarmReceiver.class), 0);
	}

	private void uploadCachedMetrics() {

		((AlarmManager)getSystemService(ALARM_SERVICE)).cancel(createUploadPendingIntent());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Cursor cursor = null;
		try {
			long lastSentMetricTime = preferences.getLong("PREF_LAST_SENT_METRIC_TIMESTAMP", 0);

			JSONArray batch = new JSONArray();
			String lastUserId = null;
			String lastCircleId = null;

			// Rows are read oldest first; using >= also picks up rows stored later with the same
			// timestamp as the last sent one.
			cursor = database.query("Metrics",
					new String [] {"name", "user", "circle", "time", "args"},
					"time >=?",
					new String[] {Long.toString(lastSentMetricTime)},
					null, null, "time");

			// Time of the newest row handled so far, which becomes the current batch's end when
			// the batch is sent.
			long maxTime = 0;
			// time of the newest metric that has been sent successfully
			long lastSentTime = 0;
			int count = 0;

			while (cursor.moveToNext())
			{
				String name = cursor.getString(0);
				String user = cursor.getString(1);
				String circleId = cursor.getString(2);
				long time = cursor.getLong(3);
				String arguments = cursor.getString(4);

				// a batch holds at most 500 metrics of one user and circle
				boolean flushBatch = false;
				// A change in either id, including a change between null and a value, sends the
				// batch before the current row is added. For example, rows for users A, A, B send
				// [A, A], then start a new batch with B.
				if (count >= 500)
				{
					flushBatch = true;
				}
				else if (count > 0) {
					if (circleId != null && ! circleId.equals(lastCircleId)
							|| (lastCircleId != null && ! lastCircleId.equals(circleId))
							|| (user != null && ! user.equals(lastUserId))
							|| (lastUserId != null && ! lastUserId.equals(user))) {
						flushBatch = true;
					}
				}

				if (flushBatch) {
					Logger.debug("MetricsService", "sending " + count + " metrics in the batch");
					if (sendMetricsBatch(lastUserId, lastCircleId, batch)) {
						batch = new JSONArray();
						lastSentTime = maxTime;
						count = 0;
					} else {
						// On failure the loop stops; count 0 skips the final send below, so
						// maxTime falls back to lastSentTime and the unsent rows stay for the next
						// upload.
						count = 0;
						break;
					}
				}

				JSONObject event = new JSONObject();
				try {
					event.put("event", name);
					event.put("timestamp", time);
					if (!TextUtils.isEmpty(arguments)) {
						event.put("arguments", new JSONObject(arguments));
					}
					batch.put(event);
					count++;
				} catch (JSONException e) {
					// A row whose args are not valid JSON stays out of the batch, but it still
					// updates the ids and maxTime below, so it falls within the range deleted once
					// the following rows are sent.
					Life360SilentException.log(e);
				}
				lastCircleId = circleId;
				lastUserId = user;
				maxTime = time;

			}
			cursor.close();
			cursor =null;

			if (count > 0)
			{
				Logger.debug("MetricsService", "sending " + count + " metrics in the last batch");
				if (!sendMetricsBatch(lastUserId, lastCircleId, batch))
				{
					maxTime = lastSentTime;
				}
			}
			else
			{
				Logger.debug("MetricsService", "Nothing more to send");
				maxTime = lastSentTime;
			}

			long now = System.currentTimeMillis();
			SharedPreferences.Editor editor = preferences.edit();

			// maxTime is 0 when nothing was sent, which leaves the stored timestamp and the rows
			// untouched; otherwise every row up to maxTime is deleted.
			if (maxTime > 0) {
				editor.putLong("PREF_LAST_SENT_METRIC_TIMESTAMP", maxTime);
				int deletedCount = database.delete("Metrics",
						"time<=?",
						new String[]{Long.toString(maxTime)});
				Logger.debug("MetricsService", "cleared " + deletedCount + " metrics since they are sent to platform.");
			}

			// The upload time is saved even when nothing was sent or a send failed, so the next
			// upload waits a full interval unless the cached count reaches the threshold.
			editor.putLong("PREF_LAST_METRICS_UPLOAD_TIME", now).apply();
			scheduleUploadAlarm(now);
			updateUploadThreshold(preferences);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * The threshold runs 1, 2, 4, 8, 16, 32, then is capped at 50. The first call only sets the
	 * increment time an hour ahead. Each later call doubles the threshold once if that time has
	 * passed and moves it one hour on, so a long gap still gives one doubling per call.
	 */
	private void updateUploadThreshold(SharedPreferences preferences) {
		int threshold = preferences.getInt("PREF_METRIC_UPLOAD_THRESHOLD", 1);

		if (threshold < 50) {
			long currentTime = System.currentTimeMillis();
			long nextIncrementTime = preferences.getLong("PREF_NEXT_THRESHOLD_INCREMENT_TIME", 0);

			if (nextIncrementTime == 0) {
				nextIncrementTime = currentTime + THRESHOLD_INCREMENT_MILLIS;
				preferences.edit().putLong("PREF_NEXT_THRESHOLD_INCREMENT_TIME",
						nextIncrementTime).apply();

			} else if (nextIncrementTime < currentTime) {
				int newThreshold = 2 * threshold;
				if (newThreshold > 50) {
					newThreshold = 50;
				}
				nextIncrementTime += THRESHOLD_INCREMENT_MILLIS;
				preferences.edit().putLong("PREF_NEXT_THRESHOLD_INCREMENT_TIME", nextIncrementTime)
						.putInt("PREF_METRIC_UPLOAD_THRESHOLD", newThreshold).apply();
			}
		}
	}

	private class MetricsHandler extends Handler {
		public MetricsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MetricsService.this);
			switch (msg.what) {
				case 1: // new metric
					Bundle data = msg.getData();
					Context context = MetricsService.this;
					// User and circle are read when the message is handled, not when the event was
					// logged; the timestamp falls back to now if the extra is missing.
					cacheMetric(data.getString("EXTRA_NAME"),
							UserManager.getInstance(context).getUserId(),
							CirclesManager.getInstance(context).getActiveCircleId(),
							data.getString("EXTRA_ARGS"),
							data.getLong("EXTRA_TIMESTAMP", System.currentTimeMillis()));
					// falls through to check whether an upload is due

				case 2: { // check and send
					int threshold = prefs.getInt("PREF_METRIC_UPLOAD_THRESHOLD", 1);
					long lastUploadTime = prefs.getLong("PREF_LAST_METRICS_UPLOAD_TIME", 0);
					long cachedMetricsCount = DatabaseUtils.queryNumEntries(database, "Metrics");
					Logger.debug("MetricsService", "threshold " + threshold + " cached count "
							+ cachedMetricsCount + " last uploaded " + lastUploadTime);

					// Uploads when the cached count reaches the threshold or an hour has passed
					// since the last upload; otherwise it only re-arms the alarm. For example,
					// threshold 4, 3 rows and an upload 30 minutes ago set an alarm 30 to 90
					// minutes away.
					if (cachedMetricsCount < threshold
							&& (lastUploadTime + UPLOAD_INTERVAL_MILLIS >= System.currentTimeMillis())) {
						scheduleUploadAlarm(lastUploadTime);
					} else {
						uploadCachedMetrics();
					}
				}
				break;

				case 3: // logout
					uploadCachedMetrics();
					// Removing these keys resets the threshold to 1 and restarts the doubling
					// schedule.
					prefs.edit().remove("PREF_METRIC_UPLOAD_THRESHOLD").remove("PREF_NEXT_THRESHOLD_INCREMENT_TIME").apply();
					break;
			}
		}
	}

	public static void sendLogoutMetrics(Context context) {
		// The extra alone makes onStartCommand take the logout branch; the action only has to
		// reach this service.
		context.startService(new Intent(context.getPackageName() + ".CustomIntent.ACTION_SEND_METRICS")
				.putExtra("EXTRA_LOGOUT", true)
				.setPackage(context.getPackageName()));
	}

	public static void logEventVarArgs(String name, Object... keysAndValues) {
		JSONObject args = new JSONObject();
		try {
			// Clearing the low bit rounds down to an even count: 5 arguments give max 4, so the
			// fifth is ignored. Each even index must hold a String key.
			final int max = keysAndValues.length & ~1; //last one would be dropped if not pairs.
			for(int i = 0; i < max; i+=2)
			{
				args.put((String)keysAndValues[i], keysAndValues[i + 1]);
			}
			// With fewer than one pair the event is sent without args.
			if (max > 1) {
				logEventWithJson(name, args);
			}
			else
			{
				logEventWithJson(name, null);
			}
		} catch (JSONException e) {
			Logger.warning("MetricsService", "event: error building args");
		}
	}

	public static void logEventWithJson(String name, JSONObject jsonObject) {
		String args = null;
		if (jsonObject != null) {
			args = jsonObject.toString();
		}
		Context context = Life360Application.getAppContext();
		// No event is sent when the application context is not available.
		if (context != null) {
			// setPackage limits the implicit intent to this app's own components.
			Intent intent = new Intent(context.getPackageName() + ".CustomIntent.ACTION_METRIC_EVENT")
					.putExtra("EXTRA_NAME", name)
					.putExtra("EXTRA_TIMESTAMP", System.currentTimeMillis())
					.setPackage(context.getPackageName());
			if (args != null) {
				intent.putExtra("EXTRA_ARGS", args);
			}
			context.startService(intent);
		}
	}
}
