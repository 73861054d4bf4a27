/*
 * Keeps a recurring background heartbeat job scheduled in response to broadcasts and strategy
 * changes, and records battery drain between heartbeat timer firings. heartbeatStream and
 * strategyStream each replace any earlier subscription, run their work on the computation
 * scheduler, and turn errors into descriptive strings on the subject they return. Scheduling
 * registers a job-dispatcher job tagged "heartbeat-local" with a randomized execution window;
 * scheduleHeartbeatAlarm also sets a wake-up alarm that broadcasts the heartbeat timer action.
 * When that action arrives on the intent stream, it triggers battery tracking, which keeps its
 * state in a private preferences file and throttles itself to once per 19 minutes. Logout cancels
 * both the job and the alarm and clears the location preferences.
 */
package com.miritec.android.location.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.Event;
import com.miritec.android.location.LocationPrefs;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.services.LocationJobService;
import com.miritec.android.location.strategies.BaseStrategy;
import com.miritec.android.location.strategies.HeartbeatStrategy;
import com.miritec.android.location.strategies.NoOpStrategy;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Random;

/**
 * Schedules the heartbeat timer updates used for background location updates.
 */
class HeartbeatController {

    private Context context;

    private Disposable strategyDisposable;
    /**
     * The strategy seen by the previous handleStrategyChange call, so the next change can tell
     * whether the outgoing strategy sent samples or timed out.
     */
    private BaseStrategy currentStrategy;

    /**
     * Source of the up-to-one-minute jitter added to each job execution window.
     */
    private Random random;
    private Disposable intentDisposable;
    /**
     * Returned by heartbeatStream; the code here only publishes error descriptions from the intent
     * subscription on it.
     */
    private PublishSubject<String> heartbeats;

    /**
     * Returned by strategyStream and fed only by logStrategyError.
     */
    private PublishSubject<String> errors;

    /**
     * Both subjects are created once, so callers keep the same instance even when the streams are
     * resubscribed.
     */
    HeartbeatController(Context context) {
        this.context = context;
        this.random = new Random();
        this.heartbeats = PublishSubject.create();
        this.errors = PublishSubject.create();
    }

    /**
     * Disposes a still-active earlier subscription first, so repeated calls never leave two
     * subscriptions handling the same intents.
     */
    Observable<String> heartbeatStream(Observable<Intent> intentObservable) {
        if (intentDisposable != null && !intentDisposable.isDisposed()) {
            intentDisposable.dispose();
        }

        intentDisposable = intentObservable.observeOn(Schedulers.computation()).filter(
                intent -> shouldHandleIntent(intent)).subscribeOn(Schedulers.computation()).subscribe(
                intent -> handleIntent(intent),
                error -> logError(error));

        return heartbeats;
    }

    /**
     * Actions are matched by suffix, so any prefix in front of ".SharedIntents..." is accepted.
     * Heartbeat timer intents pass only while the "batteryTracking" feature is on for some circle;
     * everything not listed is dropped before handleIntent.
     */
    private boolean shouldHandleIntent(Intent intent) throws Exception {
        String action = intent.getAction();

        if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
            return true;
        }

        if (Event.matches(this.context, intent, Event.UNAUTHENTICATED)) {
            return true;
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)
                || action.endsWith(".SharedIntents.ACTION_STRATEGY_TIMEOUT")) {
            return true;
        }

        if (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER")) {
            if (Features.isEnabledForAnyCircle(this.context, "batteryTracking")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Dispatches on the same cases accepted by shouldHandleIntent: feature flag updates, boot and
     * package replacement reschedule relative to the last sent location, a strategy timeout resets
     * the full heartbeat and refreshes flags, and a timer tick records battery metrics.
     */
    private void handleIntent(Intent intent) throws Exception {
        String message = "received " + intent + " on " + Thread.currentThread().getName();

        String action = intent.getAction();
        if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
            this.scheduleFromLastHeartbeat();
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            this.scheduleFromLastHeartbeat();
        } else if (action.endsWith(".SharedIntents.ACTION_STRATEGY_TIMEOUT")) {
            this.resetHeartbeat();
            this.updateFeatureFlags();
        } else if (Event.matches(this.context, intent, Event.UNAUTHENTICATED)) {
            FileLoggerApi.logMessage(this.context, "HeartbeatController", "Cleaning up after logout");
            LocationUtils.cancelPermissionOffNotification(this.context);
            this.cancelHeartbeat();

            // Logout wipes every value in this preferences file, not just heartbeat state.
            SharedPreferences prefs = this.context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        } else if (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER")) {
            this.trackBattery();
        }
    }

    private void logError(Throwable error) throws Exception {
        heartbeats.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * Stops both subscriptions; the subjects stay usable, so calling the stream methods again
     * resubscribes.
     */
    void dispose() {
        if (strategyDisposable != null) {
            strategyDisposable.dispose();
        }
        if (intentDisposable != null) {
            intentDisposable.dispose();
        }
    }

    Observable<String> strategyStream(Observable<BaseStrategy> strategyObservable) {
        if (strategyDisposable != null && !strategyDisposable.isDisposed()) {
            strategyDisposable.dispose();
        }

        strategyDisposable = strategyObservable.observeOn(Schedulers.computation()).subscribeOn(
                Schedulers.computation()).subscribe(
                strategy -> handleStrategyChange(strategy),
                error -> logStrategyError(error));

        return errors;
    }

    /**
     * Only a switch to NoOpStrategy can reschedule: if the outgoing strategy sent at least one
     * sample, or was a HeartbeatStrategy that timed out, the heartbeat job and alarm are set up
     * again and feature flags are refreshed. currentStrategy is updated on every call, NoOp or
     * not.
     */
    private void handleStrategyChange(BaseStrategy strategy) throws Exception {
        String message = "Got strategy change on " + Thread.currentThread().getName();

        if (strategy instanceof NoOpStrategy) {
            boolean showTracking = false;
            if (currentStrategy != null) {
                showTracking = showTracking || currentStrategy.getSentCount() > 0;
                showTracking = showTracking || currentStrategy instanceof HeartbeatStrategy && currentStrategy.isTimedOut();
            }

            if (showTracking) {
                this.resetHeartbeat();
                this.updateFeatureFlags();
            }
        }

        currentStrategy = strategy;
    }

    private void logStrategyError(Throwable error) throws Exception {
        L360Log.logError("HeartbeatController", "Error on strategy observable", error);
        errors.onNext(LocationUtils.describeException(this.context, error));
    }

    private void resetHeartbeat() {
        this.scheduleHeartbeatAlarm();
    }

    private void updateFeatureFlags() {
        FileLoggerApi.logMessage(this.context, "HeartbeatController", "Update Feature Flags");
        Features.update(this.context, false);
    }

    /**
     * The delay counts from the last sent location. With a 10-minute interval and a send 4 minutes
     * ago, delay is 600000 - 240000 = 360000 ms. With no stored time the default is now, giving
     * the full interval. A stored time in the future would make the delay exceed the interval, so
     * it is capped there. An overdue send gives a negative delay, which scheduleHeartbeatJob
     * clamps.
     */
    private void scheduleFromLastHeartbeat() {
        long now = Clock.currentTimeMillis();
        long timeLeft = LocationPrefs.getLastLocationSentTime(this.context, now);
        long heartbeatInterval = Features.getLocationUpdateFreq(this.context);
        long delay = heartbeatInterval - (now - timeLeft);
        if (delay > heartbeatInterval) {
            delay = heartbeatInterval;
        }

        this.scheduleHeartbeatJob(delay);
    }

    /**
     * The window opens 30 seconds before the interval and stays open for a random 0 to 59 extra
     * seconds. For a 600000 ms interval and 42500 ms of jitter this gives floor 570 and ceiling
     * 612 seconds. Unlike scheduleHeartbeatJob, the floor is not clamped at zero here.
     */
    private void scheduleHeartbeatAlarm() {
        long heartbeatInterval = Features.getLocationUpdateFreq(this.context);
        int windowFloor = (int) ((heartbeatInterval - 30 * DateUtils.SECOND_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
        long jitterMs = this.random.nextInt((int) DateUtils.MINUTE_IN_MILLIS);
        int windowCeiling = windowFloor + (int) (jitterMs / DateUtils.SECOND_IN_MILLIS);

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this.context));
        int result = dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(LocationJobService.class)
                .setTag("heartbeat-local")
                .b(true)
                .a(true)
                .setTrigger(Trigger.executionWindow(windowFloor, windowCeiling))
                .setConstraints(2)
                .setLifetime(1)
                .build());

        String msg = "Scheduling heartbeat job in " + windowFloor + " - " + jitterMs + " result " + result;
        FileLoggerApi.logMessage(this.context, "HeartbeatController", msg);

        // Back the job up with a timer at twice the heartbeat interval, capped at 19 minutes.
        long timerInterval = 2 * heartbeatInterval > 19 * DateUtils.MINUTE_IN_MILLIS
                ? 19 * DateUtils.MINUTE_IN_MILLIS : 2 * heartbeatInterval;
        // Based on elapsed realtime, so wall-clock changes do not move the alarm; the timer is
        // twice the interval but never above 19 minutes, e.g. a 10-minute interval gives 19
        // minutes, a 5-minute one gives 10.
        long trigger = SystemClock.elapsedRealtime() + timerInterval;
        // FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent, so each
        // reschedule replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = this.createTimerIntent(PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        // From Marshmallow on, a one-shot exact alarm that can fire in idle mode is set and must
        // be re-armed by the next reset; older versions get an inexact alarm that repeats at the
        // heartbeat interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pendingIntent);
        } else {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, heartbeatInterval, pendingIntent);
        }
    }

    /**
     * Same window calculation as scheduleHeartbeatAlarm, but an interval under 30 seconds or a
     * negative one clamps the floor to 0 so the job becomes eligible at once; no backup alarm is
     * set here.
     */
    private void scheduleHeartbeatJob(long interval) {
        int windowFloor = (int) ((interval - 30 * DateUtils.SECOND_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
        if (windowFloor < 0) {
            windowFloor = 0;
        }

        long jitterMs = this.random.nextInt((int) DateUtils.MINUTE_IN_MILLIS);
        int windowCeiling = windowFloor + (int) (jitterMs / DateUtils.SECOND_IN_MILLIS);

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this.context));
        int result = dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(LocationJobService.class)
                .setTag("heartbeat-local")
                .b(false)
                .a(true)
                .setTrigger(Trigger.executionWindow(windowFloor, windowCeiling))
                .setConstraints(2)
                .setLifetime(1)
                .build());

        String msg = "Scheduling heartbeat job in " + windowFloor + " - " + jitterMs + " result " + result;
        FileLoggerApi.logMessage(this.context, "HeartbeatController", msg);
    }

    private void cancelHeartbeat() {
        FileLoggerApi.logMessage(this.context, "HeartbeatController", "Canceling heartbeat job");
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this.context));
        dispatcher.cancel("heartbeat-local");

        FileLoggerApi.logMessage(this.context, "HeartbeatController", "Canceling heartbeat timer");
        // FLAG_NO_CREATE returns null when no matching timer PendingIntent exists, so the alarm is
        // cancelled only if one was created; cancelling the PendingIntent itself too keeps a later
        // FLAG_NO_CREATE lookup from finding it.
        PendingIntent pi = this.createTimerIntent(PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            AlarmManager alarms = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            alarms.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * Request code 0 and the same action must match the intent used when scheduling, or
     * cancelHeartbeat would not find the alarm.
     */
    private PendingIntent createTimerIntent(int flags) {
        Intent intent = SharedIntents.getAppIntent(this.context, ".SharedIntents.ACTION_HEARTBEAT_TIMER");
        return PendingIntent.getBroadcast(this.context, 0, intent, flags);
    }

    // === Battery Tracking

    private static final String SHARED_PREF_LAST_TIME_UPDATED = "SHARED_PREF_LAST_TIME_UPDATED";
    /**
     * Preference keys and metric field names; the two SHARED_PREF keys live in the
     * "BatteryTrackingPrefFile" preferences, not in LocationV2Prefs.
     */
    private static final String SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL = "SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL";
    public static final String TRACK_BATTERY_METRICS = "battery_tracking";
    public static final String CHARGING_STATE_KEY = "charging_state";
    public static final String BATTERY_DRAIN_KEY = "battery_drain";
    public static final String BATTERY_ELAPSED_TIME_KEY = "elapsed_time";
    public static final String BATTERY_PERCENTAGE_DRAIN_PER_HOUR_KEY = "percent_drain_per_hour";
    private static final String BATTERY_PERCENTAGE_LEVEL_KEY = "battery_level";

    /**
     * Returns false without touching stored state when the last record is under 19 minutes old.
     * Otherwise it saves the new time before measuring, computes drain against the stored level,
     * then saves the current level. On the very first run the stored time is 0, so elapsed time
     * spans from the epoch and drain is 0, giving a drain rate of 0. The reported elapsed time is
     * in seconds, while the hourly rate uses the millisecond difference.
     */
    @SuppressWarnings("UnusedReturnValue") // Might not care about result (but useful to have anyway)

    public boolean trackBattery() {
        double batteryDrain;
        double percentBatteryDrainPerHour;

        SharedPreferences sharedPreferences = this.context.getSharedPreferences("BatteryTrackingPrefFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // If data is still fresh, do nothing
        if (!isUpdateDue(sharedPreferences)) {
            return false;
        }

        long previousTime = sharedPreferences.getLong(SHARED_PREF_LAST_TIME_UPDATED, 0);
        long currTime = Clock.currentTimeMillis();
        editor.putLong(SHARED_PREF_LAST_TIME_UPDATED, currTime).apply();

        long elapsedTime = (currTime - previousTime) / DateUtils.SECOND_IN_MILLIS;

        float batteryPercentage = AndroidUtils.getBatteryPercentageOrFull(this.context);

        batteryDrain = batteryDrainSince(sharedPreferences, batteryPercentage);

        // Update battery level once drain has been calculated
        editor.putFloat(SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL, batteryPercentage).apply();

        percentBatteryDrainPerHour = percentDrainPerHour(currTime - previousTime, batteryDrain);

        int chargingState = AndroidUtils.isCharging(this.context) ? 1 : 0;
        double batteryPercentageRounded = roundToTenth(batteryPercentage);

        String result = String.format("Track %s - currTime=%d, %s=%d, %s=%f, %s=%d, %s=%f, %s=%f",
                TRACK_BATTERY_METRICS,
                currTime,
                CHARGING_STATE_KEY,
                chargingState,
                BATTERY_DRAIN_KEY,
                batteryDrain,
                BATTERY_ELAPSED_TIME_KEY,
                elapsedTime,
                BATTERY_PERCENTAGE_DRAIN_PER_HOUR_KEY,
                percentBatteryDrainPerHour,
                BATTERY_PERCENTAGE_LEVEL_KEY,
                batteryPercentageRounded);

        FileLoggerApi.logMessage(this.context, "HeartbeatController", "Track battery metrics");
        MetricsApi.trackEvent(context, TRACK_BATTERY_METRICS,
                CHARGING_STATE_KEY, chargingState,
                BATTERY_DRAIN_KEY, batteryDrain,
                BATTERY_ELAPSED_TIME_KEY, elapsedTime,
                BATTERY_PERCENTAGE_DRAIN_PER_HOUR_KEY, percentBatteryDrainPerHour,
                BATTERY_PERCENTAGE_LEVEL_KEY, batteryPercentageRounded);

        return true;
    }

    /**
     * A missing timestamp reads as 0, so the first call is always due; exactly 19 minutes is not
     * yet due.
     */
    public boolean isUpdateDue(SharedPreferences sharedPreferences) {
        long prevTime = sharedPreferences.getLong(SHARED_PREF_LAST_TIME_UPDATED, 0);
        long currTime = Clock.currentTimeMillis();
        return (currTime - prevTime) > 19 * DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Positive means the level fell and negative means it rose while charging. The stored level
     * defaults to the current one, so the first reading gives 0. For example, 80.0 then 77.46
     * gives 2.54, rounded down to 2.5.
     */
    public double batteryDrainSince(SharedPreferences sharedPreferences, float batteryPercentage) {
        double batteryDrain;
        float prevBatteryPercentage = sharedPreferences.getFloat(SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL, batteryPercentage);
        batteryDrain = prevBatteryPercentage - batteryPercentage;

        return roundToTenth(batteryDrain);
    }

    /**
     * Converts milliseconds to hours before dividing, e.g. 1800000 ms is 0.5 h, so a 2.5 drain
     * gives 5.0 per hour; zero elapsed time returns 0 instead of dividing by zero.
     */
    public double percentDrainPerHour(long elapsedTime, double drain) {
        double elapsedTimeInHr = ((double) elapsedTime / DateUtils.HOUR_IN_MILLIS);
        if (elapsedTimeInHr == 0) {
            return 0;
        }
        return roundToTenth(drain / elapsedTimeInHr);
    }

    // Round down, so we don't overestimate battery drain
    private double roundToTenth(double num) {
        // Flooring moves negative values away from zero, so a gain of 1.23 reads as -1.3.
        return (Math.floor(num * 10) / 10);
    }

}
