/*
 * Runs the driving-analysis recorder inside a background service by turning incoming broadcast
 * actions into coded messages for one worker thread. onStartCommand matches each action by suffix
 * and posts a message to MessageHandler. MessageHandler runs on handlerThread and first checks
 * that drive analysis is enabled, that the user is logged in and that the device is supported; it
 * then uploads trips and crash events with delayed retries, starts or stops the recorder, and
 * reports the analysis state to the platform. initialize must run before any message is posted,
 * because it creates the thread, the handler and the detector. The static listener turns recorder
 * callbacks into broadcasts, and the static send helpers broadcast the same actions that
 * onStartCommand matches.
 */
package com.miritec.android.driver_behavior;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.DriverBehaviorResponse;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core360.Event;
import com.miritec.android.driver_behavior.DriverBehavior.CrashEvent;
import com.miritec.android.driver_behavior.DriverBehavior.DriverEvent;
import com.miritec.android.driver_behavior.DriverBehavior.EventType;
import com.miritec.android.driver_behavior.DriverBehavior.Trip;
import com.miritec.android.driver_behavior.DriverBehavior.TripEndedEvent;
import com.miritec.android.driver_behavior.DriverBehavior.TripStartEvent;
import com.miritec.android.driver_behavior.DriverBehavior.TripType;
import com.miritec.android.driver_behavior.arity.ArityDriveUtils;
import com.miritec.android.driver_behavior.drive_service.DriveServiceHelper;
import com.miritec.android.driver_behavior.drive_service.DriveServiceV2Helper;
import com.miritec.android.driver_behavior.network.DriverBehaviorApi;
import com.miritec.android.driver_behavior.network.DriverBehaviorClient;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiErrorCounter;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.ForegroundStopTimer;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;
import com.miritec.utils360.FileUtils;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for running the driver behavior SDK.
 */
public class DriverBehaviorService extends AbstractDriverBehaviorService {

    private static final String TAG = "DriverBehaviorService";

    /**
     * Created in initialize and released in onDestroy. onStartCommand calls stopForegroundSoon on
     * it whenever the service was started as a foreground keep-alive, so it is null until the
     * first start command has run initialize.
     */
    private ForegroundStopTimer wakeLock;

    /**
     * Built lazily by getSdkInterface. The first build normally happens during initialize, because
     * getDetector needs the recorder to construct the detector.
     */
    private DriverBehavior.Recorder sdkInterface;
    /**
     * Static, so every service instance and the static helpers share one callback object. It is
     * created once by getSdkListener.
     */
    private static DriverBehavior.EventCallback sdkListener;
    /**
     * Three states: null means support is unknown and handleMessage will run checkDeviceSupport
     * before the next message. true or false is the cached result read from preferences in
     * initialize or written by checkDeviceSupport.
     */
    private Boolean deviceSupported;
    /**
     * Posts all recorder, preference and network work onto handlerThread, so messages are handled
     * one at a time in arrival order. Stays null until initialize has run.
     */
    private MessageHandler handler;
    HandlerThread handlerThread;
    /**
     * Set to true in the finally block of the first start command, so initialize runs at most once
     * per service instance, even when it throws.
     */
    private boolean initialized;

    /**
     * Non-null only while registered. startSdk registers it, and the unregister methods clear it
     * only when unregistering succeeds.
     */
    private BroadcastReceiver airplaneModeReceiver;

    private BroadcastReceiver batteryReceiver;
    /**
     * Created on first use by getDriverBehaviorApi and kept for the life of the service.
     */
    private DriverBehaviorClient apiFactory;

    /**
     * onStartCommand handles the SDK_STARTUP action the same way as boot-completed and
     * app-to-foreground, by posting a BOOTUP message.
     */
    public static void sendStartup(Context context) {
        Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.SDK_STARTUP");
        context.sendBroadcast(intent);
    }

    /**
     * initialized starts out false here, so the first onStartCommand builds the thread, the
     * handler and the detector.
     */
    @Override
    public void onCreate() {
        FileLoggerApi.logMessage(this, TAG, "Service onCreate");
        super.onCreate();
        initialized = false;
    }

    /**
     * Every teardown step checks for null because initialize may never have run, for example when
     * the only start intent was null. Quitting the looper discards messages still in its queue,
     * which includes delayed retries that have not fired yet.
     */
    @Override
    public void onDestroy() {
        FileLoggerApi.logMessage(this, TAG, "Service onDestroy");
        super.onDestroy();
        unregisterAirplaneModeReceiver();
        unregisterBatteryReceiver();
        if (detector != null) {
            detector.deactivate();
        }
        if (wakeLock != null) wakeLock.release();
        if (handlerThread != null) handlerThread.quit();
    }

    /**
     * Returns START_NOT_STICKY on every path, so the system does not recreate the service with a
     * null intent after killing the process.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent carries no action. The method returns before initialize, so handler may
        // still be null after this path.
        if (intent == null) return Service.START_NOT_STICKY;

        // For a keep-alive start the location notification is shown at once. The finally block at
        // the end then asks wakeLock to leave the foreground soon after the action has been
        // queued.
        final boolean startedForKeepAlive = SharedIntents.isStartingForeground(intent);
        if (startedForKeepAlive) {
            LocationUtils.showLocationNotification(this, false);
        }

        if (!initialized) {
            try {
                FileLoggerApi.logMessage(this, TAG, "Service init");
                initialize();
            } finally {
                initialized = true;
            }
        }
        // getName falls back to DriverBehaviorHelper.getOrCreateUserId, so this branch runs only
        // when that call also gives an empty id. This return sits before the try block, so
        // stopForegroundSoon is not called here; scheduleStop ends the service instead.
        if (TextUtils.isEmpty(getName())) {
            FileLoggerApi.logMessage(this, TAG, "unauthenticated:stopSelf");
            scheduleStop(startedForKeepAlive);
            return Service.START_NOT_STICKY;
        }
        try {
            Context context = getApplicationContext();
            boolean driveAnalysisFeatureEnabled = isDriveAnalysisEnabled(context);
            String action = intent.getAction();
            final String loggedMsg = "action=" + action;

            // The LOGOUT action passes this gate even when drive analysis is disabled. In that
            // case handleMessage takes its disabled branch, which still stops the recorder and the
            // service.
            if (!TextUtils.isEmpty(action) && (driveAnalysisFeatureEnabled || action.endsWith(".SharedIntents.ACTION_LOGOUT"))) {

                // Actions are compared by suffix, so any prefix that
                // ActionIntentFactory.createIntent adds to the action is accepted. Most branches
                // copy the extras into the message so the worker thread can read them later. When
                // an intent has no extras, msg.getData() returns an empty Bundle, its boolean
                // lookups give false, and for example a TRIP_EVENT without extras uploads nothing.
                if (action.endsWith(".DriverBehavior.TRIP_ANALYZED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.TRIP_EVENT;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.ACTION_DRIVING_ANALYSIS_TOGGLED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.ANALYSIS_TOGGLED;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.MOCK_CRASH_DETECTED")) {
                    // The mock crash is handled directly on the calling thread and does not go
                    // through the handler.
                    CrashNotifications.sendTestCrash(this);
                } else if (action.endsWith(".DriverBehavior.CRASH_DETECTED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.CRASH_EVENT;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.MOCK_FREE_COLLISION_DETECTED")) {
                    MockCollisionSender.sendMockCollision(this);
                } else if (action.endsWith(".DriverBehavior.FREE_COLLISION_DETECTED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.FREE_COLLISION_EVENT;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.SDK_STATE_EVENT")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.SDK_STATE_EVENT;
                    Bundle bundle = intent.getExtras();
                    long delay = 0;
                    if (bundle != null) {
                        msg.setData(bundle);
                        if (bundle.containsKey("EXTRA_DELAY")) {
                            delay = bundle.getLong("EXTRA_DELAY");
                        }
                    }
                    handler.sendMessageDelayed(msg, delay);
                } else if (action.endsWith(".DriverBehavior.DEBUG_EVENTS")) {
                    // debug events are ignored
                } else if (Event.matches(this, intent, Event.INITIALIZED)) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.INITIALIZED;
                    handler.sendMessage(msg);
                } else if (action.endsWith(".SharedIntents.ACTION_LOGOUT")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.LOGOUT;
                    handler.sendMessage(msg);
                } else if (action.endsWith(".SharedIntents.ACTION_BATTERY_LOW")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.BATTERY_LOW;
                    handler.sendMessage(msg);
                } else if (action.endsWith(".SharedIntents.ACTION_BATTERY_OKAY")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.BATTERY_OKAY;
                    handler.sendMessage(msg);
                } else if (action.endsWith(".SharedIntents.ACTION_BATTERY_TRANSITION")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.BATTERY_TRANSITION;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.ACTION_AIRPLANE_MODE_CHANGED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.AIRPLANE_CHANGED;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.UPLOAD_LOGS")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.UPLOAD_LOGS;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.ACTION_APP_UPGRADED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.ACTION_APP_UPGRADED;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.ACTION_CRASH_CANCELED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.CRASH_CANCELED;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".SharedIntents.ACTION_POWER_CONNECTED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.POWER_CONNECTED;
                    handler.sendMessage(msg);
                } else if (action.endsWith(".SharedIntents.ACTION_POWER_DISCONNECTED")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.POWER_DISCONNECTED;
                    handler.sendMessage(msg);
                } else if (action.endsWith("android.intent.action.BOOT_COMPLETED")
                        || action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")
                        || action.endsWith(".DriverBehavior.SDK_STARTUP")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.BOOTUP;
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.ACTION_SEND_TAG_FEEDBACK")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.SEND_TAG_FEEDBACK;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                } else if (action.endsWith(".DriverBehavior.RAW_DATA_EXCHANGE")) {
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.SEND_RAW_DATA;
                    msg.setData(intent.getExtras());
                    handler.sendMessage(msg);
                }
            }
            return Service.START_NOT_STICKY;
        } finally {
            // Runs on every path after the try starts, including when posting a message throws.
            if (startedForKeepAlive) wakeLock.stopForegroundSoon();
        }
    }

    /**
     * The service is start-only and does not allow binding.
     */
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    /**
     * The order of steps matters. getDetector builds the recorder, which uses getName, and the
     * handler must exist before scheduleDeviceSupportCheck posts to it. The thread runs at
     * Thread.MAX_PRIORITY. When there is no user id the method returns before the device-support
     * cache is read, so deviceSupported stays null.
     */
    private void initialize() {
        detector = getDetector();
        final String handlerThreadName = "DriverBehaviorService";
        handlerThread = new HandlerThread(handlerThreadName,
                Thread.MAX_PRIORITY);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new MessageHandler(looper);
        detector.activate(getApplicationContext());
        wakeLock = new ForegroundStopTimer(this, TAG);

        name = getName();
        if (TextUtils.isEmpty(name)) return;

        SharedPreferences prefs = DriverBehaviorHelper.getPreferences(this);
        // A cached true is used as is and starts no check. A cached false older than 14 days,
        // which is 1,209,600,000 ms, is removed and checked again; for example, a false result
        // recorded 15 days ago goes back to null. A missing check time counts as 0, so it always
        // counts as expired.
        if (prefs.contains("PREF_DEVICE_SUPPORT")) {
            deviceSupported = prefs.getBoolean("PREF_DEVICE_SUPPORT", true);
            // an unsupported result is checked again after two weeks
            if (!deviceSupported) {
                long lastCheckedTime = prefs.getLong("PREF_DEVICE_SUPPORT_CHECKED_TIME", 0);
                if ((System.currentTimeMillis() - lastCheckedTime) > (1000 * 60 * 60 * 24 * (long)14)) {
                    deviceSupported = null;
                    prefs.edit().remove("PREF_DEVICE_SUPPORT").apply();

                    scheduleDeviceSupportCheck();
                }
            }
        } else {
            // No cached result, so deviceSupported stays null and the check is queued on the
            // worker thread.
            scheduleDeviceSupportCheck();
        }
    }

    /**
     * onStartCommand runs on the main thread, so new Handler() posts to the main looper. For a
     * keep-alive start this delays stopSelf until the current start command has returned.
     */
    private void scheduleStop(boolean startedForKeepAlive) {
        if (startedForKeepAlive) {
            new Handler().post(this::stopSelfNow);
        } else {
            stopSelf();
        }
    }

    private void stopSelfNow() {
        stopSelf();
    }

    /**
     * Handles one message at a time on handlerThread, so the blocking network calls and recorder
     * calls made from here stay off the main thread. Each constant is a message code. In
     * RETRY_MSG, arg2 carries a request type: SEND_RAW_DATA means obj is a File, and any other
     * value means obj is an Object[] of JSON and File.
     */
    private class MessageHandler extends Handler {

        static final int TRIP_EVENT = 1;
        static final int CRASH_EVENT = 2;
        static final int SDK_STATE_EVENT = 3;
        static final int INITIALIZED = 4;
        static final int ANALYSIS_TOGGLED = 6;
        static final int BATTERY_OKAY = 7;
        static final int LOGOUT = 8;
        static final int RETRY_MSG = 10;
        static final int BATTERY_LOW = 11;
        static final int CHECK_DEVICE_SUPPORTED = 12;
        static final int UPLOAD_LOGS = 13;
        static final int ACTION_APP_UPGRADED = 14;
        static final int AIRPLANE_CHANGED = 15;
        static final int CRASH_CANCELED = 16;
        static final int POWER_CONNECTED = 17;
        static final int BOOTUP = 18;
        static final int SEND_TAG_FEEDBACK = 19;
        static final int POWER_DISCONNECTED = 20;
        static final int BATTERY_TRANSITION = 23;
        static final int SEND_RAW_DATA = 24;
        static final int FREE_COLLISION_EVENT = 25;

        MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Reads the preferences and the current user again for every message. The checks before
         * the switch decide whether the message is handled at all: a disabled feature, a
         * logged-out user (except for LOGOUT) or an unsupported device stops the recorder and the
         * service and drops the message.
         */
        @Override
        public void handleMessage(Message msg) {
            Context context = DriverBehaviorService.this;
            SharedPreferences prefs = DriverBehaviorHelper.getPreferences(context);
            User user = UserManager.getInstance(context).getUser2();

            if (isDriveAnalysisEnabled(context) && (SettingsProvider.isLoggedIn(context) || msg.what == MessageHandler.LOGOUT)) {
                // the device support check runs before every message, including CHECK_DEVICE_SUPPORTED
                if (DriverBehaviorService.this.deviceSupported == null || Features.isEnabledForAnyCircle(getBaseContext(), "dvbSupportDeviceDebug")) {
                    checkDeviceSupport(prefs);
                }

                // Only a known false result gets here; a failed check leaves the value null and
                // the message is handled normally. The UNSUPPORTED report is skipped if it was the
                // last state sent, because sendStatusToPlatform skips repeats.
                if (DriverBehaviorService.this.deviceSupported != null && !DriverBehaviorService.this.deviceSupported) {
                    LocationLogExporter.logExtraInfo(context, TAG, "Unsupported device. Shutting down SDK");
                    stopSdk();
                    sendStatusToPlatform(DriverBehavior.AnalysisState.UNSUPPORTED);
                    stopSelf();
                    return;
                }

                // Past the check above, a non-null value means the device is supported. SUPPORTED
                // is reported only while the user's server status is still UNSUPPORTED or UNSET,
                // and only when the killswitch is off.
                if (DriverBehaviorService.this.deviceSupported != null && !Features.isEnabledForAnyCircle(context, "dvbSendSupportedKillswitch")) {
                    if (user != null && (user.getDrivingSdkStatus() == User.DrivingSdkStatus.UNSUPPORTED || user.getDrivingSdkStatus() == User.DrivingSdkStatus.UNSET)) {
                        sendStatusToPlatform(DriverBehavior.AnalysisState.SUPPORTED);
                    }
                }

                // Updates only the local copy of the user, so the UNSUPPORTED status does not keep
                // coming back on later messages.
                if (user != null && user.getDrivingSdkStatus() == User.DrivingSdkStatus.UNSUPPORTED) {
                    LocationLogExporter.logExtraInfo(context, TAG, "Device was previously unsupported but is now supported. Setting local user status to unset.");
                    user.setDrivingSdkStatus(User.DrivingSdkStatus.UNSET);
                    UserManager.getInstance(context).setUser(user);
                }

                boolean isSdkEnabled;

                switch (msg.what) {

                    // Only trips that the listener flagged as valid and with at least one event
                    // are uploaded. A saved file is preferred over inline JSON, and the file is
                    // passed on so the upload and any retry can check that it still exists.
                    case TRIP_EVENT: {
                        Bundle bundle = msg.getData();
                        boolean isValid = bundle.getBoolean(".DriverBehavior.VALID_TRIP");
                        if (isValid) {
                            File file = (File) bundle.getSerializable(".DriverBehavior.DATA_FILE");
                            String tripJson;
                            if (file != null) {
                                tripJson = FileUtils.readFileContents(file);
                            } else {
                                tripJson = bundle.getString(".DriverBehavior.TRIP_JSON");
                            }
                            uploadTripData(tripJson, file);
                        }
                        break;
                    }

                    // Crash events have no validity flag and are always uploaded. They use the
                    // same file-or-inline choice as trips.
                    case CRASH_EVENT: {
                        Bundle bundle = msg.getData();
                        String eventJSON;
                        File file = (File) bundle.getSerializable(".DriverBehavior.DATA_FILE");
                        if (file != null) {
                            eventJSON = FileUtils.readFileContents(file);
                        } else {
                            eventJSON = bundle.getString(".DriverBehavior.EVENT_JSON");
                        }

                        uploadEventData(eventJSON, file);
                        break;
                    }

                    case FREE_COLLISION_EVENT: {
                        Bundle bundle = msg.getData();
                        String eventJSON;
                        File file = (File) bundle.getSerializable(".DriverBehavior.DATA_FILE");
                        if (file != null) {
                            eventJSON = FileUtils.readFileContents(file);
                        } else {
                            eventJSON = bundle.getString(".DriverBehavior.EVENT_JSON");
                        }
                        String msgToReport = "Report Free Collision Detection, Crash to platform here eventJSON= " + eventJSON;
                        break;
                    }
                    // arg1 is the number of this retry. A failed attempt schedules the next one
                    // only while arg1 < 5, so a failed upload gets at most five retries. A missing
                    // file ends the retries with only a log line.
                    case RETRY_MSG: {
                        final String logMsg = "Retrying " + msg.arg1;
                        FileLoggerApi.logMessage(context, TAG, logMsg);

                        if(msg.arg2 == SEND_RAW_DATA){
                            File file = (File) msg.obj;
                            if (file.exists()){
                                boolean success = DriverBehaviorHelper.sendRawExchangeToPlatform(TAG, context, getDriverBehaviorApi(), file);
                                if (!success && msg.arg1 < 5) {
                                    scheduleRetry(file, msg.arg1 + 1, SEND_RAW_DATA);
                                }
                            } else {
                                String msgFileAlreadyDeleted = "file " + file.getName() + " no longer exists; was likely moved to trash by job after sending";
                                FileLoggerApi.logMessage(context, TAG, msgFileAlreadyDeleted);
                            }

                        } else{
                            // file is null when the event travelled as inline JSON; in that case
                            // the send goes ahead without the file-exists check.
                            Object[] objs = (Object[]) msg.obj;
                            final JSONObject json = (JSONObject) objs[0];
                            final File file = (File) objs[1];

                            if (file != null && !file.exists()) {
                                String msgFileAlreadyDeleted = "file " + file.getName() + " no longer exists; was likely moved to trash by job after sending";
                                FileLoggerApi.logMessage(context, TAG, msgFileAlreadyDeleted);
                                break;
                            }

                            final boolean success = DriverBehaviorHelper.sendTripToPlatform(TAG, context, getDriverBehaviorApi(), getName(), json, file);
                            if (!success && msg.arg1 < 5) {
                                scheduleRetry(objs, msg.arg1 + 1, msg.arg2);
                            }
                        }
                        break;
                    }

                    // Asks the recorder to upload its logs only while the detector reports it
                    // available.
                    case UPLOAD_LOGS:
                        if (isSdkEnabled(prefs)) {
                            FileLoggerApi.logMessage(context, TAG, "requesting SDK to upload debug logs");
                            getSdkInterface().uploadLogs();
                        }
                        break;

                    // EXTRA_CRASH_ID defaults to null and EXTRA_IS_CRASH defaults to false when
                    // the cancel intent omitted them.
                    case CRASH_CANCELED:
                        Bundle bundle = msg.getData();
                        String crashId = bundle.getString(".DriverBehavior.EXTRA_CRASH_ID", null);
                        boolean isCrash = bundle.getBoolean("EXTRA_IS_CRASH");
                        String feedback = bundle.getString(".DriverBehavior.EXTRA_FEEDBACK");
                        handleCrashCanceled(crashId, isCrash, feedback);
                        break;

                    // Clearing the flag makes the shared block below fetch the admin watch lists
                    // again.
                    case INITIALIZED:
                        prefs.edit().putBoolean("PREF_REFRESHED_ADMIN_SETTINGS_DRIVER_BEHAVIOR", false).apply();
                        // falls through
                    case BOOTUP:
                    case POWER_CONNECTED:
                    case ACTION_APP_UPGRADED:
                        // Only an app upgrade re-enables the recorder directly, and only when it
                        // is available and the killswitch is off. The other codes rely on
                        // handleDrivingAnalysis below.
                        if (msg.what == ACTION_APP_UPGRADED && isSdkEnabled(prefs) && !Features.isEnabledForAnyCircle(context, "zdNotificationUpgradeKillswitch")) {
                            getSdkInterface().setEnabled(true);
                        }

                        // The flag is set only when refreshAdminPreferences stored at least one
                        // watch list. A refresh that fails is therefore tried again on the next
                        // BOOTUP, POWER_CONNECTED or upgrade message.
                        boolean refreshedAdminSettings = prefs.getBoolean("PREF_REFRESHED_ADMIN_SETTINGS_DRIVER_BEHAVIOR", false);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (!refreshedAdminSettings && refreshAdminPreferences()) {
                            editor.putBoolean("PREF_REFRESHED_ADMIN_SETTINGS_DRIVER_BEHAVIOR", true).apply();
                        }

                        // Updates the detector from the user before handleDrivingAnalysis decides
                        // whether to start or stop the recorder.
                        applyUserState(msg, prefs, context, user, editor, isDriveAnalysisEnabled(context));

                        handleDrivingAnalysis(msg, context);

                        if (msg.what == POWER_CONNECTED) {
                            handleBatteryCharging();
                        }

                        break;

                    // The extra comes from airplaneModeReceiver. Turning airplane mode off goes
                    // through startSdk, which checks again that the detector is enabled and that
                    // airplane mode is really off.
                    case AIRPLANE_CHANGED:
                        Bundle airplaneBundle = msg.getData();
                        boolean isAirplaneModeOn = airplaneBundle.getBoolean("EXTRA_IS_AIRPLANE_MODE_ON");
                        if (isAirplaneModeOn) {
                            stopSdk();
                        } else {
                            startSdk();
                        }
                        break;

                    // The recorder logout runs only if startSdk once marked it as logged in.
                    // Clearing the preferences also removes the cached device support and the last
                    // reported platform state, so the next user starts with fresh checks.
                    case LOGOUT:
                        stopSdk();
                        boolean loggedInSdk = prefs.getBoolean("PREF_DRIVER_BEHAVIOR_SDK_LOGGED_IN", false);
                        if (loggedInSdk) {
                            DriverBehavior.Recorder sdk = getSdkInterface();
                            sdk.logout();
                            FileLoggerApi.logMessage(context, TAG, "Logout of SDK");
                        }

                        prefs.edit().clear().apply();
                        stopSelf();
                        break;

                    // Only makes sure the recorder interface is built.
                    case SDK_STATE_EVENT:
                        getSdkInterface();
                        msg.getData();
                        break;

                    // The toggle is stored on the detector before startSdk runs, because startSdk
                    // starts the recorder only when detector.isSelfEnabled() is true. Turning
                    // analysis off also unregisters both receivers, so airplane-mode and battery
                    // changes no longer restart the recorder.
                    case ANALYSIS_TOGGLED:
                        Bundle extras = msg.getData();
                        boolean isOn = extras.getBoolean("EXTRA_IS_ANALYSIS_ON");

                        detector.setSelfEnabled(isOn);
                        Metrics.setDriveDetecting(isOn);

                        if (isOn) {
                            startSdk();
                        } else {
                            FileLoggerApi.logMessage(context, TAG, "Driving Analysis disabled Turn off SDK");
                            unregisterAirplaneModeReceiver();
                            unregisterBatteryReceiver();
                            stopSdk();
                        }

                        sendStatusToPlatform(isOn ? DriverBehavior.AnalysisState.ON : DriverBehavior.AnalysisState.OFF);
                        // The local user copy is updated and then refreshed through UserManager.
                        if (user != null) {
                            user.setDrivingSdkStatusOn(isOn);
                            UserManager.getInstance(context).setUser(user);
                            UserManager.getInstance(context).refresh();
                        }
                        break;

                    case SEND_TAG_FEEDBACK: {
                        Bundle data = msg.getData();
                        String tripId = data.getString(".DriverBehavior.TRIP_ID");
                        DriverBehavior.UserMode userMode = (DriverBehavior.UserMode) data.getSerializable("EXTRA_USER_MODE");
                        sendTagFeedback(tripId, userMode);
                        break;
                    }
                    case BATTERY_LOW:
                        isSdkEnabled = isSdkEnabled(prefs);
                        // The log reports a low battery only when the device is not charging.
                        if (isSdkEnabled) {
                            FileLoggerApi.logMessage(context, TAG, "Battery (OK/LOW) notification - Informing SDK about Battery level change. Is Low battery? " + (msg.what == BATTERY_LOW && !AndroidUtils.isCharging(getApplication())));
                            DriverBehavior.Recorder sdk = getSdkInterface();
                        }
                        break;
                    case BATTERY_OKAY:
                        isSdkEnabled = isSdkEnabled(prefs);
                        if (isSdkEnabled) {
                            FileLoggerApi.logMessage(context, TAG, "Battery (OK/LOW) notification - Informing SDK about Battery level change. Is Low battery? " + (msg.what == BATTERY_LOW && !AndroidUtils.isCharging(getApplication())));
                            DriverBehavior.Recorder sdk = getSdkInterface();
                        }
                        break;
                    case BATTERY_TRANSITION:
                        isSdkEnabled = isSdkEnabled(prefs);
                        if (isSdkEnabled) {
                            boolean isLowBattery = msg.getData().getBoolean("EXTRA_IS_LOW_BATTERY");
                            FileLoggerApi.logMessage(context, TAG, "Battery (OK/LOW) notification - Informing SDK about Battery level change. Is Low battery? " + isLowBattery);
                            DriverBehavior.Recorder sdk = getSdkInterface();
                        }
                        break;
                    case POWER_DISCONNECTED:
                        handleBatteryCharging();
                        break;
                    // First attempt at forwarding a raw file. On failure, retry 1 is tagged with
                    // SEND_RAW_DATA so that RETRY_MSG treats msg.obj as a File.
                    case SEND_RAW_DATA:
                        Bundle rawExchangeData = msg.getData();
                        File fileRawData = (File) rawExchangeData.getSerializable(".DriverBehavior.DATA_FILE");
                        boolean success = DriverBehaviorHelper.sendRawExchangeToPlatform(TAG, context, getDriverBehaviorApi(), fileRawData);
                        if (!success) {
                            scheduleRetry(fileRawData, 1, SEND_RAW_DATA);
                        }
                        break;
                }
            } else {
                stopSdk();
                stopSelf();
            }
        }
    }

    /**
     * isDriveAnalysisActive needs both the feature to be enabled and the detector's self-enabled
     * flag read from preferences. Otherwise the recorder is stopped.
     */
    private void handleDrivingAnalysis(Message msg, Context context) {
        if (isDriveAnalysisActive(context)) {
            startSdk();
        } else {
            FileLoggerApi.logMessage(context, TAG, "drivingAnalysis turned off. Turn off SDK");

            stopSdk();
        }
    }

    /**
     * Passes the user and the feature flag to the detector so it can recompute its self-enabled
     * state.
     */
    private void applyUserState(Message msg, SharedPreferences prefs, Context context, User user, SharedPreferences.Editor editor, boolean isDriveAnalysisEnabled) {
        detector.updateSelfEnabled(user, isDriveAnalysisEnabled);
    }

    /**
     * When dvbSupportDeviceDebug is on, the device counts as supported without asking the
     * recorder. Otherwise recorder.initialize decides. On IOException nothing is cached and
     * deviceSupported keeps its old value, so an unknown device is checked again on the next
     * message. On success the result is written to the driver preferences with a timestamp, copied
     * to the default preferences under PREF_DRIVING_ANALYSIS_SUPPORTED, stored in the field and
     * reported to the platform.
     */
    private void checkDeviceSupport(SharedPreferences prefs) {
        boolean isSupported;

        try {
            if (Features.isEnabledForAnyCircle(getBaseContext(), "dvbSupportDeviceDebug")) {
                isSupported = true;
            } else {
                DriverBehavior.Recorder sdk = getSdkInterface();
                isSupported = sdk.initialize(this);
                MetricsApi.trackEvent(this, "driving-supported", "supported", isSupported);
            }
        } catch (IOException e) {
            L360Log.logError(TAG, e.getMessage(), e);
            Metrics.logEvent("dvb-device-support-fail");
            FileLoggerApi.logMessage(this, TAG, "Device supported failure " + e.getMessage());
            return;
        }

        prefs.edit()
                .putBoolean("PREF_DEVICE_SUPPORT", isSupported)
                .putLong("PREF_DEVICE_SUPPORT_CHECKED_TIME", System.currentTimeMillis())
                .apply();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings.edit().putBoolean("PREF_DRIVING_ANALYSIS_SUPPORTED", isSupported).apply();
        deviceSupported = isSupported;
        FileLoggerApi.logMessage(this, TAG, "Device supported? " + deviceSupported);

        sendStatusToPlatform(deviceSupported ? DriverBehavior.AnalysisState.SUPPORTED : DriverBehavior.AnalysisState.UNSUPPORTED);
    }

    /**
     * Built once per service instance with the user id, the shared static listener and the API
     * client. Later calls return the same object.
     */
    private DriverBehavior.Recorder getSdkInterface() {
        if (this.sdkInterface == null) {
            String userId = getName();
            final String logMsg = "Building dvb sdk interface with userID " + userId;
            this.sdkInterface = DriverBehaviorSdkFactory.createDefaultSdk(getApplicationContext(), userId, getSdkListener(), getDriverBehaviorApi());
        }
        return this.sdkInterface;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * listener.
     */
    public static DriverBehavior.EventCallback getSdkListener() {
        if (sdkListener == null) {
            synchronized (DriverBehaviorService.class) {
                if (sdkListener == null) createSdkListener();
            }
        }
        return sdkListener;
    }

    /**
     * The callbacks run with the Context the recorder supplies. They turn trip and crash results
     * into broadcasts that onStartCommand matches, so the later work happens on the service's
     * worker thread.
     */
    private static void createSdkListener() {
        sdkListener = new DriverBehavior.EventCallback() {

            // Counts the events by type, builds {"events": [...]}, logs a drive_end metric and
            // broadcasts TRIP_ANALYZED. For example, two HARD_BRAKING events and one SPEEDING
            // event lasting 30000 ms give hard_brake 2, speeding 1 and high_speed_duration 30.
            @Override
            public void onTripEndedWithEvents(Context context, Trip trip, List<DriverEvent> list) {

                boolean isValid = trip.getTripType() != TripType.INVALID;
                LocationLogExporter.logExtraInfo(context, TAG, "TripAnalyzed reported from SDK TripId: " + trip.getId() + " isValid " + isValid);

                JSONObject tripJSON = new JSONObject();
                JSONArray eventArray = new JSONArray();
                int hardBrakingCount = 0, rapidAccellCount = 0, distrationCount = 0, speedingCount = 0;
                long distractedDurationInMs = 0, speedingDurationInMs = 0;


                for (DriverEvent event : list) {
                    // An event whose toJson throws JSONException is neither counted nor added,
                    // because counting happens after the serialization inside the same try.
                    try {
                        JSONObject eventJSON = event.toJson();

                        eventJSON.toString();

                        // the trip's own values are written into the TRIP_END event
                        if (event.getEventType() == EventType.TRIP_END) {
                            trip.writeJson(eventJSON);
                        }
                        switch (event.getEventType()) {
                            case HARD_BRAKING:
                                hardBrakingCount++;
                                break;
                            case SPEEDING:
                                speedingCount++;
                                // SPEEDING and DISTRACTED events must be TripEndedEvent instances,
                                // because their duration is read through this cast.
                                speedingDurationInMs += ((TripEndedEvent) event).getDuration();
                                break;
                            case RAPID_ACCELERATION:
                                rapidAccellCount++;
                                break;
                            case DISTRACTED:
                                distrationCount++;
                                distractedDurationInMs += ((TripEndedEvent) event).getDuration();
                                break;
                        }

                        eventArray.put(eventJSON);
                    } catch (JSONException je) {
                        je.getMessage();
                    }
                }

                // With no serialized events, tripJSON stays an empty object and VALID_TRIP becomes
                // false, so the handler uploads nothing.
                boolean eventsAdded = false;
                if (eventArray.length() > 0) {
                    try {
                        tripJSON.put("events", eventArray);
                        eventsAdded = true;
                    } catch (JSONException je) {
                        je.getMessage();
                    }
                }

                // Alternating key and value pairs for the metric. Durations are converted from
                // milliseconds to whole seconds by integer division, so 61500 ms becomes 61.
                // vendor is the literal text "null" when the trip has no SDK info.
                final Object[] tripAnalysisParams = {
                        "is_analyzed", true,
                        "is_valid", isValid,
                        "timestamp", System.currentTimeMillis(),
                        "miles", UnitConverter.metersToMiles(trip.getDistance()),
                        "top_speed", trip.getTopSpeed(),
                        "hard_brake", hardBrakingCount,
                        "rapid_accel", rapidAccellCount,
                        "phone_usage", distrationCount,
                        "speeding", speedingCount,
                        "average_speed", trip.getAverageSpeed(),
                        "phone_usage_duration", distractedDurationInMs / 1000,
                        "high_speed_duration", speedingDurationInMs / 1000,
                        "vendor", trip.getSdk() != null ? trip.getSdk().getVendor() : "null"
                };

                Metrics.logEvent("drive_end", tripAnalysisParams);

                String tripId = trip.getId();
                String sTripJSON = tripJSON.toString();
                Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.TRIP_ANALYZED");
                intent.putExtra(".DriverBehavior.TRIP_ID", tripId);

                // By default the trip JSON is saved to a file and only the file travels in the
                // intent. If saving returns null, or the killswitch is on, the JSON travels inline
                // in the intent.
                if (!Features.isEnabledForAnyCircle(context, "dvbSerializeTripKillswitch")) {
                    DriverBehaviorFileDelegate delegate = new DriverBehaviorFileDelegate(context);
                    File tripFile = delegate.saveTrip(tripId, sTripJSON);
                    if (tripFile != null) {
                        intent.putExtra(".DriverBehavior.DATA_FILE", tripFile);
                    } else {
                        intent.putExtra(".DriverBehavior.TRIP_JSON", sTripJSON);
                    }
                } else {
                    intent.putExtra(".DriverBehavior.TRIP_JSON", sTripJSON);
                }
                intent.putExtra(".DriverBehavior.VALID_TRIP", isValid && eventsAdded);
                context.sendBroadcast(intent);
            }

            // Only logs the trip end. A null trip is treated as invalid.
            @Override
            public void onTripEnded(Context context, Trip trip) {
                boolean isValid = (trip != null && trip.getTripType() != TripType.INVALID);

                if (isValid) {
                    LocationLogExporter.logExtraInfo(context, TAG, "TripEnd reported from SDK " + trip.toString() + " isValid true");
                } else {
                    LocationLogExporter.logExtraInfo(context, TAG, "Invalid TripEnd reported from SDK");
                }
            }

            /**
             * Forwards a raw data file from the SDK to the service when forwarding is enabled.
             *
             * @param context  Application Context
             * @param filePath raw data file
             * @param dataType type of the file; 2 is a collision, anything else a trip summary
             */
            @Override
            public void onFileSent(Context context, File filePath, int dataType) {
                // Nothing is forwarded unless dvbRawDataForwarding is on. The size is reported in
                // KiB as a float, for example 3072 bytes gives 3.0. The broadcast becomes a
                // SEND_RAW_DATA message in the service.
                if (Features.isEnabledForAnyCircle(context, "dvbRawDataForwarding")) {
                    String rawDataType = dataType == 2 ? "collision" : "trip_summary";
                    float fileSize = filePath.length() / (float)1024;
                    MetricsApi.trackEvent(context, "raw-data-exchange", "type", rawDataType, "size", fileSize);

                    Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.RAW_DATA_EXCHANGE");
                    intent.putExtra(".DriverBehavior.DATA_FILE", filePath);
                    intent.putExtra(".DriverBehavior.RAW_DATA_TYPE", dataType);
                    context.sendBroadcast(intent);
                }
            }

            // Logging only; the trip start triggers no other work.
            @Override
            public void onTripStarted(Context context, TripStartEvent event) {
                FileLoggerApi.logMessage(context, TAG, "TripStart reported from SDK " + event.toString());
            }

            /**
             * Handler for Crash Callback
             *
             * @param context Application Context
             * @param crash   Crash event
             */
            @Override
            public void onCrashDetected(Context context, CrashEvent crash) {

                // When serializing the crash fails, eventJSON stays null and nothing else happens,
                // not even the metric.
                FileLoggerApi.logMessage(context, TAG, "Crash reported from SDK! " + crash.toString());

                String eventJSON = null;
                try {
                    eventJSON = crash.toJson().toString();
                } catch (JSONException je) {
                    je.getMessage();
                }

                // The metric includes the active circle's SKU id when there is one.
                if (eventJSON != null) {
                    Circle circle = CirclesManager.getInstance(context).getActiveCircle();
                    if (circle != null && circle.getSkuId() != null) {
                        String skuId = circle.getSkuId();
                        Metrics.logEvent("crash-detected",
                                "confidence", Metrics.priorityLabel(crash.getVariant()),
                                "skuID", skuId);
                    } else {
                        Metrics.logEvent("crash-detected", "confidence", Metrics.priorityLabel(crash.getVariant()));
                    }

                    // With premiumDpLite on, only the metric is logged: no notification is shown
                    // and no crash broadcast is sent.
                    if (Features.isEnabledForAnyCircle(context, "premiumDpLite")) return;

                    // handleCrash receives sendCrashDetected as the callback that sends the event,
                    // and two notification paths: a question shown without detection and a crash
                    // notification shown with detection.
                    ArityDriveUtils.handleCrash(context, crash, eventJSON, DriverBehaviorService::sendCrashDetected, new ArityDriveUtils.CrashDetectionHandler() {
                        @Override
                        public void handleWithoutDetection(Context context, CrashEvent crash, boolean completed) {
                            CrashNotifications.showCrashQuestion(context, crash, false);
                        }

                        @Override
                        public void handleWithDetection(Context context, CrashEvent crash, boolean completed) {
                            CrashNotifications.showCrashNotification(context, crash, false);
                        }
                    });
                }
            }
        };
    }

    /**
     * Works like the trip path. The event JSON is saved to a file unless the killswitch is on or
     * saving returns null, in which case the JSON goes inline. The broadcast becomes a CRASH_EVENT
     * message that uploads it.
     */
    public static void sendCrashDetected(Context context, String eventJSON) {

        Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.CRASH_DETECTED");
        if (!Features.isEnabledForAnyCircle(context, "dvbSerializeCrashKillswitch")) {
            DriverBehaviorFileDelegate delegate = new DriverBehaviorFileDelegate(context);
            File crashFile = delegate.saveEvent(eventJSON);
            if (crashFile != null) {
                intent.putExtra(".DriverBehavior.DATA_FILE", crashFile);
            } else {
                intent.putExtra(".DriverBehavior.EVENT_JSON", eventJSON);
            }
        } else {
            intent.putExtra(".DriverBehavior.EVENT_JSON", eventJSON);
        }
        context.sendBroadcast(intent);
    }

    private void handleCrashCanceled(String eventId, boolean isCrash, String comment) {
        // only makes sure the SDK interface is built
        DriverBehavior.Recorder sdk = getSdkInterface();
    }

    private void sendTagFeedback(String tripId, DriverBehavior.UserMode status) {
        // only makes sure the SDK interface is built
        DriverBehavior.Recorder sdk = getSdkInterface();
    }

    /**
     * CHECK_DEVICE_SUPPORTED has no case of its own in the switch. The check runs in the preamble
     * of handleMessage because deviceSupported is null at this point. This method needs handler to
     * exist, so it is only called from initialize after the handler has been created.
     */
    private void scheduleDeviceSupportCheck() {
        Message msg = handler.obtainMessage();
        msg.what = MessageHandler.CHECK_DEVICE_SUPPORTED;
        handler.sendMessage(msg);
    }

    /**
     * Called by initialize. The detector logs through LocationLogExporter and shares the driver
     * preferences, the recorder and a Clock. Building it also builds the recorder interface.
     */
    @Override
    protected DriveServiceHelper getDetector() {
        DriveServiceHelper.FileLogger fileLogger = new DriveServiceHelper.FileLogger() {
            @Override
            public void log(String msg) {
                LocationLogExporter.logExtraInfo(DriverBehaviorService.this, TAG, msg);
            }
        };

        SharedPreferences prefs = DriverBehaviorHelper.getPreferences(this);
        Clock clock = new Clock();
        return new DriveServiceV2Helper(fileLogger, prefs, getSdkInterface(), clock);
    }

    /**
     * Caches the id in name after the first call that gives a non-empty value. An empty result
     * makes the next call try getOrCreateUserId again.
     */
    @Override
    protected String getName() {
        if (TextUtils.isEmpty(name)) {
            name = DriverBehaviorHelper.getOrCreateUserId(TAG, this);
        }
        return name;
    }

    /**
     * Does nothing unless the detector is self-enabled. Both receivers are registered even when
     * airplane mode is on, so that turning airplane mode off later can start the recorder. The
     * logged-in flag set here is what the LOGOUT case checks before calling the recorder's logout.
     */
    private void startSdk() {
        Context context = getApplicationContext();
        boolean isFeatureEnabled = isDriveAnalysisEnabled(context);
        if (detector.isSelfEnabled()) {
            final String logMsg = "Making sure SDK is setup and is running";
            FileLoggerApi.logMessage(this, TAG, logMsg);
            registerAirplaneModeReceiver();
            registerBatteryReceiver();
            if (AndroidUtils.isAirplaneModeOn(this)) {
                stopSdk();
            } else {
                final SharedPreferences prefs = DriverBehaviorHelper.getPreferences
                        (this);
                getSdkInterface().setEnabled(true);
                prefs.edit().putBoolean("PREF_DRIVER_BEHAVIOR_SDK_LOGGED_IN", true).apply();

                SettingsProvider.setStrings(this, "pref_drive_analysis_state",
                        DriverBehavior.AnalysisState.ON.toString());
            }
        } else {
            FileLoggerApi.logMessage(this, TAG, "Feature enabled? " +
                    isFeatureEnabled + " or analysis off. Ignoring start SDK request");
        }
    }

    /**
     * Stops the recorder only while the detector reports it available, but records OFF locally in
     * every case. computeAnalysisState later reads that stored value.
     */
    private void stopSdk() {
        SharedPreferences prefs = DriverBehaviorHelper.getPreferences(this);
        if (isSdkEnabled(prefs)) {
            final String logMsg = "Stopping SDK";
            FileLoggerApi.logMessage(this, TAG, logMsg);
            DriverBehavior.Recorder sdk = getSdkInterface();
            sdk.stop();
        }
        SettingsProvider.setStrings(this, "pref_drive_analysis_state", DriverBehavior.AnalysisState.OFF.toString());
    }

    /**
     * Availability comes from the detector alone.
     */
    private boolean isSdkEnabled(SharedPreferences prefs) {
        return detector.isAvailable();
    }

    /**
     * The null check keeps it from being registered twice. A system broadcast without the "state"
     * extra is ignored. Otherwise the state is passed on as ACTION_AIRPLANE_MODE_CHANGED with
     * EXTRA_IS_AIRPLANE_MODE_ON.
     */
    private void registerAirplaneModeReceiver() {
        if (airplaneModeReceiver == null) {
            IntentFilter actionReceiver = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            airplaneModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.hasExtra("state")) {
                        boolean isAirplaneModeOn = intent.getBooleanExtra("state", false);
                        Intent airplaneIntent = ActionIntentFactory.createIntent(context, ".DriverBehavior.ACTION_AIRPLANE_MODE_CHANGED");
                        airplaneIntent.putExtra("EXTRA_IS_AIRPLANE_MODE_ON", isAirplaneModeOn);
                        context.sendBroadcast(airplaneIntent);
                        final String logMsg = "Airplane mode service state changed to : "
                                + isAirplaneModeOn;
                    }
                }
            };
            registerReceiver(airplaneModeReceiver, actionReceiver);
        }
    }

    /**
     * Listens for power connected, power disconnected, battery low and battery okay, and passes
     * each action on as the broadcast that SharedIntents.getSystemBroadcastIntent returns. When
     * that call returns null, nothing is sent.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            IntentFilter actionReceiver = new IntentFilter();
            actionReceiver.addAction(Intent.ACTION_POWER_CONNECTED);
            actionReceiver.addAction(Intent.ACTION_POWER_DISCONNECTED);
            actionReceiver.addAction(Intent.ACTION_BATTERY_LOW);
            actionReceiver.addAction(Intent.ACTION_BATTERY_OKAY);
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Intent messageIntent = SharedIntents.getSystemBroadcastIntent(context, intent.getAction());
                    if (messageIntent != null) {
                        context.sendBroadcast(messageIntent);
                        final String logMsg = "sending implicit broadcast:" + messageIntent;
                    }
                }
            };
            registerReceiver(batteryReceiver, actionReceiver);
        }
    }

    /**
     * The field is cleared only when unregistering succeeds. A failure is reported through
     * Life360SilentException.report and does not stop the caller.
     */
    private void unregisterAirplaneModeReceiver() {
        if (airplaneModeReceiver != null) {
            try {
                unregisterReceiver(airplaneModeReceiver);
                airplaneModeReceiver = null;
            } catch (Exception e) {
                Life360SilentException.report(e);
            }
        }
    }

    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            try {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (Exception e) {
                Life360SilentException.report(e);
            }
        }
    }

    /**
     * Only logs the battery level and charging state while the recorder is available, and builds
     * the recorder interface. isLowBattery uses a 20% threshold.
     */
    private void handleBatteryCharging() {
        SharedPreferences prefs = DriverBehaviorHelper.getPreferences(this);
        if (isSdkEnabled(prefs)) {
            FileLoggerApi.logMessage(this, TAG, "handleBatteryCharging - isLowBattery =  " + isLowBattery(getApplication()));
            FileLoggerApi.logMessage(this, TAG, "handleBatteryCharging - isCharging =  " + AndroidUtils.isCharging(getApplication()));
            FileLoggerApi.logMessage(this, TAG, "handleBatteryCharging - Informing SDK about Battery level change. Is Low battery? " + (isLowBattery(getApplication()) && !AndroidUtils.isCharging(getApplication())));
            DriverBehavior.Recorder sdk = getSdkInterface();
        }
    }

    /**
     * Sends nothing when the feature is disabled or the API error counters report too many 401 or
     * 403 errors. A state equal to the last one sent is skipped unless dvbRepeatStatusKillswitch
     * is on. The POST is synchronous with the body {"enabled": "<state>"}; a failure is only
     * tracked as a metric and is not retried.
     */
    private void sendStatusToPlatform(DriverBehavior.AnalysisState newState) {
        boolean isFeatureEnabled = isDriveAnalysisEnabled(getApplicationContext());
        FileLoggerApi.logMessage(this, TAG, "sendStatusToPlatform - driverBehavior flag = " + isFeatureEnabled);
        if (!isFeatureEnabled) return;

        if (ApiErrorCounter.hasTooMany401Errors(this) || ApiErrorCounter.hasTooMany403Errors(this)) {
            final String logMsg = "Skip sendStatusToPlatform cause api error 401 Count= "
                    + ApiErrorCounter.get401ErrorCount(this) + " :403 error count=" + ApiErrorCounter.get403ErrorCount(this);
            return;
        }

        final SharedPreferences prefs = DriverBehaviorHelper.getPreferences(this);
        // The enum ordinal is stored, so reordering the AnalysisState constants would change which
        // saved value matches which state. -1 means no state has been sent yet.
        int previousState = prefs.getInt("PREF_SDK_STATE_UPDATED_ON_PLATFORM", -1);
        if (previousState == newState.ordinal() && !Features.isEnabledForAnyCircle(this, "dvbRepeatStatusKillswitch")) {
            final String logMsg = "State has not changed since last updated. State = " + newState.toString();
            LocationLogExporter.logExtraInfo(this, TAG, logMsg);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            String state = newState.toString();
            json.put("enabled", state);
            RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), json.toString());
            retrofit2.Response<Void> response = getDriverBehaviorApi().postDriveAnalysisStatus(jsonBody).execute();
            if (response.isSuccessful()) {
                prefs.edit().putInt("PREF_SDK_STATE_UPDATED_ON_PLATFORM", newState.ordinal()).apply();
                SettingsProvider.setStrings(DriverBehaviorService.this, "pref_drive_analysis_state", newState.toString());
            } else {
                MetricsApi.trackAnswersEvent(this, "dvb-status-request-error", "error", response.message(), "response-code", String.valueOf(response.code()));
            }
        } catch (JSONException | IOException e) {
            L360Log.logError(TAG, e.getMessage(), e);
        }
    }

    /**
     * JSON that cannot be parsed is dropped without a retry. A failed send schedules retry 1 with
     * request type 1, which RETRY_MSG handles as a trip or event upload.
     */
    private void uploadTripData(String tripJSON, File file) {
        JSONObject json = DriverBehaviorHelper.getTripJson(TAG, this, tripJSON);
        if (json == null) return;
        boolean tripUploaded = DriverBehaviorHelper.sendTripToPlatform(TAG, this, getDriverBehaviorApi(), getName(), json, file);
        if (!tripUploaded) scheduleRetry(new Object[]{json, file}, 1, 1);
    }

    /**
     * Works like uploadTripData but parses with getEventJson. Crash events go through the same
     * sendTripToPlatform call and the same retry path.
     */
    private void uploadEventData(String eventJSON, File file) {
        JSONObject json = DriverBehaviorHelper.getEventJson(TAG, this, eventJSON);
        if (json == null) return;
        boolean tripUploaded = DriverBehaviorHelper.sendTripToPlatform(TAG, this, getDriverBehaviorApi(), getName(), json, file);
        if (!tripUploaded) scheduleRetry(new Object[]{json, file}, 1, 1);
    }

    /**
     * Starting from retry 1, the five possible retries wait 2, 5, 8, 11 and 14 minutes; retry 5 is
     * 4 × 180000 + 120000 = 840000 ms. The retryCount precondition is checked only after the
     * message has been filled in.
     */
    private void scheduleRetry(Object data, int retryCount, int requestType) {
        final String logMsg = "posting retry " + retryCount;
        FileLoggerApi.logMessage(this, TAG, logMsg);
        Message msg = handler.obtainMessage();
        msg.what = MessageHandler.RETRY_MSG;
        msg.arg1 = retryCount;
        msg.arg2 = requestType;
        msg.obj = data;
        Preconditions.checkArgument(retryCount > 0);
        // two minutes for the first retry, three more minutes for each further one
        double delay = ((retryCount - 1) * 120000L) * 1.5 + 120000.0;
        handler.sendMessageDelayed(msg, (long) delay);
    }

    /**
     * The client is cached, but getApi is called on each use.
     */
    private com.miritec.android.driver_behavior.network.DriverBehaviorApi getDriverBehaviorApi() {
        if (apiFactory == null) {
            apiFactory = new DriverBehaviorClient(this);
        }
        DriverBehaviorApi api = apiFactory.getApi();
        return api;
    }

    /**
     * Fetches the driver-behavior watch list for each circle where the user is an admin. A circle
     * is skipped only when the member record exists and is not an admin, so a user missing from a
     * circle is still queried. Each list is stored as a string set under the key prefix followed
     * by the circle id. An IOException skips only that circle. The method returns true if at least
     * one list was stored.
     */
    private boolean refreshAdminPreferences() {
        Circles circles = CirclesManager.getInstance(this).getCircles();
        if (circles == null) return false;

        if (ApiErrorCounter.hasTooMany401Errors(this)) {
            final String logMsg = "Skip refreshAdminPreferences cause api error 401 Count="
                    + ApiErrorCounter.get401ErrorCount(this);
            return false;
        }

        boolean refreshedAtleastOnce = false;
        for (Circle circle : circles) {
            if (circle == null) continue;
            String circleId = circle.getId();
            FamilyMember member = circle.getFamilyMember(UserManager.getInstance(this).getUserId());

            if (member != null && !member.isAdmin()) continue;

            try {
                retrofit2.Response<DriverBehaviorResponse.WatchList> response = getDriverBehaviorApi().getDriverBehaviorWatchList(circleId).execute();
                if (response.isSuccessful()) {
                    List<String> watchList = response.body().getWatchList();
                    HashSet<String> set = new HashSet<String>(watchList);
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST" + circleId, set)
                            .apply();
                    refreshedAtleastOnce = true;
                }
            } catch (IOException e) {
                e.getMessage();
            }
        }
        return refreshedAtleastOnce;
    }

    /**
     * Drive analysis counts as enabled exactly when the user is eligible under
     * DriveServiceHelper.isLiteEligible.
     */
    public static boolean isDriveAnalysisEnabled(Context context) {
        return DriveServiceHelper.isLiteEligible(context);
    }

    /**
     * Reads the self-enabled flag from the DriverBehaviorPrefs.xml preferences in multi-process
     * mode, and only when the feature is enabled.
     */
    public static boolean isDriveAnalysisActive(Context context) {
        if (!isDriveAnalysisEnabled(context)) return false;
        SharedPreferences prefs = context.getSharedPreferences("DriverBehaviorPrefs.xml", Context.MODE_MULTI_PROCESS);
        boolean isActive = DriveServiceV2Helper.readSelfEnabled(context, prefs);
        return isActive;
    }

    public static String getAnalysisState(Context context) {
        return computeAnalysisState(context);
    }

    /**
     * If no state has been sent to the platform yet, which includes after a logout cleared the
     * preferences, the result is ON or OFF from feature eligibility alone. Otherwise the stored
     * local state decides: UNSUPPORTED stays UNSUPPORTED, and any other value is ON only if it
     * equals ON's text, so a stored "OFF" gives OFF.
     */
    private static String computeAnalysisState(Context context) {
        DriverBehavior.AnalysisState state = DriverBehavior.AnalysisState.UNSUPPORTED;
        if (!DriverBehaviorHelper.getPreferences(context).contains("PREF_SDK_STATE_UPDATED_ON_PLATFORM")) {
            boolean isOn = isDriveAnalysisEnabled(context);
            state = isOn ? DriverBehavior.AnalysisState.ON : DriverBehavior.AnalysisState.OFF;
        } else {
            String setState = SettingsProvider.getString(context, "pref_drive_analysis_state", DriverBehavior.AnalysisState.OFF.toString());
            if (DriverBehavior.AnalysisState.UNSUPPORTED.toString().equals(setState)) {
                state = DriverBehavior.AnalysisState.UNSUPPORTED;
            } else {
                setState = SettingsProvider.getString(context, "pref_drive_analysis_state", DriverBehavior.AnalysisState.ON.toString());
                state = setState.equals(DriverBehavior.AnalysisState.ON.toString()) ? DriverBehavior.AnalysisState.ON : DriverBehavior.AnalysisState.OFF;
            }
        }
        return state.name();
    }

    /**
     * Returns true when no check has been stored yet, so an unknown device counts as supported.
     */
    public static boolean isDeviceSupported(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DriverBehaviorPrefs.xml", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("PREF_DEVICE_SUPPORT", true);
    }

    /**
     * A battery percentage that cannot be read counts as full, so the device is not reported as
     * low.
     */
    private static boolean isLowBattery(Context context) {
        return AndroidUtils.getBatteryPercentageOrFull(context) < 20.0F;
    }

    /**
     * Nothing is broadcast when drive analysis is not enabled, so the toggle never reaches the
     * service in that case.
     */
    public static void sendAnalysisToggled(Context context, boolean isOn) {
        boolean isEnabled = isDriveAnalysisEnabled(context);
        if (!isEnabled) return;

        Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.ACTION_DRIVING_ANALYSIS_TOGGLED");
        intent.putExtra("EXTRA_IS_ANALYSIS_ON", isOn);
        context.sendBroadcast(intent);
    }

    /**
     * onStartCommand accepts this action even when drive analysis is disabled.
     */
    public static void sendLogout(Context context) {
        Intent intent = ActionIntentFactory.createIntent(context, ".SharedIntents.ACTION_LOGOUT");
        context.sendBroadcast(intent);
    }

    public static void sendAppUpgraded(Context context) {
        Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.ACTION_APP_UPGRADED");
        context.sendBroadcast(intent);
    }

    /**
     * The extra keys must match the ones the CRASH_CANCELED case reads, and a missing crash id is
     * read back as null.
     */
    public static void sendCrashCanceled(Context context, String crashId, boolean isCrash, String feedback) {
        Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.ACTION_CRASH_CANCELED");
        intent.putExtra(".DriverBehavior.EXTRA_CRASH_ID", crashId);
        intent.putExtra("EXTRA_IS_CRASH", isCrash);
        intent.putExtra(".DriverBehavior.EXTRA_FEEDBACK", feedback);
        context.sendBroadcast(intent);
    }

    /**
     * The user mode is sent as a Serializable extra, and SEND_TAG_FEEDBACK reads it back with a
     * cast.
     */
    public static void sendTagFeedbackRequest(Context context, String tripId, DriverBehavior.UserMode userMode) {
        Intent intent = ActionIntentFactory.createIntent(context, ".DriverBehavior.ACTION_SEND_TAG_FEEDBACK");
        intent.putExtra("EXTRA_USER_MODE", userMode);
        intent.putExtra(".DriverBehavior.TRIP_ID", tripId);
        context.sendBroadcast(intent);
    }

}
