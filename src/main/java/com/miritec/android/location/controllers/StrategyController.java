/*
 * Runs on its own looper thread and decides which location strategy is in effect, keeping every
 * active strategy in a priority queue whose head is the one running. Broadcast intents and send
 * results arrive as Rx streams, are moved onto this thread's looper, and are turned into starting,
 * extending or stopping strategies. Each time a new head is chosen it is published on the strategy
 * stream and a timer is armed for its remaining time. When that timer fires, a timeout intent
 * arrives or a send result says the head is done, expired strategies are pruned and the next head,
 * or a no-op strategy when the queue is empty, is published. Drive state is kept in prefs so
 * restart can bring a drive strategy back.
 */
package com.miritec.android.location.controllers;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.Event;
import com.miritec.android.location.LocationPrefs;
import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.database.LocationDao;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.location.services.LocationJobService;
import com.miritec.android.location.strategies.BaseStrategy;
import com.miritec.android.location.strategies.DriveStrategy;
import com.miritec.android.location.strategies.ForegroundStrategy;
import com.miritec.android.location.strategies.ForegroundUiUpdateStrategy;
import com.miritec.android.location.strategies.GeofenceStrategy;
import com.miritec.android.location.strategies.HeartBeatNativeLocationManagerStrategy;
import com.miritec.android.location.strategies.HeartbeatStrategy;
import com.miritec.android.location.strategies.MovementStrategy;
import com.miritec.android.location.strategies.NoOpStrategy;
import com.miritec.android.location.strategies.OnDemandStrategy;
import com.miritec.android.location.strategies.SmartRealTimeStrategy;
import com.miritec.android.location.strategies.WakePushStrategy;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.UserIdentityHelper;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

public class StrategyController extends LooperThread {
    /**
     * Emits each strategy that becomes current; startStrategy and startNextStrategy call onNext on
     * it directly, so getStrategyStream or resetStrategyStream must have run before any intent
     * that starts a strategy is dispatched.
     */
    private PublishSubject<BaseStrategy> strategySubject;
    private Observable<BaseStrategy> strategyStream;
    private Disposable intentDisposable;
    /**
     * At most one pending timer exists; scheduleTimeout disposes the previous one before arming a
     * new one, so only the current head's remaining time is tracked.
     */
    private Disposable timeoutDisposable;
    private PublishSubject<String> intentResultSubject;
    /**
     * Ordered by compareStrategies, so peek() returns the strategy considered running; iteration
     * order is heap order, not sorted order.
     */
    private PriorityQueue<BaseStrategy> strategyQueue;
    private Disposable sendResultDisposable;
    private Observable<SendResult> sendResultStream;
    /**
     * Carries send results that ended the head strategy, re-emitted from onSendResult; created by
     * getSendResultStream from the constructor so it exists before any result arrives.
     */
    private PublishSubject<SendResult> sendResultSubject;
    /**
     * Returned from observeSendResults; in this class it only receives descriptions of errors on
     * the send result stream.
     */
    private PublishSubject<String> sendStatusSubject;
    private LocationDao locationDao;

    /**
     * The constructor builds the subjects and queue but not the strategy stream, and schedules the
     * power and network jobs right away.
     */
    StrategyController(Context context, LocationDao locationDao) {
        super(context, "StrategyController");

        strategyQueue = new PriorityQueue<>(BaseStrategy.PRIORITY_COUNT, StrategyController::compareStrategies);
        this.locationDao = locationDao;
        intentResultSubject = PublishSubject.create();
        sendStatusSubject = PublishSubject.create();
        getSendResultStream();
        scheduleJobs();
    }

    /**
     * Orders strategies so the head is the one that should run: higher priority, then longer
     * interval, then later start time. For equal priorities, if a has interval 60000 and b 30000,
     * the result is 30000 compared to 60000, which is -1, so a sorts first.
     */
    private static int compareStrategies(BaseStrategy a, BaseStrategy b) {
        //high priority goes first
        int result = b.getPriority().compareTo(a.getPriority());
        if (result == 0) {
            //high life time goes first
            result = Long.valueOf(b.getInterval()).compareTo(a.getInterval());
        }
        if (result == 0) {
            //later start time goes first
            Long aStart = a.getStartTime();
            result = Long.valueOf(b.getStartTime()).compareTo(aStart);
        }
        return result;
    }

    /**
     * Calling this again disposes the earlier subscription so intents are never handled twice. The
     * filter runs on the caller's thread and handling moves to this looper. An error ends the
     * subscription, and its description goes out on the returned subject.
     */
    Observable<String> observeIntents(Observable<Intent> intentStream) {
        if (intentDisposable != null && !intentDisposable.isDisposed()) {
            intentDisposable.dispose();
        }
        intentDisposable = intentStream.filter(intent -> isRelevantIntent(intent))
                .observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(this::onIntent, this::onIntentError);
        return intentResultSubject;
    }

    /**
     * Custom actions are matched by suffix so any package prefix passes, while framework actions
     * are matched exactly. An intent with no action throws here, which Rx routes to onIntentError
     * and which ends the intent subscription.
     */
    private boolean isRelevantIntent(Intent intent) throws Exception {
        String action = intent.getAction();
        return action.endsWith(".SharedIntents.ACTION_ON_DEMAND_PUSH")
                || action.endsWith(".SharedIntents.ACTION_HEARTBEAT_PUSH")
                || action.endsWith(".SharedIntents.ACTION_WAKEUP_PUSH")
                || action.endsWith(".SharedIntents.ACTION_SMART_REAL_TIME_PUSH")
                || action.endsWith(".geofence.INNER_GEOFENCE")
                || action.endsWith(".geofence.OUTER_GEOFENCE")
                || action.endsWith(".SharedIntents.ACTION_DRIVE_START")
                || action.endsWith(".SharedIntents.ACTION_DRIVE_END")
                || action.endsWith(".SharedIntents.ACTION_STRATEGY_TIMEOUT")
                || action.endsWith(".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")
                || action.endsWith(".SharedIntents.ACTION_MOVEMENT_DETECTED")
                || action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")
                || action.endsWith(".Life360BaseApplication.ACTION_APP_TO_BACKGROUND")
                || Event.matches(context, intent, Event.INITIALIZED)
                || Event.matches(context, intent, Event.UNAUTHENTICATED)
                || action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER")
                || action.equals(Intent.ACTION_POWER_CONNECTED)
                || action.equals(Intent.ACTION_POWER_DISCONNECTED)
                || action.equals(Intent.ACTION_DOCK_EVENT)
                || action.equals(Intent.ACTION_SCREEN_ON)
                || action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                || action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)
                || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")
                || action.endsWith(".SharedIntents.LOCATION_PERMISSION_GRANTED")
                || action.endsWith(Intent.ACTION_SHUTDOWN);
    }

    private void onIntent(Intent intent) throws Exception {
        String message = "received " + intent + " on " + Thread.currentThread().getName();
        dispatchIntent(intent);
    }

    /**
     * Logs the failure and passes a readable description to whoever holds the stream returned by
     * observeIntents.
     */
    private void onIntentError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(context, "StrategyController", "Got error on intent observable " + error.getMessage());
        String description = LocationUtils.describeException(context, error);
        intentResultSubject.onNext(description);
    }

    /**
     * Created lazily on first use; later calls return the same stream until resetStrategyStream
     * replaces it.
     */
    Observable<BaseStrategy> getStrategyStream() {
        if (strategyStream == null) {
            resetStrategyStream();
        }
        return strategyStream;
    }

    /**
     * Replaces the subject, so anything subscribed to the previous stream receives no further
     * strategies.
     */
    Observable<BaseStrategy> resetStrategyStream() {
        strategySubject = PublishSubject.create();
        strategyStream = strategySubject.onErrorResumeNext(this::onStrategyStreamError);
        return strategyStream;
    }

    /**
     * Used by onErrorResumeNext, so an error on the strategy stream switches subscribers over to a
     * freshly created stream and does not end it.
     */
    private ObservableSource onStrategyStreamError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(context, "StrategyController", "Resetting the strategy observable due to " + error.getMessage());
        return resetStrategyStream();
    }

    /**
     * As with observeIntents, any earlier subscription is disposed first, and results are handled
     * on this looper so they never race with intent handling.
     */
    Observable<String> observeSendResults(Observable<SendResult> sendResultStreamParm) {
        if (sendResultDisposable != null && !sendResultDisposable.isDisposed()) {
            sendResultDisposable.dispose();
        }
        sendResultDisposable = sendResultStreamParm.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(this::onSendResult, this::onSendResultError);
        return sendStatusSubject;
    }

    /**
     * The result goes to the strategy that made the payload, which need not be the head. The head
     * is checked afterwards: if it no longer wants to run, it is removed before the result is
     * re-emitted and the next head is published, so startNextStrategy never sees it.
     */
    private void onSendResult(SendResult r) throws Exception {
        String message = "Got send result on " + Thread.currentThread().getName();
        r.getPayload().strategy.onResult(r);
        BaseStrategy currentStrategy = strategyQueue.peek();
        if (currentStrategy != null && !currentStrategy.shouldContinueRunning()) {
            stopCurrentStrategy();
            sendResultSubject.onNext(r);
            startNextStrategy();
        }
    }

    /**
     * Logs the error and publishes a description; the send result subscription ends after this.
     */
    private void onSendResultError(Throwable t) throws Exception {
        L360Log.logError("StrategyController", "Error on send result observable", t);
        String description = LocationUtils.describeException(context, t);
        sendStatusSubject.onNext(description);
    }

    /**
     * Subscriptions and the timer are disposed before the looper quits, so no further intents,
     * results or timer ticks are delivered to this thread.
     */
    @Override
    public void quitThread() {
        if (intentDisposable != null)
            intentDisposable.dispose();
        if (sendResultDisposable != null)
            sendResultDisposable.dispose();
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        super.quitThread();
    }

    public void restart() {
        //restore DriveStrategy if needed
        restoreDriveStrategy();
    }

    /**
     * The branches are tested in order and only the first match runs. Most starts check findActive
     * first, so a repeated intent does not queue a second strategy of the same class.
     */
    private void dispatchIntent(Intent intent) {
        String action = intent.getAction();
        if (action.endsWith(".geofence.INNER_GEOFENCE") || action.endsWith(".geofence.OUTER_GEOFENCE")) {
            MetricsApi.trackAnswersEvent(context, "lgeofence_triggered", new String[0]);
            handleGeofence(intent);
        } else if (action.endsWith(".SharedIntents.ACTION_ON_DEMAND_PUSH")) {
            if (findActive(OnDemandStrategy.class) == null) {
                startStrategy(new OnDemandStrategy(context));
            }
        } else if (action.endsWith(".SharedIntents.ACTION_SMART_REAL_TIME_PUSH")) {
            // A missing extra gives 0, which is passed on as the extension or as the sample delay
            // of a new strategy.
            long duration = intent.getLongExtra("Duration", 0L);
            extendSmartRealTime(duration);
        } else if (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_PUSH")) {
            BaseStrategy activeHeartbeat = findActive(HeartbeatStrategy.class);
            if (activeHeartbeat == null) {
                HeartbeatStrategy heartbeatStrategy = new HeartbeatStrategy(context);
                // Only the push path marks the heartbeat as push-initiated; timer and connectivity
                // heartbeats are started unmarked.
                heartbeatStrategy.markPushInitiated();
                startStrategy(heartbeatStrategy);
            }
        } else if (action.endsWith(".SharedIntents.ACTION_DRIVE_START")) {
            handleDriveStart(intent);
        } else if (action.endsWith(".SharedIntents.ACTION_DRIVE_END")) {
            handleDriveEnd(intent);
        } else if (Event.matches(context, intent, Event.UNAUTHENTICATED)) {
            onUnauthenticated();
        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            L360Log.logError("StrategyController", "shutting down");
            onShutdown();
        } else if (action.endsWith(".SharedIntents.LOCATION_PERMISSION_GRANTED") || Event.matches(context, intent, Event.INITIALIZED)) {
            if (AndroidUtils.isLocationPermissionGranted(context)) {
                startForegroundStrategies();
            } else {
                FileLoggerApi.logMessage(context, "StrategyController", "Dont have location permission. Ignoring");
            }
        } else if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")) {
            if (AndroidUtils.isLocationPermissionGranted(context)) {
                startForegroundStrategies();
            } else {
                FileLoggerApi.logMessage(context, "StrategyController", "Dont have location permission. Ignoring");
            }
        } else if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_BACKGROUND")) {
            // Only the UI update strategy is removed when the app goes to the background.
            // startNextStrategy runs even if none was found, which prunes expired strategies and
            // republishes the head.
            BaseStrategy strategy = findActive(ForegroundUiUpdateStrategy.class);
            if (strategy != null) {
                strategy.stop();
                strategyQueue.remove(strategy);
            }
            startNextStrategy();
        } else if (action.endsWith(".SharedIntents.ACTION_STRATEGY_TIMEOUT")) {
            // The head is read before startNextStrategy runs, since pruning may change which
            // strategy is at the top.
            BaseStrategy strategy = strategyQueue.peek();
            if (strategy instanceof HeartbeatStrategy) {
                tryLocationManagerFallback();
            }
            startNextStrategy();
        } else if (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER") || action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
            // If no heartbeat is queued, or the queued one has expired, a new one is started. An
            // expired one is stopped and removed first so findActive will not find it again. A
            // live heartbeat leaves everything unchanged.
            BaseStrategy strategy = findActive(HeartbeatStrategy.class);
            boolean needToHeartbeat = false;
            if (strategy == null || !strategy.shouldContinueRunning()) {
                needToHeartbeat = true;
            }
            if (strategy != null && !strategy.shouldContinueRunning()) {
                FileLoggerApi.logMessage(context, "StrategyController", "active heartbeat strategy seem to have expired. removing");
                strategy.stop();
                strategyQueue.remove(strategy);
            }
            if (needToHeartbeat) {
                startStrategy(new HeartbeatStrategy(context));
            }
            // Jobs are rescheduled only on the timer action, not on feature flag updates.
            if (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER")) {
                scheduleJobs();
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals(Intent.ACTION_POWER_CONNECTED)
                || action.equals(Intent.ACTION_POWER_DISCONNECTED)
                || action.equals(Intent.ACTION_DOCK_EVENT)
                || action.equals(Intent.ACTION_SCREEN_ON)
                || action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)
                || action.endsWith(".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")) {
            // Without an active network nothing is started. With one, a heartbeat starts when the
            // last send is older than the update frequency. With a frequency of 300000 ms and a
            // last send 400000 ms ago, 400000 > 300000, so a heartbeat starts if none is queued. A
            // stored time of 0 makes the gap equal to now, so a device that has never sent always
            // qualifies.
            ConnectivityManager conn_mgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn_mgr.getActiveNetworkInfo();
            boolean notifyNow = false;
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                long lastTime = LocationPrefs.getLastLocationSentTime(context, 0);
                long now = Clock.currentTimeMillis();
                long frequency = Features.getLocationUpdateFreq(context);
                long sinceSuccess = now - lastTime;
                notifyNow = sinceSuccess > frequency;
                if (notifyNow && findActive(HeartbeatStrategy.class) == null) {
                    startStrategy(new HeartbeatStrategy(context));
                }
            }
            // On API 26 and up, a job is scheduled so the device is woken when power comes back.
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LocationJobService.schedulePowerConnectedJob(context);
                }
            }
        } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            //Airplane mode was switched on or off.
            if (intent.hasExtra("state")) {
                // A missing state extra leaves this branch doing nothing. Turning airplane mode on
                // schedules a network-available job. Turning it off starts a heartbeat at once.
                boolean on = intent.getBooleanExtra("state", false);
                if (on) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LocationJobService.scheduleNetworkAvailableJob(context);
                    }
                } else {
                    if (findActive(HeartbeatStrategy.class) == null) {
                        startStrategy(new HeartbeatStrategy(context));
                    }
                }
            }
        } else if (action.endsWith(".SharedIntents.ACTION_WAKEUP_PUSH")) {
            if (findActive(WakePushStrategy.class) == null) {
                startStrategy(new WakePushStrategy(context));
            }
        } else if (action.endsWith(".SharedIntents.ACTION_MOVEMENT_DETECTED")) {
            // While a drive strategy is queued, movement is ignored, even if that drive strategy
            // is not the head.
            if (findActive(DriveStrategy.class) != null) {
                FileLoggerApi.logMessage(context, "StrategyController", "Ignoring movement as drive strategy is active");
            } else if (findActive(MovementStrategy.class) == null) {
                startStrategy(new MovementStrategy(context));
            }
        }
    }

    /**
     * Returns the first instance met in heap order, not necessarily the highest-ranked one.
     * Callers use it as a presence test or to remove that instance.
     */
    private <T extends BaseStrategy> BaseStrategy findActive(Class<T> clazz) {
        for (BaseStrategy strategy : strategyQueue) {
            if (clazz.isInstance(strategy)) {
                String message = strategy + " is active";
                return strategy;
            }
        }
        return null;
    }

    /**
     * A strategy that becomes the head gets a timer for its remaining time and is published. If
     * another head exists but has expired, startNextStrategy prunes it and publishes the new head.
     * Otherwise the strategy waits in the queue and runs once the strategies above it are removed.
     */
    private void startStrategy(BaseStrategy strategy) {
        strategy.start();
        strategyQueue.add(strategy);
        BaseStrategy top = strategyQueue.peek();
        if (top == strategy) {
            long duration = strategy.getTimeRemaining();
            FileLoggerApi.logMessage(context, "StrategyController", "Changing running strategy to " + strategy + " for " + duration);
            scheduleTimeout(duration);
            strategySubject.onNext(strategy);
        } else if (!top.shouldContinueRunning()) {
            FileLoggerApi.logMessage(context, "StrategyController", "Highest priority strategy seem to be expired! starting next.");
            startNextStrategy();
        } else {
            FileLoggerApi.logMessage(context, "StrategyController", "Activated the strategy '" + strategy
                    + "', but there seem to be a higher priority strategy running - '" + strategyQueue.peek() + "'");
        }
    }

    /**
     * Also clears the field, so the next scheduleTimeout starts from an empty state.
     */
    private void cancelTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * Observable.timer counts on RxJava's computation scheduler, and the tick is observed on this
     * looper so onTimeout shares a thread with intent handling.
     */
    private void scheduleTimeout(long time) {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        timeoutDisposable = Observable.timer(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(this::onTimeout, this::onTimeoutError);
    }

    /**
     * The Long is the timer's single tick value and is not used. A heartbeat that reaches its
     * timeout may first start the location manager fallback, which is added to the queue before
     * the next head is chosen.
     */
    private void onTimeout(Long aLong) throws Exception {
        FileLoggerApi.logMessage(context, "StrategyController", "timeout on strategy observable " + Thread.currentThread().getName());
        BaseStrategy strategy = strategyQueue.peek();
        if (strategy instanceof HeartbeatStrategy) {
            tryLocationManagerFallback();
        }
        startNextStrategy();
    }

    private void onTimeoutError(Throwable throwable) throws Exception {
        FileLoggerApi.logMessage(context, "StrategyController", "error on timeout " + throwable.getLocalizedMessage());
    }

    /**
     * Both checks run independently, so either strategy is started if it is missing. The second
     * may queue behind the first if it ranks lower.
     */
    private void startForegroundStrategies() {
        if (findActive(ForegroundStrategy.class) == null) {
            startStrategy(new ForegroundStrategy(context));
        }
        if (findActive(ForegroundUiUpdateStrategy.class) == null) {
            startStrategy(new ForegroundUiUpdateStrategy(context));
        }
    }

    /**
     * Iterator.remove is used because removing from the PriorityQueue while looping over it with
     * for-each would throw. The NoOp strategy is published but never queued, so an empty queue
     * stays empty and has no pending timer.
     */
    private void startNextStrategy() {
        Iterator<BaseStrategy> iterator = strategyQueue.iterator();
        while (iterator.hasNext()) {
            BaseStrategy strategy = iterator.next();
            if (!strategy.shouldContinueRunning()) {
                strategy.stop();
                iterator.remove();
            }
        }
        BaseStrategy strategy = strategyQueue.peek();
        if (strategy != null) {
            scheduleTimeout(strategy.getTimeRemaining());
        } else {
            cancelTimeout();
            strategy = new NoOpStrategy(context);
        }
        FileLoggerApi.logMessage(context, "StrategyController", "Starting next strategy " + strategy);
        UserIdentityHelper.setUserEmail(context, "Strategy Running");
        strategySubject.onNext(strategy);
    }

    /**
     * Removes only the head and does not publish; callers must follow with startNextStrategy so
     * subscribers learn of the change.
     */
    private void stopCurrentStrategy() {
        BaseStrategy strategy = strategyQueue.peek();
        if (strategy != null) {
            strategy.stop();
            strategyQueue.remove(strategy);
        }
        UserIdentityHelper.setUserPhone(context, "Strategy Running");
    }

    /**
     * Only the first SmartRealTimeStrategy found is extended. If it is the head, the timer is
     * rearmed and it is republished so subscribers see the longer window. When extendWindow
     * returns false the window is left at its maximum. When none is queued, a new one is started
     * with the pushed duration as its sample delay.
     */
    private void extendSmartRealTime(long extraTimeInMillis) {
        boolean extended = false;
        for (BaseStrategy strategy : strategyQueue) {
            if (strategy instanceof SmartRealTimeStrategy) {
                extended = true;
                if (((SmartRealTimeStrategy) strategy).extendWindow(extraTimeInMillis)) {
                    if (strategyQueue.peek() == strategy) {
                        scheduleTimeout(strategy.getTimeRemaining());
                        strategySubject.onNext(strategy);
                    }
                    FileLoggerApi.logMessage(context, "StrategyController", "Extending SmartRealTimeStrategy duration");
                } else {
                    FileLoggerApi.logMessage(context, "StrategyController", "SmartRealTimeStrategy duration reached max. cant be extended further");
                }
                break;
            }
        }
        if (!extended) {
            SmartRealTimeStrategy strategy = new SmartRealTimeStrategy(context, locationDao);
            strategy.setSampleDelay(extraTimeInMillis);
            startStrategy(strategy);
        }
    }

    /**
     * The start broadcast records the current time in prefs before the strategy is queued;
     * restoreDriveStrategy later relies on that stored time.
     */
    private void handleDriveStart(Intent intent) {
        FileLoggerApi.logMessage(context, "StrategyController", "handleDriveStart " + intent);
        if (findActive(DriveStrategy.class) == null) {
            FileLoggerApi.logMessage(context, "StrategyController", "Activate DriveStrategy");

            sendDriveStartBroadcast();
            MetricsApi.trackAnswersEvent(context, "drive_triggered-v2", new String[0]);
            startStrategy(new DriveStrategy(context));
        } else {
            FileLoggerApi.logMessage(context, "StrategyController", "DriveStrategy Already running?! - no need to activate");
        }
    }

    /**
     * The head is captured before the drive strategy is removed so it is known whether drive was
     * running. If no drive was queued but something else was, both values differ and nothing is
     * republished. With an empty queue both are null, so startNext is true and a NoOp is
     * published. The replacement heartbeat is added directly, so it gets no timer or publish of
     * its own unless startNextStrategy runs.
     */
    private void handleDriveEnd(Intent intent) {
        FileLoggerApi.logMessage(context, "StrategyController", "handleDriveEnd " + intent);
        BaseStrategy topStrategy = strategyQueue.peek();
        BaseStrategy drivingStrategy = findActive(DriveStrategy.class);

        FileLoggerApi.logMessage(context, "StrategyController", "Stop Drive Strategy " + intent);
        stopDriveStrategy();

        boolean startNext = drivingStrategy == topStrategy;
        if (findActive(HeartbeatStrategy.class) == null) {
            HeartbeatStrategy strategy = new HeartbeatStrategy(context);
            strategyQueue.add(strategy);
            strategy.start();
        }
        if (startNext) {
            FileLoggerApi.logMessage(context, "StrategyController", "Start Next Strategy " + intent);
            startNextStrategy();
        }
    }

    /**
     * Leaving the authenticated state ends any drive in progress, along with its broadcast and
     * stored start time.
     */
    private void onUnauthenticated() {
        stopDriveStrategy();
    }

    private void onShutdown() {
        stopDriveStrategy();
    }

    /**
     * Does nothing when no drive is queued, so the end broadcast is sent only for a drive strategy
     * that exists. The removal is not published here.
     */
    private void stopDriveStrategy() {
        BaseStrategy strategy = findActive(DriveStrategy.class);
        if (strategy != null) {
            sendDriveEndBroadcast();
            strategy.stop();
            strategyQueue.remove(strategy);
        }
    }

    /**
     * Storing 0 marks drive as inactive; restoreDriveStrategy treats 0 as not running.
     */
    private void sendDriveEndBroadcast() {
        LocationPrefs.setDriveStrategyStartTime(context, 0);
        context.sendBroadcast(SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_DRIVE_STRATEGY_END"));
    }

    private void sendDriveStartBroadcast() {
        LocationPrefs.setDriveStrategyStartTime(context, Clock.currentTimeMillis());
        context.sendBroadcast(SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_DRIVE_STRATEGY_START"));
    }

    /**
     * Restores drive only when a start time is stored, the drive setting is true, and the drive
     * interval has not yet elapsed; the first two failed checks also send the end broadcast and
     * clear the time. With an interval of 3600000 ms and a start 4000000 ms ago, elapsed exceeds
     * the interval and drive is ended. The first DriveStrategy is built only to read its interval.
     * No start broadcast is sent, so the stored time keeps the original start and later restarts
     * measure from it.
     */
    private void restoreDriveStrategy() {
        long driveStrategyStartTime = LocationPrefs.getDriveStrategyStartTime(context, 0);
        if (driveStrategyStartTime == 0) {
            FileLoggerApi.logMessage(context, "StrategyController", "DriveStrategy was not active no need to restart");
            return;
        } else {
            FileLoggerApi.logMessage(context, "StrategyController", "DriveStrategy was active Drive Start Time = " + driveStrategyStartTime);
        }
        boolean userDriving = SettingsProvider.getBoolean(context, "PrefDriveActive", false);
        if (!userDriving) {
            FileLoggerApi.logMessage(context, "StrategyController", "User not currently driving, no need to activate DriveStrategy");
            sendDriveEndBroadcast();
            return;
        } else {
            FileLoggerApi.logMessage(context, "StrategyController", "User is currently driving");
        }

        DriveStrategy driveStrategy = new DriveStrategy(context);
        long elapse = Clock.currentTimeMillis() - driveStrategyStartTime;
        if (elapse >= driveStrategy.getInterval()) {
            //already passed the drive strategy duration?
            FileLoggerApi.logMessage(context, "StrategyController", "Duration for DriveStrategy has passed, no need to activate DriveStrategy");
            sendDriveEndBroadcast();
            return;
        }

        FileLoggerApi.logMessage(context, "StrategyController", "Restarting DrivingStrategy ");
        if (findActive(DriveStrategy.class) == null) {
            FileLoggerApi.logMessage(context, "StrategyController", "Activate DriveStrategy");
            startStrategy(new DriveStrategy(context));
        } else {
            FileLoggerApi.logMessage(context, "StrategyController", "DriveStrategy Already running?! - no need to activate");
        }
    }

    /**
     * Only enter and exit transitions start a GeofenceStrategy; whether the fence is inner or
     * outer comes from the action suffix. Other transitions and event errors are logged only.
     */
    private void handleGeofence(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String message = LocationUtils.getGeofenceErrorMessage(geofencingEvent);
            L360Log.logError("StrategyController", message);
            FileLoggerApi.logMessage(context, "StrategyController", message);
        } else {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                    || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                boolean enter = geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER;
                boolean isInner = intent.getAction().endsWith(".geofence.INNER_GEOFENCE");
                startStrategy(new GeofenceStrategy(context, isInner, enter));
                // Log the transition details.
                for (Geofence g : geofencingEvent.getTriggeringGeofences()) {
                    String message = "Geofence ID triggered = " + g.getRequestId() + ", "
                            + (enter ? " enter" : " exit") + ", " + (isInner ? "inner" : "outer");
                    FileLoggerApi.logMessage(context, "StrategyController", message);
                }
            } else {
                L360Log.logError("StrategyController", "Invalid Geofence transition");
            }
        }
    }

    /**
     * Built once and kept; resetSendResultStream clears the field to force a new subject and
     * stream.
     */
    private Observable<SendResult> getSendResultStream() {
        if (sendResultStream == null) {
            sendResultSubject = PublishSubject.create();
            sendResultStream = sendResultSubject.onErrorResumeNext(this::resetSendResultStream);
        }
        return sendResultStream;
    }

    /**
     * Called by onErrorResumeNext, so after an error subscribers continue on a newly created send
     * result stream.
     */
    private ObservableSource resetSendResultStream(Throwable error) throws Exception {
        FileLoggerApi.logMessage(context, "StrategyController", "Resetting the strategy observable due to " + error.getMessage());
        sendResultStream = null;
        return getSendResultStream();
    }

    /**
     * Runs only on API 26 and up. A power-connected job is scheduled only while not charging, and
     * a network-available job only while airplane mode is on. It runs at construction and on every
     * heartbeat timer.
     */
    private void scheduleJobs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AndroidUtils.isCharging(context)) {
                LocationJobService.schedulePowerConnectedJob(context);
            }
            boolean airplanemode = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            if (airplanemode) {
                LocationJobService.scheduleNetworkAvailableJob(context);
            }
        }
    }

    /**
     * The fallback only runs when all of these hold: the feature flag is on, there is a network,
     * at least one provider is enabled, the last send is at least twice the update frequency old,
     * the stored location is at least one frequency old, and the location manager was last used
     * more than twice the frequency ago. For example, with a frequency of
     * 300000 ms, a send 500000 ms ago returns early because 500000 is under 600000.
     */
    private void tryLocationManagerFallback() {
        if (!Features.isEnabledForActiveCircle(context, "tryLocMgrOnStaleFused") || !AndroidUtils.isNetworkConnected(context)) {
            FileLoggerApi.logMessage(context, "StrategyController", "tryLocMgrOnStaleFused is not enabled or no internet");
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers == null || providers.isEmpty()) {
            FileLoggerApi.logMessage(context, "StrategyController", "No location provider enabled");
            return;
        }

        long lastSentTime = LocationPrefs.getLastLocationSentTime(context, 0);
        long frequency = Features.getLocationUpdateFreq(context);
        long now = Clock.currentTimeMillis();

        long sinceSuccess_ms = now - lastSentTime;
        // The check uses strict less-than, so a gap of exactly twice the frequency continues to
        // the location age check.
        if (sinceSuccess_ms < 2 * frequency) {
            return;
        }
        // A stored location younger than one frequency ends the fallback here, even when the last
        // send is old.
        long locationAgeMs = LocationUtils.getLocationAgeMs(locationDao.getCurrentLocation());
        if (locationAgeMs < frequency) {
            FileLoggerApi.logMessage(context, "StrategyController", "Recently filtered location is not too old");
            return;
        }

        long lastUseTime = LocationPrefs.getNativeLocationManagerUseTime(context);
        // The fallback also requires that no native location manager strategy is already queued.
        if (now - lastUseTime > 2 * frequency && findActive(HeartBeatNativeLocationManagerStrategy.class) == null) {
            // The use time is saved before starting, so timeouts within the next twice-frequency
            // window do not start another one.
            LocationPrefs.setNativeLocationManagerUseTime(context, now);
            BaseStrategy strategy = new HeartBeatNativeLocationManagerStrategy(context);
            // It is added without publishing or a timer; both callers run startNextStrategy right
            // after, which selects and publishes the new head.
            strategy.start();
            strategyQueue.add(strategy);
        }
    }
}
