/*
 * Keeps the circle, member, place and location data held by the circle manager current by running
 * server requests inside an Android service, and pushes each change to the rest of the app as
 * broadcasts. Static helpers build intents, and onStartCommand dispatches them by the suffix of
 * their action. Asynchronous calls answer any queued ResultReceivers and then call finishTask,
 * which pairs with the start id recorded for that command so the service can stop once background
 * work drains. Binding marks the app as foreground: it starts a full circle refresh, alarm-driven
 * history polling or a smart real-time cycle, and an MQTT connection whose location messages
 * update members directly. Unbinding cancels those timers and disconnects MQTT, and bound clients
 * can watch MQTT connection states through StateConnection.
 */
package com.miritec.android.core.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.emergency_contacts.ContactsSyncService;
import com.miritec.android.location.batching.LocationFilter;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.android.mqtt.MqttMessage;
import com.miritec.android.mqtt.MqttSessionStats;
import com.miritec.android.mqtt.MqttSessionStatsImpl;
import com.miritec.android.mqtt.MqttStatus;
import com.miritec.android.mqtt.MqttUtils;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.receivers.AppStatusReceiver;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.ApiErrorCounter;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.ForegroundStopTimer;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MemberHistoryParser;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.falx.FalxManager;
import com.miritec.utils360.error_handling.Life360SilentException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * runs in background to communicate with server and update stored data
 */
public class UpdateService extends Service {

    /**
     * Log tag for messages from service methods. The numbered TAG_n constants are passed instead
     * when each static helper starts the service.
     */
    private static final String TAG = "UpdateService";

    /**
     * Backoff delay for failed refreshes, shared by all instances because it is static.
     * scheduleAlarm uses the current value for a failed attempt, then doubles it up to a cap of
     * 60000, and resets it to 1000 after any success. Consecutive failures are therefore retried
     * after 1000, 2000, 4000, 8000, 16000, 32000 and then 60000 ms, since 64000 exceeds the cap.
     */
    private static int retryDelayMs = 1000;

    /**
     * Two MQTT reconnects whose elapsed-realtime gap is shorter than this many milliseconds count
     * as a reconnect cycle in isReconnectCycle.
     */
    private static long RECONNECT_WINDOW_MS = 3000;

    /**
     * True from the first onRebind until onUnbind. It gates polling, retry alarms and smart
     * real-time, and it decides whether finishTask stops the service.
     */
    private boolean foreground = false;
    /**
     * Receivers waiting on a full circles load, the active circle load and a places load.
     * notifyReceivers sends each one 1 or 2 but clears the list only on success, so after a
     * failure they stay queued and are called again by the next attempt.
     */
    private ArrayList<ResultReceiver> circlesReceivers = new ArrayList<>();
    private ArrayList<ResultReceiver> activeCircleReceivers = new ArrayList<>();
    private ArrayList<ResultReceiver> placesReceivers = new ArrayList<>();

    /**
     * Start ids from onStartCommand in arrival order. Every command removes one id through
     * finishTask, either at the end of onStartCommand or in the callback of its network request.
     * hasPendingTasks reports whether any remain.
     */
    private final ArrayList<Integer> startIds = new ArrayList<>();
    /**
     * Created in initializeManagers. onStartCommand calls stopForegroundSoon on it after a start
     * requested as foreground, and onDestroy releases it.
     */
    private ForegroundStopTimer wakeLock;

    private UserManager userSession;
    private CirclesManager circleManager;

    /**
     * Counts the short 5000 ms retries handed out by nextRetryDelay. It is reset to zero each time
     * the service becomes foreground.
     */
    private int circleRetryCount = 0;
    /**
     * Number of history polls scheduled in the current foreground session. scheduleLocationUpdate
     * stops rescheduling once it reaches 20, and onRebind resets it.
     */
    private int smartRequestCount = 0;

    private AlarmManager alarmManager;
    /**
     * Time of the last history poll in seconds (current millis divided by 1000). The members
     * history request passes it so the server returns locations from that point on.
     */
    private long lastPollTime = 0;
    /**
     * Wall-clock millis when the service last became foreground. isSmartRealTimeDue measures the
     * ten-minute smart real-time window from it, and onUnbind sets it back to 0.
     */
    private long lastForegroundTime = 0;

    /**
     * Registered on the local broadcast bus in initializeManagers. It matches the action by
     * suffix, so the package prefix added to the action does not matter.
     */
    private BroadcastReceiver circleSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
                onActiveCircleSwitched();
            }
        }
    };

    /**
     * One client is kept across foreground sessions while a user is signed in, because closeMqtt
     * only closes it and drops the reference when no user is authenticated. mqttStats is recreated
     * on every connectMqtt call.
     */
    private MqttClient mqttClient;
    private MqttSessionStats mqttStats;
    /**
     * Set only after a subscribe call reports success. It is cleared on connection loss and before
     * an unsubscribe starts, and isMqttLive requires it to be non-null.
     */
    private String subscribedTopic;
    /**
     * Subscription to the client's message stream. It is replaced on each successful subscribe and
     * disposed on unsubscribe, so only one consumer handles incoming messages.
     */
    private Disposable topicSubscription;

    /**
     * Timestamp of the newest location applied from MQTT, or 0 when none has arrived since the
     * last subscribe or disconnect. A value of 0 keeps isMqttLive false, so polling goes on until
     * real data flows. The first message applied while it is 0 emits SUBSCRIBED_RECEIVED.
     */
    private long lastMemberUpdateTime;

    /**
     * Makes initializeManagers run once per service instance, from whichever of onRebind or
     * onStartCommand comes first. It is set in a finally block, so a failed initialization is not
     * retried.
     */
    private boolean initialized;
    private boolean falxBatteryEnabled;
    private FalxManager falxManager;

    /**
     * Asks the service to move the current user's marker to a new fix, passed as a Parcelable
     * extra. onStartCommand applies it only if the location filter judges it similar to the stored
     * fix.
     */
    public static void startSelfLocationUpdate(Context context, Location location) {
        Intent intent = new Intent(context, UpdateService.class).setPackage(context.getPackageName());
        String action = context.getPackageName() + ".SharedIntents.ACTION_UPDATE_SELF_ON_MAP";
        intent.setAction(action);
        intent.putExtra("EXTRA_LOCATION", location);
        AndroidUtils.startServiceSafely(TAG_1, context, intent);
    }

    private static final String TAG_1 = "UpdateService_1";

    /**
     * Sends a changed member. The handler merges it into every loaded circle that contains it,
     * runs each such circle through updateCircle and then broadcasts the member.
     */
    public static void startMemberUpdate(Context context, FamilyMember member) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".UpdateService.ACTION_UPDATE_MEMBER";
        intent.setAction(action);
        intent.putExtra("EXTRA_MEMBER", member);
        AndroidUtils.startServiceSafely(TAG_2, context, intent);
    }

    private static final String TAG_2 = "UpdateService_2";

    /**
     * The handler passes the circle to updateCircle, which compares it with the stored copy and
     * broadcasts only the kinds of change it finds.
     */
    public static void startCircleUpdate(Context context, Circle circle) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_UPDATE_CIRCLE";
        intent.setAction(action);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        AndroidUtils.startServiceSafely(TAG_3, context, intent);
    }

    private static final String TAG_3 = "UpdateService_3";

    /**
     * The handler removes the stored circle and queues a full reload of circles if none remain.
     */
    public static void startCircleRemoval(Context context, String circleId) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_REMOVE_CIRCLE";
        intent.setAction(action);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        AndroidUtils.startServiceSafely(TAG_4, context, intent);
    }

    private static final String TAG_4 = "UpdateService_4";

    /**
     * The handler stores the circle without comparing it to anything, then broadcasts both the
     * full circle list and the single added circle.
     */
    public static void startCircleAdd(Context context, Circle circle) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_ADD_CIRCLE";
        intent.setAction(action);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        AndroidUtils.startServiceSafely(TAG_14, context, intent);
    }

    private static final String TAG_14 = "UpdateService_14";

    /**
     * Background variant of fetchCircle. The fetched circle goes through updateCircle, which does
     * the broadcasting.
     */
    public static void requestCircle(Context context, String circleId) {
        fetchCircle(context, circleId, false);
    }

    /**
     * Loads the circle from API (on background or foreground service intent). The newly loaded
     * circle then gets broadcasted so any listening receivers can react.
     * @param context application context.
     * @param circleId circle id.
     * @param foreground whether to start the service as a foreground service.
     */
    public static void fetchCircle(Context context, String circleId, boolean foreground) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_GET_CIRCLE";
        intent.setAction(action);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        // A foreground start lets the request run where a plain background start may not be
        // allowed. onStartCommand shows the location notification for it and asks the timer to
        // leave foreground once the command has been dispatched.
        if (foreground) {
            AndroidUtils.startForegroundServiceSafely("UpdateService", context, intent,
                UpdateService.class, false);
        }
        else {
            AndroidUtils.startServiceSafely(TAG_5, context, intent);
        }
    }

    private static final String TAG_5 = "UpdateService_5";

    /**
     * Creates an intent that will load the active circle (and broadcasts it to the app as
     * ACTION_ACTIVE_CIRCLE_UPDATED when received from API).
     * @param context application context.
     * @return prepared UpdateService intent.
     */
    public static Intent getActiveCircleIntent(Context context) {
        // The cast selects the ResultReceiver overload for the null argument. With no receiver the
        // load still runs and still broadcasts its result.
        return buildActiveCircleIntent(context, (ResultReceiver) null);
    }

    /**
     * Creates an intent that will load the active circle and calls a result receiver with 1
     * for success and 2 for failure.
     * @param context application context.
     * @param receiver handler to call when load completes.
     * @return prepared UpdateService intent.
     */
    public static Intent buildActiveCircleIntent(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_GET_ACTIVE_CIRCLE";
        intent.setAction(action);
        // The extra is added only when a receiver is given; otherwise onStartCommand reads null
        // and queues nothing.
        if (receiver != null) {
            intent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", receiver);
        }
        return intent;
    }

    /**
     * Queues circle load and provides async callback result after completion
     * @param context application context
     * @param receiver callback to call when load completes
     */
    public static void requestActiveCircle(Context context, ResultReceiver receiver) {
        // Result code 1 means the active circle was stored, or that there is no active circle id
        // to fetch. Code 2 means a fetch failed; the receiver then stays queued and is called
        // again after the retry.
        Intent intent = buildActiveCircleIntent(context, receiver);
        AndroidUtils.startServiceSafely(TAG_6, context, intent);
    }

    private static final String TAG_6 = "UpdateService_6";

    /**
     * Queues circle load and blocks until load completes. This will NOT return on failure.
     * @param context application context
     */
    public static void waitForActiveCircle(Context context) {
        // Both the set-and-notify and the check-and-wait hold the flag's monitor. A result that
        // arrives before the wait begins is therefore seen through the flag rather than lost.
        final AtomicBoolean done = new AtomicBoolean(false);
        requestActiveCircle(context, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Failure code 2 is ignored here, so the caller keeps waiting until a retried load
                // succeeds.
                if (resultCode == 1) {
                    synchronized (done) {
                        done.set(true);
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            if (!done.get()) {
                try {
                    // Waits only once: an interrupt is logged and the method returns even though
                    // the load may not have finished.
                    done.wait();
                }
                catch (InterruptedException e) {
                    L360Log.logError(TAG, "interrupted");
                }
            }
        }
    }

    /**
     * Checks if active circle is loaded, queues load and blocks otherwise. This is useful within
     * app receivers for pages that needs access to circle, but the app was just installed so
     * circle may not be in memory. The result is only returned on success.
     * @param context application context
     */
    public static void ensureCircleLoaded(Context context) {
        Circle circle = CirclesManager.getInstance(context).getActiveCircle();
        // Returns without any request when the stored active circle is already initialized.
        // Otherwise the caller blocks until a load succeeds.
        if (circle != null && circle.isInitialized()) {
            return;
        }
        waitForActiveCircle(context);
    }

    /**
     * Builds intent to load all circles (and broadcasts them to the app as ACTION_CIRCLES_UPDATED
     * upon success).
     * @param context application context.
     * @return prepared UpdateService intent.
     */
    public static Intent buildAllCirclesIntent(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES";
        intent.setAction(action);
        return intent;
    }

    /**
     * Queues intent to load all circles in the background.
     * @param context application context.
     */
    public static void requestAllCircles(Context context) {
        // Builds the same intent as buildAllCirclesIntent but starts it with no receiver, so the
        // result is visible only through broadcasts.
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES";
        intent.setAction(action);
        AndroidUtils.startServiceSafely(TAG_7, context, intent);
    }

    private static final String TAG_7 = "UpdateService_7";

    public static void requestRealTimeUpdates(Context context, String circleId) {
        // Nothing is queued unless the smartRealTime feature is on for the active circle. The
        // handler then runs RealTimeRequestTask for the given id.
        if (Features.isEnabledForActiveCircle(context, "smartRealTime")) {
            Intent intent = new Intent(context, UpdateService.class);
            String action = context.getPackageName() + ".UpdateService.ACTION_REQUEST_REAL_TIME_UPDATES";
            intent.setAction(action);
            intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
            AndroidUtils.startServiceSafely(TAG_8, context, intent);
        }
    }

    private static final String TAG_8 = "UpdateService_8";

    /**
     * Queues a load of all circles and blocks until it completes successfully. This call is
     * blocking, so it must be run in the background.
     * @param context application context.
     */
    public static void waitForAllCircles(Context context) {
        final AtomicBoolean done = new AtomicBoolean(false);
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES";
        intent.setAction(action);
        ResultReceiver handler = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only success releases the waiter. Because the circles receiver list is cleared
                // only on success, this receiver gets code 2 after each failed attempt and stays
                // queued until one succeeds.
                if (resultCode == 1) {
                    synchronized (done) {
                        done.set(true);
                        done.notifyAll();
                    }
                }
            }
        };
        intent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", handler);
        AndroidUtils.startServiceSafely(TAG_9, context, intent);
        synchronized (done) {
            if (!done.get()) {
                try {
                    done.wait();
                }
                catch (InterruptedException e) {
                    L360Log.logError(TAG, "interrupted");
                }
            }
        }
    }

    private static final String TAG_9 = "UpdateService_9";

    /**
     * Same as waitForAllCircles, except that any result code releases the caller, including
     * failure. It therefore returns after the first attempt, whichever way that attempt ends.
     */
    public static void waitForAllCirclesNoCheck(Context context) {
        final AtomicBoolean done = new AtomicBoolean(false);
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES";
        intent.setAction(action);
        ResultReceiver handler = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                synchronized (done) {
                    done.set(true);
                    done.notifyAll();
                }
            }
        };
        intent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", handler);
        AndroidUtils.startServiceSafely(TAG_10, context, intent);
        synchronized (done) {
            if (!done.get()) {
                try {
                    done.wait();
                }
                catch (InterruptedException e) {
                    L360Log.logError(TAG, "interrupted");
                }
            }
        }
    }

    private static final String TAG_10 = "UpdateService_10";

    /**
     * Loads all places data for a circle.
     * @param context application context.
     * @param circleId circle id.
     */
    public static void requestPlaces(Context context, String circleId) {
        // With no receiver, the places reach the app only through the broadcasts sent from the
        // places callback.
        requestPlacesTo(context, circleId, null);
    }

    public static void requestPlacesTo(Context context, String circleId, ResultReceiver receiver) {
        Intent intent = new Intent(context, UpdateService.class);
        // Unlike the other helpers, this action has no package prefix. onStartCommand matches
        // actions by suffix, so the intent still reaches the places branch.
        String action = ".UpdateService.ACTION_GET_PLACES";
        intent.setAction(action);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        if (receiver != null) {
            intent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", receiver);
        }
        AndroidUtils.startServiceSafely(TAG_11, context, intent);
    }

    private static final String TAG_11 = "UpdateService_11";

    /**
     * Triggers emergency contact sync.
     * @param context application context.
     * @param userId user id.
     * @param circleId circle id.
     */
    public static void syncContacts(Context context, String userId, String circleId) {
        // Both ids must be non-empty; otherwise no sync is queued.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(circleId)) {
            ContactsSyncService.enqueueRequestSync(context, userId, circleId);
        }
    }

    /**
     * Disconnects MQTT and cancels the smart real time requests.
     * @param context application context.
     */
    public static void requestLogout(Context context) {
        // The handler runs even without an authenticated user. It disconnects MQTT and cancels the
        // smart real-time alarm.
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".UpdateService.ACTION_LOGOUT";
        intent.setAction(action);
        AndroidUtils.startServiceSafely(TAG_12, context, intent);
    }

    private static final String TAG_12 =  "UpdateService_12";

    @Override
    public void onCreate() {
        FileLoggerApi.logMessage(this, "UpdateService", "Service onCreate");
        super.onCreate();
        // Managers are set up lazily on the first bind or start, not here.
        initialized = false;
    }

    // ******************************************************************************************
    //                             Local receiver Property
    // ******************************************************************************************

    private void registerCircleSwitchReceiver() {
        // listen for active circle switches
        IntentFilter circleFilter = new IntentFilter();
        // Uses the in-process local bus, so only senders in this process reach
        // onActiveCircleSwitched.
        circleFilter.addAction(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH");
        LocalBroadcastManager.getInstance(this).registerReceiver(circleSwitchReceiver, circleFilter);
    }

    private void unregisterCircleSwitchReceiver() {
        if (circleSwitchReceiver != null) {
            // Called from onDestroy. The unregister goes through a helper that takes a log tag.
            AndroidUtils.safeUnregisterLocalReceiver("UpdateService", this, circleSwitchReceiver);
        }
    }

    // ******************************************************************************************
    //                             Binding & Activities
    // ******************************************************************************************

    private final IBinder binder = new LocalBinder();

    // gives bound clients access to the service instance
    public class LocalBinder extends Binder {
        /**
         * Returns the service itself, so a bound client in the same process can call its public
         * methods, such as connectionStates, directly.
         */
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The first bind and later binds share one path. Because onUnbind returns true, the system
        // calls onRebind for later binds.
        onRebind(intent);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        if (!initialized) {
            try {
                FileLoggerApi.logMessage(this, "UpdateService", "Service init:onRebind");
                initializeManagers();
            }
            finally {
                initialized = true;
            }
        }
        // The block below runs only on the change from background to foreground, so extra binds
        // while already foreground do nothing more.
        boolean wasForeground = foreground;
        foreground = true;
        if (!wasForeground) {
            // A fresh foreground session: the short retry budget and the 20-poll limit start over,
            // and lastForegroundTime opens a new ten-minute smart real-time window.
            circleRetryCount = 0;
            smartRequestCount = 0;
            lastForegroundTime = System.currentTimeMillis();
            if (User.isAuthenticated(this)) {
                UpdateService.requestAllCircles(UpdateService.this);
                // When level-3 real-time location is off, the service requests server real-time
                // updates and starts the 20-second smart real-time alarm chain instead.
                if (!MqttUtils.hasRealTimeLocation(this, 3)) {
                    scheduleActiveCircleRefresh();
                }
                if (MqttUtils.hasRealTimeLocation(this, 1)) {
                    // The binding intent's extras are passed to the MQTT client factory; a null
                    // intent passes null.
                    connectMqtt(intent != null ? intent.getExtras() : null);
                }
            }
            SettingsProvider.setBoolean(this, "isForeground", true);

            AppStatusReceiver.sendAppForegroundBroadcast(this);
        }
    }

    /**
     * Does nothing without an active circle id. Otherwise it queues a RealTimeRequestTask through
     * a service start and starts the smart real-time alarm chain.
     */
    private void scheduleActiveCircleRefresh() {
        if (!TextUtils.isEmpty(circleManager.getActiveCircleId())) {
            UpdateService.requestRealTimeUpdates(this, circleManager.getActiveCircleId());
            scheduleSmartRealTime();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Leaving foreground also stops new retry alarms, since scheduleAlarm requires foreground
        // unless receivers are waiting after a failure.
        foreground = false;
        SettingsProvider.setBoolean(this, "isForeground", false);

        AppStatusReceiver.sendAppBackgroundBroadcast(this);

        // cancel poll mechanism
        Intent scheduleIntent = new Intent(this, UpdateService.class);
        scheduleIntent.setAction(getPackageName() + ".UpdateService.ACTION_SCHEDULE_LOCATION_UPDATE_TASK");
        // The cancel matches a poll alarm even though that alarm carried circle and rate extras.
        // PendingIntent matching ignores extras, so only the action and component have to agree.
        PendingIntent pi = PendingIntent.getService(this, 0, scheduleIntent, PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(pi);
        lastForegroundTime = 0;
        cancelSmartRealTime();

        // With an MQTT client, the stop happens in disconnectMqtt's success handler after the
        // session stats are reported. Without one, the service stops here only if no start id is
        // outstanding.
        if (mqttClient != null) {
            if (mqttStats != null) {
                mqttStats.reportSessionStats();
            }
            disconnectMqtt();
        }
        else if (!hasPendingTasks()) {
            stopSelf();
        }

        // Returning true routes later binds to onRebind, which onBind also calls.
        return true;
    }

    // ******************************************************************************************
    //                             Service Updates Handling
    // ******************************************************************************************

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded first, so the finishTask call made at the end of this method, or by the
        // callback of an asynchronous branch, always has an id to remove.
        startIds.add(startId);
        // Set by branches that start an asynchronous request. Those branches call finishTask from
        // their callbacks instead of at the end of this method.
        boolean pending = false;
        if (intent != null) {
            boolean foregroundRequested = SharedIntents.isStartingForeground(intent);
            if (foregroundRequested) {
                // Shown before any work, so a start requested as foreground gets its notification.
                // The finally block then asks the timer to end the foreground state even if
                // dispatch throws.
                LocationUtils.showLocationNotification(this, false);
            }
            if (!initialized) {
                try {
                    FileLoggerApi.logMessage(this, "UpdateService", "Service init:onStartCommand");
                    initializeManagers();
                }
                finally {
                    initialized = true;
                }
            }
            try {
                // Read for every action, but only the circles, active circle and places branches
                // queue it.
                ResultReceiver receiver = intent.getParcelableExtra(
                        ".CustomIntent.EXTRA_RESULT_RECEIVER");
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {

                    // logging out doesn't require an authenticated user
                    if (action.endsWith(".UpdateService.ACTION_LOGOUT")) {
                        disconnectMqtt();
                        cancelSmartRealTime();
                    }
                    else if (User.isAuthenticated(this)) {

                        // Compared by suffix because the helpers prefix most actions with the
                        // package name.
                        if (action.endsWith(".CustomIntent.ACTION_ADD_CIRCLE")) {
                            Circle circle = intent.getParcelableExtra(
                                    ".CustomIntent.EXTRA_CIRCLE");
                            addCircle(circle);
                        }
                        else if (action.endsWith(".CustomIntent.ACTION_UPDATE_CIRCLE")) {
                            Circle circle = intent.getParcelableExtra(
                                    ".CustomIntent.EXTRA_CIRCLE");
                            updateCircle(circle);
                        }
                        else if (action.endsWith(".CustomIntent.ACTION_REMOVE_CIRCLE")) {
                            String circleId = intent.getStringExtra(
                                    ".CustomIntent.EXTRA_CIRCLE_ID");
                            removeCircle(circleId);
                        }
                        else if (action.endsWith(".CustomIntent.ACTION_GET_ALL_CIRCLES")) {
                            // The receiver is queued before the request so the callback's
                            // notifyReceivers reaches it. The list is shared, so a single callback
                            // can answer receivers added by several commands.
                            pending = true;
                            if (receiver != null) {
                                circlesReceivers.add(receiver);
                            }
                            fetchCircles();
                        }
                        else if (action
                                .endsWith(".CustomIntent.ACTION_GET_ACTIVE_CIRCLE")) {
                            // With no active circle id, no fetch is made: the receiver is
                            // answered at once and the start finishes now.
                            String id = circleManager.getActiveCircleId();
                            if (id != null) {
                                if (receiver != null) {
                                    activeCircleReceivers.add(receiver);
                                }
                                pending = true;
                                // Retries of the active circle are scheduled from circleCallback
                                // using nextRetryDelay.
                                fetchCircleById(id);
                            }
                            else if (receiver != null) {
                                receiver.send(1, null);
                            }
                        }
                        else if (action.endsWith(".CustomIntent.ACTION_GET_CIRCLE")) {
                            String id = intent.getStringExtra(
                                    ".CustomIntent.EXTRA_CIRCLE_ID");
                            // A missing id makes no request, and the start finishes at the end of
                            // the method.
                            if (id != null) {
                                pending = true;
                                fetchCircleById(id);
                            }
                        }
                        else if (action.endsWith(".UpdateService.ACTION_UPDATE_MEMBER")) {
                            FamilyMember member = intent.getParcelableExtra(
                                    "EXTRA_MEMBER");
                            updateMember(member);
                        }
                        else if (!action.endsWith(".UpdateService.ACTION_GET_PLACES")) {
                            if (action.endsWith(".SharedIntents.ACTION_UPDATE_SELF_ON_MAP")) {
                                Location newLoc = intent
                                        .getParcelableExtra("EXTRA_LOCATION");
                                String msg = "Got self location update " + newLoc;
                                FamilyMember me = circleManager.getMeFamilyMember();
                                if (me != null && me.location != null) {
                                    MapLocation myLoc = me.location;
                                    // The stored fix is overwritten, and a marker pulse is
                                    // broadcast, only when the filter reports the new fix as
                                    // similar to the stored one. Otherwise nothing changes. The
                                    // realTimeLocationAdmin flag picks which of two pulse colors
                                    // is used.
                                    if (LocationFilter.isSimilarLocation(newLoc, myLoc.toLocation())) {
                                        myLoc.set(newLoc);

                                        AppUtils.broadcastMemberMarkerUpdate(UpdateService.this, me,
                                            ConnectivityUtils.getColorCompat(UpdateService.this,
                                                Features.isEnabledForActiveCircle(UpdateService.this, "realTimeLocationAdmin") ?
                                                    R.color.main_mango_500 :
                                                    R.color.location_update_pulse));
                                    }
                                }
                            }
                            else if (action.endsWith(".UpdateService.ACTION_SCHEDULE_LOCATION_UPDATE_TASK")) {
                                // Polls only while foreground and while MQTT is not live. A poll
                                // that arrives in the background, or after MQTT starts delivering,
                                // reschedules nothing and so ends the chain. The polling rate
                                // defaults to 15000 ms when the extra is absent.
                                if (foreground && !isMqttLive()) {
                                    lastPollTime = System.currentTimeMillis() / 1000;
                                    String circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
                                    long pollingRate = intent.getLongExtra("EXTRA_POLLING_RATE", 15000L);
                                    scheduleLocationUpdate(circleId, pollingRate);
                                }
                            }
                            else if (action.endsWith(".UpdateService.ACTION_REQUEST_REAL_TIME_UPDATES")) {
                                String circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
                                // The smart real-time post runs off the main thread. On success,
                                // with MQTT not live, its callback starts polling every 3000 ms.
                                new RealTimeRequestTask().execute(circleId);
                            }
                            else if (action.endsWith(".UpdateService.ACTION_REQUEST_SMART_REAL_TIME")) {
                                String circleId = circleManager.getActiveCircleId();
                                if (foreground && !TextUtils.isEmpty(circleId)) {
                                    // Posts again on each 20-second alarm until ten minutes after
                                    // the service became foreground. With foreground at t=0, posts
                                    // go out at 20 s, 40 s and so on, and the first tick at or
                                    // after 600 s posts once more and then cancels the chain.
                                    new SmartRealTimeTask().execute(circleId);
                                    if (isSmartRealTimeDue()) {
                                        cancelSmartRealTime();
                                    }
                                    else {
                                        scheduleSmartRealTime();
                                    }
                                }
                                else {
                                    // A background service or a missing active circle id ends the
                                    // chain.
                                    cancelSmartRealTime();
                                }
                            }
                        }
                        else {
                            pending = true;
                            if (receiver != null) {
                                placesReceivers.add(receiver);
                            }
                            fetchGeofences(intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID"));
                        }
                    }
                }
            }
            finally {
                if (foregroundRequested) {
                    wakeLock.stopForegroundSoon();
                }
            }
        }
        if (!pending) {
            // Synchronous commands finish here. In the background this stops the service for this
            // start id.
            finishTask();
        }
        // If the process dies before a start finishes, the system redelivers its intent.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Managers are looked up before the receiver is registered, because the switch handler uses
     * circleManager.
     */
    private void initializeManagers() {
        userSession = UserManager.getInstance(this);
        circleManager = CirclesManager.getInstance(this);
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        wakeLock = new ForegroundStopTimer(this, TAG);
        registerCircleSwitchReceiver();
    }

    private boolean hasPendingTasks() {
        return !startIds.isEmpty();
    }

    /**
     * Removes the oldest start id rather than the id of the finishing command. stopSelf(id) stops
     * the service only if that id is the most recent start, so a newer pending command keeps it
     * alive. While foreground, the id is dropped without stopping.
     */
    private void finishTask() {
        if (!startIds.isEmpty()) {
            try {
                int id = startIds.remove(0);
                if (!foreground) {
                    stopSelf(id);
                }
            }
            catch (NullPointerException e) {
                L360Log.logError(TAG, "Zeroth element was null");
                // we know it's started as a service here so stop without id
                stopSelf();
            }
        }
        else {
            // Reached when finishTask runs more often than starts were recorded.
            L360Log.logError(TAG, "UpdateService: taskDone called too many times");
            // we're already in a bad state here
            stopSelf();
        }
    }

    /**
     * Used by scheduleAlarm to keep retrying failures in the background while some receiver is
     * still waiting.
     */
    private boolean hasPendingReceivers() {
        return !activeCircleReceivers.isEmpty() ||
                !circlesReceivers.isEmpty() ||
                !placesReceivers.isEmpty();
    }

    @Override
    public void onDestroy() {
        FileLoggerApi.logMessage(this, "UpdateService", "Service onDestroy");
        // The circle-switch receiver is removed and the MQTT client stopped, and closed only when
        // signed out, before the circle data is flushed and the timer released.
        unregisterCircleSwitchReceiver();
        closeMqtt();
        if (circleManager != null) {
            circleManager.flush();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    // ******************************************************************************************
    //                             Message Handlers
    // ******************************************************************************************

    /**
     * @param delayMs delay in milliseconds before next request to make if current
     * (previous) one was successful
     */
    private void scheduleAlarm(Intent intent, int delayMs, boolean success) {
        // Arms an alarm only in the foreground, or after a failure while any receiver still waits.
        // A success in the background schedules nothing.
        if (foreground || (!success && hasPendingReceivers())) {
            long delay;
            if (success) {
                delay = delayMs;
                retryDelayMs = 1000;
            }
            else {
                delay = retryDelayMs;
            }
            final long now = System.currentTimeMillis();

            // The same request code and flag are used each time, so cancelling first replaces any
            // pending alarm for the same action instead of stacking a second one. RTC alarms go
            // off on wall-clock time and do not wake a sleeping device.
            PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC, now + delay, pi);

            // Doubled only after the current value has been used, so the first failure waits 1000
            // ms.
            if (!success) {
                int doubled = retryDelayMs * 2;
                retryDelayMs = doubled < 60000 ? doubled : 60000;
            }
        }
    }

    /**
     * Sent with sendBroadcast to the app intent, while broadcastCircleAdded stays on the
     * in-process local bus.
     */
    private void broadcastCircles(Circles circles) {
        Intent intent = SharedIntents.getAppIntent(this, ".CustomIntent.ACTION_CIRCLES_UPDATED");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLES", circles);
        sendBroadcast(intent);
    }

    private void broadcastCircleAdded(Circle circle) {
        Intent intent = SharedIntents.getAppIntent(this, ".CustomIntent.ACTION_CIRCLE_ADDED");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }

    /**
     * Sent globally first. For the active circle, the same intent is then reused with the
     * active-circle action on the local bus. locationOnly tells listeners that only member
     * locations changed.
     */
    private void broadcastCircleUpdated(Circle circle, boolean locationOnly) {
        Intent intent = SharedIntents.getAppIntent(this, ".CustomIntent.ACTION_CIRCLE_UPDATED");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circle.getId());
        intent.putExtra("EXTRA_LOCATION_ONLY", locationOnly);
        sendBroadcast(intent);

        if (AppUtils.isActiveCircle(this, circle)) {
            intent.setAction(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }
    }

    /**
     * Local bus only, and with no circle extra.
     */
    private void broadcastActiveCircleNoChange() {
        Intent intent = SharedIntents.getAppIntent(this, ".CustomIntent" +
                ".ACTION_ACTIVE_CIRCLE_NO_CHANGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastCircleNoChange(Circle circle) {
        Intent intent = SharedIntents.getAppIntent(this, ".CustomIntent.ACTION_CIRCLE_NO_CHANGE");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        sendBroadcast(intent);
    }

    private void broadcastPlacesUpdated(Circle circle) {
        Intent intent = SharedIntents.getAppIntent(this, ".UpdateService.ACTION_PLACES_UPDATED");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        sendBroadcast(intent);

        if (AppUtils.isActiveCircle(this, circle)) {
            intent.setAction(getPackageName() + ".UpdateService.ACTION_ACTIVE_PLACES_UPDATED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * A null id means a full circles load failed rather than a single circle.
     */
    private void broadcastCircleUpdateFailed(String circleId) {
        Intent intent = SharedIntents.getAppIntent(this, ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED");
        if (circleId != null) {
            intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        }
        sendBroadcast(intent);
    }

    /**
     * The current user's update is sent globally twice, once under each action.
     */
    private void broadcastMemberUpdated(FamilyMember member) {
        Intent intent = SharedIntents.getAppIntent(this, ".UpdateService.ACTION_MEMBER_UPDATED");
        intent.putExtra("EXTRA_MEMBER", member);
        sendBroadcast(intent);

        if (userSession.getUserId().equals(member.getId())) {
            intent.setAction(getPackageName() + ".UpdateService.ACTION_ACTIVE_MEMBER_UPDATED");
            sendBroadcast(intent);
        }
    }

    /**
     * The request is enqueued; its callback ends this start with finishTask.
     */
    private void fetchCircles() {
        Call<Circles> call =
                Life360Platform.getInterface(this).getCircles();
        call.enqueue(circlesCallback());
    }

    private Callback<Circles> circlesCallback() {
        return new Callback<Circles>() {

            @Override
            public void onResponse(Call<Circles> call, Response<Circles> response) {

                // Once a 401 pushes the unauthorized counter to its limit, the app is told the
                // user is unauthorized and the receivers fail. No retry alarm is scheduled and the
                // start finishes.
                if ((response.code() == 401) &&
                        (ApiErrorCounter.isUnauthorizedLimitReached(UpdateService.this))) {
                    Intent intent = SharedIntents.getAppIntent(UpdateService.this,
                            ".Life360BaseApplication.ACTION_USER_UNAUTHORIZED");
                    String msg = "Send Intent - " + intent +
                            " 401 Count= " + ApiErrorCounter.getUnauthorizedCount(UpdateService.this);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    notifyReceivers(circlesReceivers, false);
                    finishTask();
                    return;
                }

                // compare existing to new circles
                Circles existing = circleManager.getCircles();
                // A null body counts as failure both for the receivers and for the retry schedule.
                Circles circles = response != null ? response.body() : null;

                if (circles != null) {

                    // Feature flags are refreshed when premium status differs from the stored
                    // circles.
                    if (circles.isPremiumDifferent(existing)) {
                        Features.update(UpdateService.this, true);
                    }
                    // The stored list is replaced and broadcast only when circle-level fields
                    // changed. Member and place differences are left to the per-circle fetches
                    // below.
                    if (!circles.equalsExcludeMembersAndPlaces(existing)) {
                        circleManager.setCircles(circles);
                        broadcastCircles(circleManager.getCircles());
                    }
                    // get individual circle details from api
                    String activeCircleId = circleManager.getActiveCircleId();
                    // The active circle is fetched first and then every other circle. Each fetch
                    // is its own service start, ended by its own finishTask.
                    UpdateService.requestCircle(UpdateService.this, activeCircleId);
                    for (Circle circle : circles) {
                        String id = circle.getId();
                        if (!id.equals(activeCircleId)) {
                            UpdateService.requestCircle(UpdateService.this, id);
                        }
                    }
                }

                notifyReceivers(circlesReceivers, circles != null);
                // A success in the foreground schedules the next full load after 60000 ms; a
                // failure uses the shared backoff.
                scheduleAlarm(UpdateService.buildAllCirclesIntent(UpdateService.this), 60000,
                        circles != null);
                finishTask();
            }

            @Override
            public void onFailure(Call<Circles> call, Throwable t) {
                // Null id marks this as a failure of the full circles load.
                broadcastCircleUpdateFailed(null);
                notifyReceivers(circlesReceivers, false);
                scheduleAlarm(UpdateService.buildAllCirclesIntent(UpdateService.this),
                        60000, false);
                finishTask();
            }
        };
    }

    private void fetchCircleById(String circleId) {
        Call<Circle> call = Life360Platform.getInterface(this).getCircle(circleId);
        call.enqueue(circleCallback(circleId));
    }

    private Callback<Circle> circleCallback(final String circleId) {
        return new Callback<Circle>() {
            @Override
            public void onResponse(Call<Circle> call, Response<Circle> response) {
                // A non-null circle is stored and broadcast through updateCircle before the
                // failure counter is reset.
                Circle circle = response != null ? response.body() : null;

                // save circle and return circle
                if (circle != null) {
                    // updates circle and broadcasts
                    updateCircle(circle);
                    circleManager.resetFailures();
                }

                // Only the active circle answers activeCircleReceivers and re-arms its own refresh
                // alarm; other circles are fetched once. The delay is 5000 ms for the first three
                // retries, then 15000, or 45000 while MQTT is live.
                if (isActiveCircle(circleId)) {
                    notifyReceivers(activeCircleReceivers, circle != null);
                    scheduleAlarm(UpdateService.buildActiveCircleIntent(
                            UpdateService.this, null), nextRetryDelay(), circle != null);
                }

                finishTask();
            }

            @Override
            public void onFailure(Call<Circle> call, Throwable t) {
                broadcastCircleUpdateFailed(circleId);
                // For the active circle the failure counter is incremented here and again inside
                // notifyReceivers.
                circleManager.incrementFailures();

                if (isActiveCircle(circleId)) {
                    notifyReceivers(activeCircleReceivers, false);
                    scheduleAlarm(UpdateService.buildActiveCircleIntent(
                            UpdateService.this, null), nextRetryDelay(), false);
                }

                finishTask();
            }
        };
    }

    private void fetchGeofences(String circleId) {
        Call<Places> call = Life360Platform.getInterface(this).getGeofences(circleId);
        call.enqueue(placesCallback(circleId));
    }

    private Callback<Places> placesCallback(final String circleId) {
        return new Callback<Places>() {
            @Override
            public void onResponse(Call<Places> call, Response<Places> response) {
                // Places are attached to the stored circle. If that circle is unknown or the body
                // is null, the receivers are not notified and stay queued, but the start still
                // finishes.
                Circle circle = circleManager.getCircle(circleId);
                Places places = response != null ? response.body() : null;
                if (circle != null && places != null) {
                    circle.setPlaces(places);
                    circleManager.updateCircle(circle);
                    broadcastPlacesUpdated(circle);
                    notifyReceivers(placesReceivers, true);
                }

                finishTask();
            }

            @Override
            public void onFailure(Call<Places> call, Throwable t) {
                notifyReceivers(placesReceivers, false);
                finishTask();
            }
        };
    }

    /**
     * Stores the circle without comparing it to the stored copy, then broadcasts the list and the
     * added circle.
     */
    private void addCircle(Circle circle) {
        circleManager.updateCircle(circle);
        broadcastCircles(circleManager.getCircles());
        broadcastCircleAdded(circle);
    }

    private void updateCircle(Circle circle) {
        final Circles circles = circleManager.getCircles();
        // Nothing happens for an empty circle, when no circles are stored, or when the current
        // user is not a member of the circle.
        if (!Circle.isEmpty(circle) && circles != null &&
                circle.hasFamilyMember(userSession.getUserId())) {
            boolean changed = false;
            boolean familyModified = false;
            boolean familyLocModified = false;
            boolean placesModified = false;

            // get nexus circle and update nexus and circle if either changed
            // comparison must be done on nexus circle since it already has family data
            circle.sortFamily(this, false);
            String id = circle.getId();
            Circle nexusCircle = circles.get(id);
            // Compares circle-level fields only. If the circle is not stored yet, it is compared
            // against null.
            if (!circle.equalsExcludeMembersAndPlaces(nexusCircle)) {
                changed = true;
            }
            List<FamilyMember> members = circle.getFamilyMembers();

            if (circle.isPremiumDifferent(nexusCircle)) {
                Features.update(UpdateService.this, true);
            }

            // ensure circle ids are set first
            if (members != null) {
                // Each member is stamped with the owning circle id before it is cached or
                // compared.
                for (FamilyMember m : members) {
                    m.circleId = id;
                }
            }

            if (nexusCircle != null) {
                List<FamilyMember> nexusFamilyMembers = nexusCircle.getFamilyMembers();
                // A different member count marks the family as modified and skips the per-member
                // diff, but every member is still cached.
                boolean sameSize = members.size() == nexusFamilyMembers.size();

                if (!sameSize) {
                    familyModified = true;
                    // still store the members in the memory cache
                    for (FamilyMember m : members) {
                        FamilyMemberCache.getInstance(this).save(m);
                    }
                }

                if (!familyModified) {  // only check diff if we already haven't found difference
                    final int len = members.size();
                    // check to see if family changed or just location updates
                    for (int i = 0; i < len; i++) {
                        FamilyMember m = members.get(i);
                        // store in memory cache while we're at it
                        FamilyMemberCache.getInstance(this).save(m);

                        // fetch member from nexus
                        FamilyMember nexusMember = nexusCircle.getFamilyMember(m.getId());
                        // A member equal except for location sets only the location flag when its
                        // location differs. A member that is missing from the stored circle, or
                        // differs otherwise, sets the family flag. Example: three matching members
                        // where one has moved gives familyLocModified true and familyModified
                        // false, so the broadcast is marked location-only.
                        if (nexusMember != null && m.equalsExcludeLocation(nexusMember)) {
                            if (!AppUtils.equalsNullSafe(m.location, nexusMember.location)) {
                                familyLocModified = true;
                            }
                        }
                        else {
                            // if any member is different, we consider family to have changed
                            familyModified = true;

                            // but don't break here since we need to iterate through family members
                            // to update in-memory cache
                        }
                    }
                }

                if (!circle.hasPlacesData() && nexusCircle.hasPlacesData()) {
                    // keep the places already loaded when the fetched circle has none
                    circle.setPlaces(nexusCircle.getPlaces());
                }
                else if (!circle.getPlaces().equals(nexusCircle.getPlaces())) {
                    placesModified = true;
                }
            }
            else {
                // A circle that is not stored yet counts as having modified places only if it
                // arrived with places.
                if (circle.hasPlacesData()) {
                    placesModified = true;
                }
            }

            circleManager.markApiUpdated();
            // With no difference of any kind, only no-change broadcasts go out, plus a local one
            // when this is the active circle.
            if (!changed && !familyModified && !familyLocModified && !placesModified) {
                broadcastCircleNoChange(circle);
                if (AppUtils.isActiveCircle(this, circle)) {
                    broadcastActiveCircleNoChange();
                }
            }
            else {
                String msg = "Updating Circle - Changed circleChanged " + changed + " familyChanged " +
                        familyModified + " familyLocChanged " + familyLocModified + " placesChanged " + placesModified;

                circleManager.updateCircle(circle);
                // locationOnly is true only when locations changed and the family itself did not.
                broadcastCircleUpdated(circle, !familyModified && familyLocModified);

                if (placesModified) {
                    broadcastPlacesUpdated(circle);
                }
            }

            // Checked after stored places were copied in, so places are requested only when
            // neither the fetched nor the stored circle has any.
            if (!circle.hasPlacesData()) {
                requestPlaces(this, id);
            }

            String userId = userSession.getUserId();
            // A negative emergency contact count triggers a contact sync for this circle.
            if (circleManager.getEmergencyContactCount(id) < 0) {
                syncContacts(this, userId, id);
            }
        }
    }

    private void updateMember(FamilyMember member) {
        Circles circles = circleManager.getCircles();
        if (circles != null) {
            // Each circle containing the member runs through updateCircle, which broadcasts per
            // circle. The member broadcast is sent even when no circle contains it or no circles
            // are stored.
            for (Circle circle : circles) {
                if (circle.hasFamilyMember(member.getId())) {
                    circle.addOrUpdateFamilyMember(member);
                    updateCircle(circle);
                }
            }
        }
        broadcastMemberUpdated(member);
    }

    private void removeCircle(String circleId) {
        // The list is broadcast only when the manager reports that the circle was removed.
        if (circleManager.removeCircle(circleId)) {
            broadcastCircles(circleManager.getCircles());
        }

        // if we have no circles, we'll just get them here
        if (!circleManager.hasCircles()) {
            requestAllCircles(this);
        }
    }

    private void notifyReceivers(final ArrayList<ResultReceiver> receivers, boolean ok) {
        if (ok) {
            // Besides answering receivers, this drives the circle manager's failure counter.
            circleManager.resetFailures();
        }
        else {
            circleManager.incrementFailures();
        }

        for (ResultReceiver receiver : receivers) {
            receiver.send(ok ? 1 : 2, null);
        }
        if (ok) {
            // Cleared only on success, so receivers that were told 2 hear again from the next
            // attempt.
            receivers.clear();
        }
    }

    private boolean isActiveCircle(String circleId) {
        String aci = circleManager.getActiveCircleId();
        // A null active id never matches.
        return aci != null && aci.equals(circleId);
    }

    private static final int CIRCLE_RETRY_COUNT = 3;

    private int nextRetryDelay() {
        // Example: the first three retries after entering foreground get 5000 ms each. After that
        // each retry gets 15000 ms while MQTT is not live, or 45000 ms while it is.
        if (circleRetryCount < CIRCLE_RETRY_COUNT) {
            ++circleRetryCount;
            return 5000;
        }
        else {
            return isMqttLive() ? 45000 : 15000;
        }
    }

    private void scheduleExact(Intent intent, long delayMs) {
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(pi);
        // Replaces any pending alarm for the same action. setExact is used on API 23 and later,
        // and set on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pi);
        }
        else {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pi);
        }
    }

    /**
     * The polling-rate extra carries the interval forward, so each poll reschedules itself with
     * the same rate.
     */
    private static Intent buildLocationUpdateIntent(Context context, String circleId, long pollingRate) {
        Intent intent = new Intent(context, UpdateService.class);
        String action = context.getPackageName() + ".UpdateService.ACTION_SCHEDULE_LOCATION_UPDATE_TASK";
        intent.setAction(action);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        intent.putExtra("EXTRA_POLLING_RATE", pollingRate);
        return intent;
    }

    /**
     * Loads the members history for the circle and schedules the next location poll, up to
     * 20 times.
     * @param circleId circle to queue loc request for.
     * @param pollingRate smart server calculated polling rate.
     */
    private void scheduleLocationUpdate(String circleId, long pollingRate) {
        // Each call fetches history at once, then schedules the next poll. Starting from a count
        // of 0, the first call plus 20 scheduled polls run, which is about 60 s at a 3000 ms rate.
        // The next call then cancels the pending poll alarm.
        new MembersHistoryTask().execute(circleId);
        Intent intent = buildLocationUpdateIntent(this, circleId, pollingRate);
        if (smartRequestCount < 20) {
            ++smartRequestCount;
            scheduleExact(intent, pollingRate);
        }
        else {
            // time's up, cancel this
            PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            alarmManager.cancel(pi);
        }
    }

    private Intent buildSmartRealTimeIntent() {
        Intent intent = new Intent(this, UpdateService.class);
        String action = getPackageName() + ".UpdateService.ACTION_REQUEST_SMART_REAL_TIME";
        intent.setAction(action);
        return intent;
    }

    private PendingIntent buildSmartRealTimePendingIntent() {
        return PendingIntent.getService(this, 0, buildSmartRealTimeIntent(),
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Cancels both the alarm and the PendingIntent itself, so a later getService call creates a
     * fresh one.
     */
    private void cancelSmartRealTime() {
        PendingIntent pi = buildSmartRealTimePendingIntent();
        alarmManager.cancel(pi);
        pi.cancel();
    }

    private void scheduleSmartRealTime() {
        // Fires 20000 ms from now.
        scheduleExact(buildSmartRealTimeIntent(), 20000L);
    }

    private boolean isSmartRealTimeDue() {
        // 600000 ms is ten minutes. When lastForegroundTime is 0 the window is always due.
        return System.currentTimeMillis() >= lastForegroundTime + 600000L;
    }

    /**
     * Blocking call, so it runs only from the AsyncTasks' background methods. An IOException is
     * reported and yields false, as does a non-2xx response.
     */
    private boolean postSmartRealTime(String circleId) {
        Response<Void> resp = null;
        try {
            Call<Void> call = Life360Platform.getInterface(this).postStartSmartRealTime(circleId);
            resp = call.execute();
        }
        catch (IOException e) {
            Life360SilentException.report(e);
        }
        return resp != null && resp.isSuccessful();
    }

    private class SmartRealTimeTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // The result is not used; the alarm logic in onStartCommand decides whether to post
            // again.
            return postInBackground(params);
        }

        protected Boolean postInBackground(String... params) {
            String circleId = params[0];
            return postSmartRealTime(circleId);
        }
    }

    private class RealTimeRequestTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Saved in doInBackground so onPostExecute, which runs on the main thread, knows which
         * circle to poll.
         */
        String circleId;
        @Override
        protected Boolean doInBackground(String... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onResult(result);
        }

        protected Boolean doRequest(String... params) {
            if (params != null && params.length != 0)  {
                circleId =  params[0];
                return postSmartRealTime(circleId);
            }
            // Empty params return null, which onResult treats as failure.
            return null;
        }

        protected void onResult(Boolean result) {
            boolean success = result != null && result;
            // On success while MQTT is not live, starts polling at 3000 ms through a service
            // start. The handler runs that poll only while the service is foreground.
            if (success && !isMqttLive()) {
                Intent intent = UpdateService.buildLocationUpdateIntent(UpdateService.this, circleId, 3000L);
                AndroidUtils.startServiceSafely(TAG_13, UpdateService.this, intent);
            }
        }
    }

    private static final String TAG_13 = "UpdateService_13";

    private class MembersHistoryTask extends AsyncTask<String, Void, JSONArray> {
        String circleId;
        @Override
        protected JSONArray doInBackground(String... params) {
            return fetchHistory(params);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            onHistoryLoaded(result);
        }

        protected JSONArray fetchHistory(String... params) {
            // Any failed precondition returns null, and onHistoryLoaded ignores null.
            if (params != null && params.length != 0) {
                if (User.isAuthenticated(UpdateService.this)) {
                    if (!TextUtils.isEmpty(params[0])) {
                        circleId = params[0];
                        try {
                            // lastPollTime is set by the poll handler just before
                            // scheduleLocationUpdate starts this task.
                            Call<ResponseBody> call = Life360Platform.getInterface(UpdateService.this).getMembersHistory(circleId, lastPollTime);
                            Response<ResponseBody> resp = call.execute();
                            if (resp.isSuccessful()) {
                                String json = resp.body().string();
                                JSONObject json1 = new JSONObject(json);
                                // A response without a locations array throws JSONException, which
                                // is reported, and the task yields null.
                                JSONArray locations = json1.getJSONArray("locations");
                                return locations;
                            }
                            else {
                                // A failed response is logged with its error body and yields null.
                                L360Log.logError(TAG, "Members History: " +
                                        "call failed " + resp.errorBody().string());
                            }
                        }
                        catch (IOException | JSONException e) {
                            Life360SilentException.report(e);
                        }
                    }
                }
            }
            return null;
        }

        protected void onHistoryLoaded(JSONArray result) {
            if (result != null) {
                applyHistoryLocations(result, circleId);
            }
        }
    }

    private void applyHistoryLocations(JSONArray result, String circleId) {
        // The parser groups entries by user. Only the first entry of each group is applied below.
        HashMap<String, JSONArray> users = MemberHistoryParser.parseSortedLocations(result);
        boolean changed = false;
        Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
        // History for a circle that is not stored is dropped.
        if (circle == null) {
            return;
        }
        for (HashMap.Entry<String, JSONArray> ent : users.entrySet()) {
            JSONArray jArray = ent.getValue();
            try {
                JSONObject jObj = jArray.getJSONObject(0);
                String memberId = jObj.getString("userId");
                FamilyMember member = circle.getFamilyMember(memberId);
                String userId = UserManager.getInstance(this).getUserId();
                // The member must be in the circle with a stored location, and the current user id
                // must be known. The current user is skipped.
                if (member != null && member.location != null && !TextUtils.isEmpty(userId)) {
                    // dont update current user - done elsewhere
                    if (!userId.equals(memberId)) {

                        MapLocation currLocation = member.location;
                        double lat = Double.parseDouble(jObj.getString("latitude"));
                        double lon = Double.parseDouble(jObj.getString("longitude"));
                        long timestamp = MemberHistoryParser.parseTimestamp(
                                jObj.getString("endTimestamp"));

                        // Coordinates are parsed from strings and compared with exact equality;
                        // any difference counts as movement.
                        boolean locChanged = lat != currLocation.latitude ||
                                lon != currLocation.longitude;

                        if (locChanged) {
                            changed = true;
                            // The whole JSON entry is deserialized into the new location. A
                            // positive endTimestamp then replaces its time, scaled by 1000.
                            MapLocation loc = Life360Platform.getGson()
                                    .fromJson(String.valueOf(jObj), MapLocation.class);
                            if (timestamp > 0) {
                                loc.setTime(timestamp * 1000);
                            }
                            member.location = loc;
                            member.circleId = circleId;
                            circle.updateFamilyMember(member);

                            FamilyMemberCache.getInstance(this).save(member);
                        }
                    }
                }
            }
            catch (JSONException e) {
                // A bad entry is reported and skipped; the other users are still processed.
                Life360SilentException.report(e);
            }
        }

        // After all users, a single store and a location-only broadcast cover every member that
        // moved.
        if (changed) {
            circleManager.updateCircle(circle);
            broadcastCircleUpdated(circle, true);
        }

    }

    private void connectMqtt(Bundle extrs) {
        // Requires level-1 real-time location.
        if (!MqttUtils.hasRealTimeLocation(this, 1)) {
            return;
        }
        // The battery monitoring flag is read on every connect, and monitoring starts when the
        // feature is on for any circle.
        falxBatteryEnabled = Features.isEnabledForAnyCircle(this, "falxBatteryMonitorAndroid");
        if (falxBatteryEnabled) {
            falxManager = FalxManager.getInstance(this);
            falxManager.startMonitoring(4);
        }

        // The status consumer is attached only when a client is created, so a reused client keeps
        // its first subscription.
        if (mqttClient == null) {
            mqttClient = MqttUtils.createClient(this, extrs);
            String msg = "New MQTT client created: " + mqttClient.toString();

            mqttClient.getStatusStream().subscribe(new Consumer<MqttStatus>() {
                @Override
                public void accept(MqttStatus status) throws Exception {
                    switch (status.getState()) {

                        // A lost or failed connection clears the topic and the last update time,
                        // so isMqttLive turns false. resumeMqttSession then falls back to polling
                        // if the service is foreground.
                        case CONNECTION_LOST:
                        case CONNECT_FAILED:
                            mqttStats.onDisconnected();
                            mqttStats.onError();
                            subscribedTopic = null;
                            lastMemberUpdateTime = 0;
                            resumeMqttSession();
                            trackMqttEvent("mqtt-connect-error");
                            if (status.getError() != null) {
                                MetricsApi.trackAnswersEvent(UpdateService.this, "mqtt-connect-error",
                                    new String[]{"app-state", ActivityUtils
                                    .hasActiveActivities() ? "foreground" : "background",
                                    "mqtt-error", status.getError().toString()});
                            }
                            break;
                        case RECONNECTED:
                            mqttStats.onConnected();
                            trackMqttEvent("mqtt-connect");
                            // Example: reconnects at 10000 and 12000 ms of elapsed realtime differ
                            // by 2000 ms, which is under the 3000 ms window. That counts as a
                            // cycle, and with mqttDisconnectOnCycle on it disconnects instead of
                            // resubscribing.
                            if (isReconnectCycle()) {
                                trackMqttEvent("mqtt-reconnect-cycle");
                                if (Features.isEnabledForActiveCircle(UpdateService.this,
                                    "mqttDisconnectOnCycle")) {
                                    disconnectMqtt();
                                }
                                else {
                                    subscribeMqttTopic();
                                }
                            }
                            else {
                                subscribeMqttTopic();
                            }
                        // RECONNECTED falls through to this no-op branch.
                        default:
                            break;
                    }
                    // Maps every status to a public state. DISCONNECTING is still reported as
                    // CONNECTED, and any unlisted state reports DISCONNECTED and resets the last
                    // update time.
                    switch (status.getState()) {

                        case DISCONNECTING:
                        case CONNECTED:
                        case RECONNECTED:
                            connectionStates.onNext(MqttConnectionState.CONNECTED);
                            break;
                        case SUBSCRIBED:
                            connectionStates.onNext(MqttConnectionState.SUBSCRIBED);
                            break;
                        default:
                            connectionStates.onNext(MqttConnectionState.DISCONNECTED);
                            lastMemberUpdateTime = 0;
                            break;
                    }
                }
            });
        }

        // New stats are created for each connect attempt and mark connecting before the call.
        mqttStats = new MqttSessionStatsImpl(getApplicationContext(), falxBatteryEnabled);
        mqttStats.onConnecting();
        mqttClient.connect().subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {
                // nothing to do
            }

            @Override
            public void onError(Throwable e) {
                L360Log.logError(TAG, "MQTT connect failed", e);
                mqttStats.onError();
                trackMqttEvent("mqtt-connect-error");
                // A connect error falls back to polling through resumeMqttSession.
                resumeMqttSession();
            }

            @Override
            public void onNext(Object value) {
                // A successful connect marks the client connected and subscribes to the topic. A
                // null client at this point is treated like a connect error.
                if (mqttClient != null) {
                    mqttClient.markConnected();
                    mqttStats.onConnected();
                    trackMqttEvent("mqtt-connect");
                    subscribeMqttTopic();
                }
                else {
                    L360Log.logError(TAG, "MQTT client null after connect");
                    mqttStats.onError();
                    trackMqttEvent("mqtt-connect-error");
                    resumeMqttSession();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // nothing to do
            }

        });
    }

    private void disconnectMqtt() {
        // With no client there is nothing to do. On success the service stops if no start id is
        // pending; an error only stops and possibly closes the client.
        if (mqttClient == null) {
            return;
        }
        mqttClient.disconnect().subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                L360Log.logError(TAG, "MQTT disconnect failed", e);
                closeMqtt();
            }

            @Override
            public void onNext(Object value) {
                trackMqttEvent("mqtt-disconnect");
                mqttStats.onDisconnected();
                closeMqtt();
                if (!hasPendingTasks()) {
                    stopSelf();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

        });
    }

    private void closeMqtt() {
        if (mqttClient != null) {
            // The client is always stopped, but it is closed and dropped only when no user is
            // authenticated, so a signed-in session reuses it.
            mqttClient.stop();
            if (!User.isAuthenticated(this)) {
                try {
                    mqttClient.close();
                }
                catch (Exception e) {
                    L360Log.logError(TAG, "Failed to close MQTT client", e);
                }
                mqttClient = null;
            }
        }
    }

    private void subscribeMqttTopic() {
        // Requires level-2 real-time location and a non-null topic.
        if (!MqttUtils.hasRealTimeLocation(this, 2)) {
            return;
        }
        final String topic = MqttUtils.buildLocationTopic(this, null);
        if (topic == null) {
            return;
        }
        mqttStats.onTopicRequested();
        // Smart real-time is also started when level 3 is on, there is an active circle and
        // smartRealTime is enabled for it.
        if (MqttUtils.hasRealTimeLocation(this, 3) &&
                !TextUtils.isEmpty(circleManager.getActiveCircleId()) &&
                Features.isEnabled(this, "smartRealTime", circleManager.getActiveCircleId())) {
            new RealTimeRequestTask().execute(circleManager.getActiveCircleId());
            scheduleSmartRealTime();
        }
        mqttClient.subscribe(topic).subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                L360Log.logError(TAG, "MQTT subscribe failed", e);
            }

            @Override
            public void onNext(Object value) {
                String msg = "MQTT subscribed to topic:" + topic;
                trackMqttEvent("mqtt-subscribe");
                // On success the topic is stored and the last update time reset, so isMqttLive
                // waits for the first message.
                subscribedTopic = topic;
                lastMemberUpdateTime = 0;
                // Any previous message subscription is disposed first, so messages are not handled
                // twice.
                if (topicSubscription != null && !topicSubscription.isDisposed()) {
                    topicSubscription.dispose();
                }
                topicSubscription = mqttClient.getMessageStream().filter(new Predicate<MqttMessage>() {
                    @Override
                    public boolean test(MqttMessage mqttMessage) throws Exception {
                        return MqttUtils.isLocationTopic(mqttMessage.getTopic());
                    }
                }).subscribe(new Consumer<MqttMessage>() {
                    @Override
                    public void accept(MqttMessage msg) throws Exception {
                        // Level 3 is checked again for every message; when it is off, messages are
                        // dropped while the subscription stays open.
                        if (MqttUtils.hasRealTimeLocation(UpdateService.this, 3)) {
                            if (msg.getError() != null) {
                                L360Log.logError(TAG, "Malformed MQTT message", msg.getError());
                            }
                            else {
                                byte[] array = msg.getPayload();
                                // Decoded with the platform default charset. The byte count
                                // reaches the stats only when the payload is non-null.
                                String payload = new String(array);
                                String arrived = "Message arrived with topic:\n" +
                                        msg.getTopic() + "\nmessage:" + payload;
                                if (array != null) {
                                    mqttStats.onMessageReceived(array.length);
                                }
                                handleMqttMessage(payload, msg.getTopic());
                            }
                        }
                    }
                });
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    private void unsubscribeMqttTopic(final boolean disconnect) {
        // Returns when no topic is subscribed.
        if (subscribedTopic == null) {
            return;
        }
        final String topic = subscribedTopic;
        // Cleared before the asynchronous call, so isMqttLive and a following subscribe already
        // see no topic.
        subscribedTopic = null;
        if (topic != null) {
            String msg = "Unsubscribing from topic: " + topic;
            try {
                mqttClient.unsubscribe(topic).subscribe(new Observer<Object>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L360Log.logError(TAG, "Error unsubscribing from topic: " +
                                topic, e);
                        // When requested, the client disconnects after the unsubscribe ends,
                        // whether it succeeded or failed. An exception thrown while starting the
                        // call is only logged.
                        if (disconnect) {
                            disconnectMqtt();
                        }
                    }

                    @Override
                    public void onNext(Object value) {
                        String unsubscribed = "MQTT unsubscribed from topic: " + topic;
                        trackMqttEvent("mqtt-unsubscribe");
                        if (topicSubscription != null && !topicSubscription.isDisposed()) {
                            topicSubscription.dispose();
                        }
                        if (disconnect) {
                            disconnectMqtt();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
            }
            catch (Exception e) {
                L360Log.logError(TAG, "Error unsubscribing from topic: " +
                        topic, e);
            }
        }
    }

    private void resumeMqttSession() {
        // we should re-start the polling location update cycle
        if (foreground && MqttUtils.hasRealTimeLocation(this, 3)) {
            mqttStats.onLocationImportFailover();
            scheduleActiveCircleRefresh();
        }
    }

    private boolean isMqttLive() {
        // All five conditions must hold, including at least one applied message since the last
        // subscribe.
        return MqttUtils.hasRealTimeLocation(this, 3) &&
                mqttClient != null && mqttClient.isConnected() && subscribedTopic != null &&
                lastMemberUpdateTime > 0;
    }

    private void handleMqttMessage(String payload, String topic) {
        FamilyMember member;
        try {
            // Unparseable payloads are logged and dropped.
            member = MqttUtils.parseFamilyMember(payload, topic);
        }
        catch (Exception e) {
            L360Log.logError(TAG, "Invalid JSON: " + payload);
            return;
        }
        // Id, circle id, location and a non-zero timestamp are all required.
        if (member == null || TextUtils.isEmpty(member.id) || TextUtils.isEmpty(member.circleId) ||
                member.location == null || member.location.timestamp == 0) {
            L360Log.logError(TAG, "Missing data, cannot update member location");
        }
        else {
            trackMqttEvent("mqtt-import");
            mqttStats.onLocationImport();
            Circle circle = circleManager.getCircle(member.circleId);
            if (circle != null) {
                FamilyMember currMember = circle.getFamilyMember(member.id);
                if (currMember != null) {
                    // A message older than the stored location is counted as stale and ignored.
                    // The delay is computed with integer division before the float cast, so a
                    // difference of 7500 gives 7.0.
                    if (currMember.location != null &&
                            currMember.location.timestamp > member.location.timestamp) {
                        float delay = (float) ((currMember.location.timestamp - member.location.timestamp)
                                / 1000L);
                        mqttStats.onStaleLocation(delay);
                        return;
                    }

                    // Only the first applied message after a subscribe or reset emits this state.
                    if (lastMemberUpdateTime == 0) {
                        connectionStates.onNext(MqttConnectionState.SUBSCRIBED_RECEIVED);
                    }
                    lastMemberUpdateTime = member.location.timestamp;
                    currMember.location = member.location;
                    circle.updateFamilyMember(currMember);
                    // The member is updated in the circle, the circle stored, and the member
                    // cached before any marker broadcast.
                    circleManager.updateCircle(circle);

                    FamilyMemberCache.getInstance(this).save(currMember);
                    String msg = "Updated location for member: " + currMember.getFirstName() +
                            " isMoving " + currMember.isInTransit();
                    Circle active = circleManager.getActiveCircle();
                    // The marker is pulsed only when the member belongs to the active circle, by
                    // circle id or by membership. A null active circle skips the pulse.
                    if (active == null || (!member.circleId.equals(active.getId()) &&
                            !active.hasFamilyMember(member.id))) {
                        msg = "Not updating map marker since updated member (" +
                                currMember.getFirstName() + ") is not in active circle";
                    }
                    else {
                        AppUtils.broadcastMemberMarkerUpdate(UpdateService.this, currMember,
                                ConnectivityUtils.getColorCompat(UpdateService.this, R.color
                                        .location_update_pulse));
                    }
                }
            }
        }
    }

    private void onActiveCircleSwitched() {
        String topic = null;
        // While connected, the topic is recomputed and changed only when it differs;
        // TextUtils.equals treats two nulls as equal.
        if (mqttClient != null && mqttClient.isConnected()) {
            if (MqttUtils.hasRealTimeLocation(this, 2)) {
                topic = MqttUtils.buildLocationTopic(this, null);
            }
            if (!TextUtils.equals(subscribedTopic, topic)) {
                if (topic == null) {
                    // A null topic unsubscribes, and also disconnects when level-1 real-time
                    // location is off.
                    unsubscribeMqttTopic(!MqttUtils.hasRealTimeLocation(this, 1));
                }
                else {
                    if (subscribedTopic != null) {
                        unsubscribeMqttTopic(false);
                    }
                    subscribeMqttTopic();
                }
            }
        }
        else if (MqttUtils.hasRealTimeLocation(this, 1)) {
            // When not connected, a switch connects if level 1 is on.
            connectMqtt(null);
        }
    }

    private void trackMqttEvent(String event) {
        // Each event is tagged with whether any activity is currently active.
        MetricsApi.trackAnswersEvent(this, event, new String[]{"app-state", ActivityUtils.hasActiveActivities() ?
                "foreground" : "background"});
    }

    // ******************************************************************************************
    //                             MQTT Connection Observables
    // ******************************************************************************************

    public enum MqttConnectionState {
        DISCONNECTED,
        CONNECTED,
        SUBSCRIBED,
        SUBSCRIBED_RECEIVED
    }

    /**
     * A PublishSubject does not replay, so an observer sees only states emitted after it
     * subscribes.
     */
    private PublishSubject<MqttConnectionState> connectionStates =
            PublishSubject.create();

    public Observable<MqttConnectionState> connectionStates() {
        return connectionStates;
    }

    /**
     * Bridges a bound UpdateService's MQTT states to an observer on the main thread.
     */
    public static class StateConnection implements ServiceConnection {

        private io.reactivex.observers.SerializedObserver<MqttConnectionState> disposable;
        private Observer<MqttConnectionState> observer;

        public StateConnection(Observer<MqttConnectionState> observer) {
            this.observer = observer;
            // Wraps the observer so it is called serially, and keeps the wrapper for disposal.
            this.disposable = new io.reactivex.observers.SerializedObserver<>(observer);
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // A null observer subscribes to nothing.
            if (observer == null) {
                return;
            }
            ((UpdateService.LocalBinder) service).getService().connectionStates()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // onServiceDisconnected is called when the service's process is lost, not on a normal
            // unbind, so only that case disposes here.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    // ******************************************************************************************
    //                             Switching Logic
    // ******************************************************************************************

    private boolean isReconnectCycle() {
        // Updates lastReconnectTime on every call, so calling it once per reconnect is what keeps
        // the measured gap correct.
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastReconnectTime;
        String msg = "Reconnect delta: " + delta;
        lastReconnectTime = now;
        return delta < RECONNECT_WINDOW_MS;
    }

    /**
     * Starts at 0, so the first reconnect is measured against device boot and counts as a cycle
     * only within 3000 ms of boot.
     */
    private long lastReconnectTime = 0;
}
