/*
 * Tracks how many activities are started so the app can tell when a foreground session begins and
 * ends, logging session metrics at each edge, and carries circle-switch and metric requests
 * between activities as intent extras. onActivityStarted and onActivityStopped are meant to be
 * called in pairs and share the static counter and start time. registerAppboy and unregisterAppboy
 * also attach and detach an accelerometer shake detector. A shake vibrates and requests screenshot
 * and audio attachments, then shows a report dialog whose buttons email device, user and optional
 * trip details.
 */
package com.miritec.android.shared.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.miritec.android.appboy.AppboyInAppListener;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.debug.ImpactDetector;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.mqtt.MqttUtils;
import com.miritec.android.shared.ui.ListDialogBuilder;
import com.miritec.falx.FalxManager;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the activity lifecycle: session tracking, intent extras,
 * in-app messaging registration and shake feedback reports.
 */
public class ActivityUtils {

	/**
	 * Wall-clock millis taken when the activity count rose from zero; set back to 0 when the
	 * session length is logged.
	 */
	private static long sessionStartTime = 0;
	/**
	 * Activities started but not yet stopped; zero means none is in the foreground.
	 */
	private static int activityCount = 0;

	/**
	 * Kept referenced while installed on the in-app message manager; cleared by unregisterAppboy.
	 */
	private static AppboyInAppListener appboyListener;

	/**
	 * Cached by getSensorManager, fetched once from the application context.
	 */
	private static SensorManager sensorManager;

	/**
	 * Non-null while a shake detector is registered; each registration replaces it.
	 */
	private static ImpactDetector shakeDetector;
	/**
	 * Non-null while an attachment request is pending; showShakeReportDialog uses it to ignore
	 * repeat shakes.
	 */
	private static ConnectivityUtils.AvatarPayload shakeCallback;
	/**
	 * Last report dialog built; checked so a showing dialog blocks a new report and can be
	 * dismissed on unregister.
	 */
	private static AlertDialog shakeDialog;

	/**
	 * Zeroes both session fields without logging session-stats, so the next onActivityStarted
	 * opens a new session.
	 */
	public static void resetSessionCounters() {
		sessionStartTime = 0;
		activityCount = 0;
	}

	/**
	 * Reads the extras written by putActiveCircleExtra and putMetricEventExtra from the launch
	 * intent. A metric event is logged in one of three forms: with a JSON args object, with
	 * type/count pairs, or with no arguments.
	 */
	public static void processIntentExtras(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent != null) {
			if (intent.hasExtra(".ActivityUtils.EXTRA_CHANGE_ACTIVE_CIRCLE")) {
				String circleId = intent.getStringExtra(".ActivityUtils.EXTRA_CHANGE_ACTIVE_CIRCLE");
				if (!TextUtils.isEmpty(circleId))
					CirclesManager.getInstance(activity).setActiveCircleById(circleId);
			}
			
			if (intent.hasExtra(".CustomIntent.EXTRA_METRIC_EVENT")) {
				String metricName = intent.getStringExtra(".CustomIntent.EXTRA_METRIC_EVENT");
				if (!TextUtils.isEmpty(metricName)) {
					if (intent.hasExtra(".CustomIntent.EXTRA_METRIC_EVENT_ARGS")) {
						JSONObject args = null;
						String argsJson = intent.getStringExtra(".CustomIntent.EXTRA_METRIC_EVENT_ARGS");
						// Malformed JSON is swallowed, leaving args null, and the event is still
						// logged.
						try {
							args = new JSONObject(argsJson);
						} catch (JSONException ignored) {}
						
						Metrics.logEvent(metricName, args);
					} else if (intent.hasExtra(".CustomIntent.EXTRA_METRIC_EVENT_TYPE") && intent.hasExtra(".CustomIntent.EXTRA_METRIC_EVENT_COUNT")) {
						String argsType = intent.getStringExtra(".CustomIntent.EXTRA_METRIC_EVENT_TYPE");
						// getIntExtra falls back to 0 when the count extra is missing or not an
						// int.
						int argsCount = intent.getIntExtra(".CustomIntent.EXTRA_METRIC_EVENT_COUNT", 0);
						Metrics.logEvent(metricName, "type", argsType, "count", argsCount);
					} else {
						Metrics.logEvent(metricName);
					}
				}
			}
		}
	}

	public static boolean hasActiveActivities() {
		return (activityCount > 0);
	}

	/**
	 * Returns the same intent so callers can chain it into startActivity.
	 */
	public static Intent putActiveCircleExtra(Intent intent, String circleId) {
		intent.putExtra(".ActivityUtils.EXTRA_CHANGE_ACTIVE_CIRCLE", circleId);
		return intent;
	}
	
	/**
	 * Writes only the JSON-args form; the type/count form read by processIntentExtras is not set
	 * here.
	 */
	public static Intent putMetricEventExtra(Intent intent, String eventName, String argsJson) {
		intent.putExtra(".CustomIntent.EXTRA_METRIC_EVENT", eventName);
		intent.putExtra(".CustomIntent.EXTRA_METRIC_EVENT_ARGS", argsJson);
		return intent;
	}

	/**
	 * Only the 0 to 1 transition opens a session: it records the start time, logs
	 * session-active-start with first_launch "1" on the first ever session (then flips the
	 * preference to false, so later sessions log "0"), and records sensor and display info.
	 */
	public static void onActivityStarted(Activity activity) {
		if (activityCount == 0) {
			sessionStartTime = System.currentTimeMillis();

			SharedPreferences settings = activity.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
			boolean isFirstTime = settings.getBoolean("first_launch", true);
			if (isFirstTime) {
				settings.edit().putBoolean("first_launch", false).apply();
			}
			Metrics.logEvent("session-active-start", "first_launch", isFirstTime ? "1" : "0");
			Metrics.setSensorInfo(activity);
			Metrics.setDisplayInfo(activity);
		}
		
		// Incremented after the zero check so only the first start of a session takes the branch
		// above.
		activityCount++;
		
		// Battery monitoring is started on every activity start while the flag is on for any
		// circle.
		if (Features.isEnabledForAnyCircle(activity, "falxBatteryMonitorAndroid")) {
			FalxManager.getInstance(activity).startMonitoring(activity);
		}
	}
	
	/**
	 * Registers the shake listener, then installs a new in-app message listener and registers this
	 * activity; pair with unregisterAppboy in the matching lifecycle callback.
	 */
	public static void registerAppboy(Activity activity) {
		ActivityUtils.registerShakeListener(activity);
		appboyListener = new AppboyInAppListener(activity);
		AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(appboyListener);
		AppboyInAppMessageManager.getInstance().registerInAppMessageManager(activity);
	}
	
	/**
	 * Undoes registerAppboy: shake listener off, custom listener cleared, activity unregistered,
	 * reference dropped.
	 */
	public static void unregisterAppboy(Activity activity) {
		ActivityUtils.unregisterShakeListener(activity);
		AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(null);
		AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(activity);
		appboyListener = null;
	}
	
	public static void onActivityStopped(Activity activity) {
		// A stop without a matching start fails this precondition; the zero check below logs and
		// returns so the counter never goes negative.
		Preconditions.checkState(activityCount > 0);
		
		if (activityCount == 0) {
			// error state!!
			L360Log.logError("ActivityUtils", "Error! decrementing activity count from 0");
			return;
		}
		
		activityCount--;

		// When the last activity stops, the session length is logged unless real-time location is
		// active, in which case session-stats is skipped.
		if (activityCount == 0) {
			if (!MqttUtils.hasRealTimeLocation(activity, 1)) {
				long endTime = System.currentTimeMillis() - sessionStartTime;
				sessionStartTime = 0;

				// Millis to whole seconds by float multiply and truncation, e.g. 12,345 ms becomes
				// 12.
				int sessionInSeconds = (int)(endTime * .001f);
				String msg = "Session ENDED (sec): " + sessionInSeconds;

				Metrics.logEvent("session-stats", "session_length", sessionInSeconds);
			}
		}
		
		// Mirrors onActivityStarted: monitoring is stopped on every activity stop while the flag
		// is on.
		if (Features.isEnabledForAnyCircle(activity, "falxBatteryMonitorAndroid")) {
			FalxManager.getInstance(activity).stopMonitoring(activity);
		}
	}

	/**
	 * Uses the application context so the cached manager holds no activity.
	 */
	private static SensorManager getSensorManager(Context context) {
		if (sensorManager == null) {
			sensorManager = (SensorManager)context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		}
		return sensorManager;
	}

	/**
	 * Registers only when the shake-feedback level is positive or the app variant is configured.
	 * The level read here is captured and passed to the dialog, where it picks the recipients.
	 */
	public static void registerShakeListener(final Activity activity) {
		// if shake feedback feature disabled, do nothing
		final int shakeFeedbackLevel = Features.get(activity, "shake-feedback");
	    if ((shakeFeedbackLevel > 0) || AppVariantUtils.isAppConfigured(activity.getApplicationContext())) {

	    	SensorManager manager = getSensorManager(activity);
	    	if (manager != null) {
	    		// The listener captures this activity, so the dialog is built on the activity that
	    		// registered.
	    		shakeDetector = new ImpactDetector(new ImpactDetector.ImpactListener() {
					@Override
					public void onImpact() {
						showShakeReportDialog(activity, shakeFeedbackLevel, null, null, null);
					}
				});
	    		// Listens to the default accelerometer at the UI delay rate.
	    		manager.registerListener(shakeDetector, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	    	}
	    }
	}

	/**
	 * Also callable directly with a profile record to add trip details. Returns early while an
	 * attachment request is pending (only counted while an activity is active) or a report dialog
	 * is showing, so repeated shakes don't stack requests.
	 */
	public static void showShakeReportDialog(final Activity activity, final int shakeFeedbackLevel, final ProfileRecord profileRecord, final String memberId, final String circleId) {
	    if ((hasActiveActivities() && shakeCallback != null) || (shakeDialog != null && shakeDialog.isShowing())) {
			// a report is already in progress, don't do anything
			return;
		}

	    shakeCallback = new ConnectivityUtils.AvatarPayload() {

		    @Override
		    public void onAttachmentsSelected(Uri screenshotUri, Uri audioAttachmentUri) {
		        ArrayList<Uri> attachments = new ArrayList<Uri>();
		        if (screenshotUri != null) {
		            attachments.add(screenshotUri);
		        }

		        if (audioAttachmentUri != null) {
		            attachments.add(audioAttachmentUri);
		        }

		        // Cleared before building the dialog; from here the showing dialog is what blocks
		        // another report.
		        shakeCallback = null;
		        buildAndShowReportDialog(activity, shakeFeedbackLevel, attachments, profileRecord, memberId, circleId);
		    }
	    };

	    // Pattern of 0 ms delay then 250 ms of vibration.
	    AndroidUtils.vibrate2(activity, new long[]{0, 250});
	    ConnectivityUtils.requestAttachments(activity, shakeCallback);
	}

	/**
	 * Returns early only when shake feedback is off and no detector is stored. Otherwise it
	 * unregisters the stored detector, drops any pending attachment callback and dismisses a
	 * showing report dialog.
	 */
	public static void unregisterShakeListener(Context context) {

	    int shakeFeedbackLevel = Features.get(context, "shake-feedback");
	    if ((shakeFeedbackLevel <= 0) && !AppVariantUtils.isAppConfigured(context.getApplicationContext()) && shakeDetector == null) {
	        return;
	    }

	    if (shakeDetector != null) {
	    	SensorManager manager = getSensorManager(context);
	    	if (manager != null) {
		        manager.unregisterListener(shakeDetector);
		        shakeDetector = null;
		        shakeCallback = null;

		        if (shakeDialog != null && shakeDialog.isShowing()) {
		            // An IllegalArgumentException from dismiss is caught and logged; the finally
		            // block nulls the reference either way.
		            try {
		                shakeDialog.dismiss();
		            } catch (IllegalArgumentException e) {
		                L360Log.logError("ActivityUtils", "sShakeFeedbackDialog.dismiss() exception: " + e.toString());
		            } finally {
		                shakeDialog = null;
		            }
		        }
	    	}
	    }
	}

	/**
	 * Builds the email body from user, network and device details, plus trip details when a
	 * profile record is given, then offers two send options and Cancel.
	 */
	private static void buildAndShowReportDialog(final Activity activity, final int shakeFeedbackLevel, final ArrayList<Uri> attachments, final ProfileRecord profileRecord, final String memberId, final String circleId) {

	    final String[] recipients;
	    // Level 2 or a configured app variant selects the beta recipient; any other level selects
	    // the general one.
	    if (2 == shakeFeedbackLevel || AppVariantUtils.isAppConfigured(activity.getApplicationContext())) {
	        recipients = new String[]{"beta-issues@mobile-app.example"};
	    } else {
	        recipients = new String[]{"issues-app@mobile-app.example"};
	    }

	    final ListDialogBuilder dialogBuilder = new ListDialogBuilder(activity);
	    dialogBuilder.setTitle("Shake Report");
	    dialogBuilder.setMessage("Select report option:");

	    User me = UserManager.getInstance(activity).getUser();

	    StringBuilder user = new StringBuilder();
	    user.append("\n\nUser Details");
	    // User details are appended only when a user is loaded; battery only when that user is a
	    // member of the active circle.
	    if (me != null) {
	        user.append("\nName: ").append(me.getFirstName());
	        user.append("\nUID: ").append(me.getId());
	        user.append("\nEmail: ").append(me.getEmail());
	        user.append("\nPhone: ").append(me.getPhoneNumberString());

	        Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
	        if (circle != null) {
	            FamilyMember member = circle.getFamilyMember(me.getId());
	            if (member != null) {
	                user.append("\nBattery Level: ").append(member.getBattery());
	            }
	        }
	    }

	    ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Connection lines are left out when there is no service or no active network.
	    NetworkInfo netInfo = (connMgr != null) ? connMgr.getActiveNetworkInfo() : null;
	    if (netInfo != null) {
	        user.append("\nConnection Type: ").append(netInfo.getTypeName());
	        user.append("\nConnection Subtype: ").append(netInfo.getSubtypeName());
	    }

	    user.append("\nAndroid Version: ").append(Build.VERSION.SDK_INT);
	    user.append("\nManufacturer: ").append(Build.MANUFACTURER);
	    user.append("\nModel: ").append(Build.MODEL);

	    String subject;
	    // A profile record switches the subject to a trip issue and appends its details to the
	    // same builder.
	    if (profileRecord != null) {
	        subject = "Trip or Drive Issue";
	        appendTripDetails(activity, profileRecord, user, memberId, circleId);
	    } else {
	        subject = "Feedback through Shake";
	    }

	    final String message = "Please enter the details of your feedback" + user.toString();
	    final String finalSubject = subject;
	    // Emails the report, then uploads location logs tagged with the current member's email and
	    // phone, both null when that member isn't found.
	    dialogBuilder.addButton("Screenshot + Logs", new ListDialogBuilder.ItemClickListener() {
	        @Override
	        public void onClick() {
	            AndroidUtils.sendEmailWithAttachments(activity, recipients, finalSubject, message + "\n\nLocation logs uploaded!", attachments);
	            
	            String email = null;
	            String phone = null;
				FamilyMember meFamilyMember = CirclesManager.getInstance(activity).getMeFamilyMember();
				if (meFamilyMember != null) {
					email = meFamilyMember.getEmail();
					phone = meFamilyMember.getE164PhoneNumberString();
	            }
				LocationLogExporter.logToFileService(activity, email, phone);
	        }
	    });
	    dialogBuilder.addButton("Screenshot only", new ListDialogBuilder.ItemClickListener() {
	        @Override
	        public void onClick() {
	            AndroidUtils.sendEmailWithAttachments(activity, recipients, finalSubject, message, attachments);
	        }
	    });
	    // A null listener makes Cancel just close the dialog.
	    dialogBuilder.addButton("Cancel", null);

	    // Stored even when not shown, so the showing check and unregister can reach it; it is
	    // shown only while the activity isn't finishing.
	    shakeDialog = dialogBuilder.create();
	    if ((activity != null) && !activity.isFinishing()) {
	        shakeDialog.show();
	    }
	}

	/**
	 * Takes times, distance and trip id from the record's drive when it has one with a non-empty
	 * trip id; otherwise the record's end time is used as start, its timestamp as end, and
	 * distance is computed from its history records.
	 */
	private static void appendTripDetails(Activity activity, ProfileRecord profileRecord, StringBuilder attachedMessage, String memberId, String circleId) {
	    boolean isDetecting = DriverBehaviorService.isDriveAnalysisActive(activity);
	    // Type 4 is labelled "drive"; any other type is labelled "trip".
	    String type = (profileRecord.getType() == 4) ? "drive" : "trip";

	    long startTime;
	    long endTime;
	    double distance;
	    String tripId = null;

	    DrivesFromHistory.Drive drive = profileRecord.getDrive();
	    if (drive != null && !TextUtils.isEmpty(drive.tripId)) {
	        startTime = drive.startTime;
	        endTime = drive.endTime;
	        distance = drive.distance;
	        tripId = drive.tripId;
	    } else {
	        startTime = profileRecord.getEndTime();
	        endTime = profileRecord.getTimestamp();
	        distance = HistoryRecord.computeDistance(profileRecord.getRecords());
	    }

	    attachedMessage.append("\nIs Detecting: ").append(isDetecting);

	    attachedMessage.append("\n\nProfile Details");
	    attachedMessage.append("\nCircleId: ").append(circleId);
	    attachedMessage.append("\nMemberId: ").append(memberId);

	    attachedMessage.append("\n\nTrip Details");
	    attachedMessage.append("\nType: ").append(type);
	    attachedMessage.append("\nDistance: ").append(distance).append(" meters");
	    attachedMessage.append("\nStart Time: ").append(startTime);
	    attachedMessage.append("\nEnd Time: ").append(endTime);

	    if (!TextUtils.isEmpty(tripId)) {
	        attachedMessage.append("\nTrip Id (drive only): ").append(tripId);
	    }

	    attachedMessage.append("\n\nProfile JSON");
	    attachedMessage.append("\n-------------------------\n\n");
	    attachedMessage.append(profileRecord.toJson());
	}

	public static void initialize() {
	}

	public static void onActivityCreated(Activity activity) {
	}
}
