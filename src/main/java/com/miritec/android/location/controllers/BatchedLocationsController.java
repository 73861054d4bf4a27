/*
 * Buffers location JSON from an incoming stream, tracks which buffered locations the server
 * accepted, and uploads stored rows as one batch. Locations, send results, intents and strategies
 * each get their own subscription. Each is observed on this thread's looper, gated by the batching
 * feature flag, and reports errors as text through its own subject. Intents and a throttled
 * trigger start a server time sync, and its offset decides whether locations are written to the
 * store. A switch from a heartbeat strategy to a no-op strategy can start a batch upload, and the
 * handlers share bufferedLocations, timeSynced, timeOffset and lastSendSucceeded.
 */
package com.miritec.android.location.controllers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.Event;
import com.miritec.android.location.LocationPrefs;
import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationPayload;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.batching.UserRequestTracker;
import com.miritec.android.location.database.LocationDao;
import com.miritec.android.location.network.LocationApiPlatform;
import com.miritec.android.location.network.NtpTimes;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.location.strategies.BaseStrategy;
import com.miritec.android.location.strategies.HeartbeatStrategy;
import com.miritec.android.location.strategies.NoOpStrategy;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.utils360.Clock;
import com.miritec.utils360.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler below is reached through observeOn(mainScheduler()), so all reads and writes of
 * the shared fields happen on this one looper thread.
 */
public class BatchedLocationsController extends LooperThread {
    private LocationApiPlatform apiClient;
    /**
     * Set from the "batchLocations" feature at construction and refreshed on
     * ACTION_FEATURE_FLAGS_UPDATED; while false, every filter except that flag-update intent
     * rejects its input.
     */
    private boolean batchingEnabled;
    /**
     * Built once by scheduleBatchFlush from batchTrigger; stays null until the first flush
     * request.
     */
    private Observable<Boolean> batchTimer;
    private PublishSubject<Boolean> batchTrigger;
    /**
     * Throttle window for batchTrigger; a value of 0 or less turns throttling off, so every
     * trigger syncs at once.
     */
    private long batchIntervalSeconds;
    /**
     * Non-null while buffering, when locations wait here for their send results; null means new
     * locations go straight to saveLocation.
     */
    private ArrayList<BufferedLocation> bufferedLocations;
    /**
     * Read from settings only in the constructor; emptied on UNAUTHENTICATED, after which
     * onStrategyChanged never calls sendBatch.
     */
    private String circleId;
    private BaseStrategy currentStrategy;
    private CompositeDisposable disposables;
    /**
     * Result of the latest send; onStrategyChanged considers a batch only after a successful one.
     */
    private boolean lastSendSucceeded;
    private PublishSubject<String> locationResultSubject;
    private LocationDao locationStore;
    private Disposable locationSubscription;
    private PublishSubject<String> intentResultSubject;
    private Disposable intentSubscription;
    private UserRequestTracker listener;
    /**
     * Server offset in seconds from onTimeSynced or from prefs; subtracted from each buffered
     * location's timestamp.
     */
    private int timeOffset;
    /**
     * True once an offset is loaded or computed; saveLocation writes nothing while it is false.
     */
    private boolean timeSynced;
    private Disposable sendResultSubscription;
    private PublishSubject<String> sendResultSubject;
    private Disposable strategySubscription;
    private PublishSubject<String> strategyResultSubject;

    /**
     * A buffered location: sent is null until a send result for it arrives, then TRUE or FALSE.
     */
    private static class BufferedLocation {
        JSONObject json;
        Boolean sent;
        /**
         * Holds geolocation.timestamp minus the server offset, e.g. 1000 - 5 = 995; onSendResult
         * matches this against the result's location time in seconds.
         */
        long timeOffset;

        BufferedLocation(JSONObject json, long offset) {
            this.json = json;
            try {
                // If geolocation or its timestamp is missing, the JSONException is swallowed and
                // this stays 0.
                this.timeOffset = Long.parseLong(json.getJSONObject("geolocation").getString("timestamp")) - offset;
            } catch (JSONException e) {
            }
            this.sent = null;
        }
    }

    /**
     * Must be set before any time sync or batch send, since those call addUser and removeUser on
     * it without a null check.
     */
    public void setListener(UserRequestTracker listener) {
        this.listener = listener;
    }

    /**
     * Uses a 60-second batch throttle interval.
     */
    BatchedLocationsController(Context context, LocationDao store) {
        this(context, store, 60L);
    }

    /**
     * Loads a stored server offset if there is one, so rows can be saved before a fresh sync;
     * otherwise timeOffset stays 0 and timeSynced false.
     */
    BatchedLocationsController(Context context, LocationDao store, long batchInterval) {
        super(context, "BatchedLocationsController");
        this.batchIntervalSeconds = batchInterval;
        this.locationStore = store;
        this.circleId = SettingsProvider.getActiveUserId(this.context);
        this.locationResultSubject = PublishSubject.create();
        this.sendResultSubject = PublishSubject.create();
        this.intentResultSubject = PublishSubject.create();
        this.strategyResultSubject = PublishSubject.create();
        this.batchingEnabled = Features.isEnabledForAnyCircle(context, "batchLocations");
        this.apiClient = new LocationApiPlatform(this.context);
        this.timeSynced = LocationPrefs.hasServerTimeOffset(this.context);
        if (this.timeSynced) {
            this.timeOffset = LocationPrefs.getServerTimeOffset(this.context);
        }
        this.batchTrigger = PublishSubject.create();
        this.disposables = new CompositeDisposable();
    }

    /**
     * Disposes any earlier location subscription, so only the latest stream is buffered. The
     * returned observable carries only error descriptions, and an error from the source ends this
     * subscription.
     */
    Observable<String> observeJsonLocations(Observable<JSONObject> locationUpdates) {
        if (this.locationSubscription != null && !this.locationSubscription.isDisposed()) {
            this.locationSubscription.dispose();
        }
        this.locationSubscription = locationUpdates.observeOn(mainScheduler()).filter((Predicate<JSONObject>) json -> batchingEnabledFilter(json)).subscribe((Consumer<JSONObject>) json -> bufferLocation(json), (Consumer<Throwable>) error -> onLocationError(error));
        return this.locationResultSubject.hide();
    }

    private boolean batchingEnabledFilter(JSONObject jsonObject) throws Exception {
        return this.batchingEnabled;
    }

    private void onLocationError(Throwable error) throws Exception {
        this.locationResultSubject.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * Same replace-then-subscribe pattern as observeJsonLocations, routing each result to
     * onSendResult while batching is on.
     */
    Observable<String> observeSendResults(Observable<SendResult> sendResults) {
        if (this.sendResultSubscription != null && !this.sendResultSubscription.isDisposed()) {
            this.sendResultSubscription.dispose();
        }
        this.sendResultSubscription = sendResults.observeOn(mainScheduler()).filter((Predicate<SendResult>) sendResult -> filterSendResult(sendResult)).subscribe((Consumer<SendResult>) sendResult -> onSendResult(sendResult), (Consumer<Throwable>) error -> onSendResultError(error));
        return this.sendResultSubject.hide();
    }

    private boolean filterSendResult(SendResult sendResult) throws Exception {
        return this.batchingEnabled;
    }

    private void onSendResultError(Throwable error) throws Exception {
        this.sendResultSubject.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * Same replace-then-subscribe pattern, routing filtered intents to handleIntent.
     */
    Observable<String> observeIntents(Observable<Intent> intents) {
        if (this.intentSubscription != null && !this.intentSubscription.isDisposed()) {
            this.intentSubscription.dispose();
        }
        this.intentSubscription = intents.observeOn(mainScheduler()).filter((Predicate<Intent>) intent -> filterIntent(intent)).subscribe((Consumer<Intent>) intent -> handleIntent(intent), (Consumer<Throwable>) error -> onIntentError(error));
        return this.intentResultSubject.hide();
    }

    /**
     * The feature flag intent always passes so batching can be switched back on; every other
     * listed action passes only while batching is enabled. A null action throws here and ends the
     * subscription through onIntentError.
     */
    private boolean filterIntent(Intent intent) throws Exception {
        String action = intent.getAction();
        return action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED") || (this.batchingEnabled && (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) || action.equals("android.net.conn.CONNECTIVITY_CHANGE") || Event.matches(this.context, intent, Event.INITIALIZED) || Event.matches(this.context, intent, Event.UNAUTHENTICATED) || action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER") || action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")));
    }

    private void onIntentError(Throwable error) throws Exception {
        this.intentResultSubject.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * Same replace-then-subscribe pattern, routing each strategy to onStrategyChanged.
     */
    public Observable<String> observeStrategies(Observable<BaseStrategy> strategies) {
        if (this.strategySubscription != null && !this.strategySubscription.isDisposed()) {
            this.strategySubscription.dispose();
        }
        this.strategySubscription = strategies.observeOn(mainScheduler()).filter((Predicate<BaseStrategy>) strategy -> filterStrategy(strategy)).subscribe((Consumer<BaseStrategy>) strategy -> onStrategyChanged(strategy), (Consumer<Throwable>) error -> onStrategyError(error));
        return this.strategyResultSubject.hide();
    }

    private boolean filterStrategy(BaseStrategy strategy) throws Exception {
        return this.batchingEnabled;
    }

    private void onStrategyError(Throwable error) throws Exception {
        this.strategyResultSubject.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * All four source subscriptions are added to the disposables here, and only the send result
     * and location result subjects are completed.
     */
    @Override
    public void quitThread() {
        if (this.sendResultSubscription != null) {
            this.disposables.add(this.sendResultSubscription);
        }
        if (this.locationSubscription != null) {
            this.disposables.add(this.locationSubscription);
        }
        if (this.intentSubscription != null) {
            this.disposables.add(this.intentSubscription);
        }
        if (this.strategySubscription != null) {
            this.disposables.add(this.strategySubscription);
        }
        // Disposing the composite also cancels a pending timer, upload or time sync; anything
        // added to it afterwards is disposed at once.
        this.disposables.dispose();
        // Completing the trigger also ends the throttled timer stream built from it.
        this.batchTrigger.onComplete();
        this.sendResultSubject.onComplete();
        this.locationResultSubject.onComplete();
    }

    private void handleIntent(Intent intent) {
        String message = "received " + intent.getAction() + " on " + Thread.currentThread().getName();
        String action = intent.getAction();
        // A flag update re-reads the feature before anything else, because filterIntent lets this
        // action through even with batching off.
        if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
            this.batchingEnabled = Features.isEnabledForAnyCircle(this.context, "batchLocations");
            // Turning batching on starts a sync only when no offset is known yet.
            if (this.batchingEnabled) {
                if (!this.timeSynced) {
                    scheduleBatchFlush();
                }
            } else {
                // Turning it off discards stored rows, the stored offset and any buffer, so
                // re-enabling later needs a fresh sync before anything is saved.
                this.locationStore.clear();
                if (LocationPrefs.hasServerTimeOffset(this.context)) {
                    LocationPrefs.clearServerTimeOffset(this.context);
                }
                this.timeSynced = false;
                this.bufferedLocations = null;
            }
        } else if (!(action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) || Event.matches(this.context, intent, Event.INITIALIZED) || action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER") || action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND"))) {
            // A clock or connectivity change triggers a sync even when timeSynced is already true.
            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                scheduleBatchFlush();
            } else if (Event.matches(this.context, intent, Event.UNAUTHENTICATED)) {
                // timeSynced is left as it is here, but the empty circle id blocks batch sends
                // from then on.
                this.circleId = "";
                this.bufferedLocations = null;
                if (LocationPrefs.hasServerTimeOffset(this.context)) {
                    LocationPrefs.clearServerTimeOffset(this.context);
                }
            }
        } else if (!this.timeSynced) {
            // These actions trigger a sync only while no offset is known.
            scheduleBatchFlush();
        }
    }

    /**
     * Starts a buffer when none exists and the store already holds rows; while buffering, each
     * location waits for its send result, otherwise it goes straight to saveLocation.
     */
    private void bufferLocation(JSONObject json) {
        if (this.bufferedLocations == null && !this.locationStore.isEmpty()) {
            this.bufferedLocations = new ArrayList<>();
        }
        if (this.bufferedLocations != null) {
            // Keys the entry with the offset known right now; a later sync does not re-key entries
            // already in the buffer.
            this.bufferedLocations.add(new BufferedLocation(json, (long) this.timeOffset));
            return;
        }
        saveLocation(json);
    }

    /**
     * Matches the result to an entry by key, e.g. with buffer [A, B, C], a success for B marks B
     * TRUE; a success for A then drops A and B, and C unanswered keeps buffering. A failure for A
     * instead leaves A at the head with a result, so A, B and C are all saved and buffering stops.
     */
    private void onSendResult(SendResult sendResult) {
        this.lastSendSucceeded = sendResult.isSuccess();
        String message = "onSendResult " + sendResult.isSuccess();
        // When not buffering, each location has already been passed to saveLocation, so its result
        // changes nothing.
        if (this.bufferedLocations == null) {
            String skipMessage = "onSendResult " + sendResult.isSuccess() + " No-op since currently not buffering, already saved to DB";
            return;
        }
        Location location = sendResult.getPayload().location;
        if (this.bufferedLocations.size() > 0) {
            BufferedLocation bufferedLocation = this.bufferedLocations.get(0);
            // getTime() is in milliseconds and integer division truncates it, e.g. 995400 ms gives
            // 995.
            if (bufferedLocation.timeOffset == location.getTime() / 1000) {
                bufferedLocation.sent = Boolean.valueOf(sendResult.isSuccess());
                if (bufferedLocation.sent.booleanValue()) {
                    // Drop the leading run of locations that were sent successfully
                    Iterator<BufferedLocation> iterator = this.bufferedLocations.iterator();
                    while (iterator.hasNext()) {
                        BufferedLocation data = iterator.next();
                        if (data.sent == null || !data.sent.booleanValue()) {
                            break;
                        }
                        iterator.remove();
                    }
                }
                BufferedLocation first;
                if (this.bufferedLocations.isEmpty()) {
                    first = null;
                } else {
                    first = this.bufferedLocations.get(0);
                }
                // The oldest buffered location already has a result: store the buffer and stop buffering
                if (first != null && first.sent != null) {
                    for (BufferedLocation data : this.bufferedLocations) {
                        saveLocation(data.json);
                    }
                    this.bufferedLocations = null;
                    return;
                }
                // The head entry is still waiting for its result, so buffering continues.
                return;
            }
        }
        // A result for a later entry, or for an empty buffer, marks the first entry with the same
        // key; no match leaves the buffer unchanged.
        Iterator<BufferedLocation> it = this.bufferedLocations.iterator();
        while (it.hasNext()) {
            BufferedLocation data = it.next();
            if (data.timeOffset == location.getTime() / 1000) {
                data.sent = Boolean.valueOf(sendResult.isSuccess());
                break;
            }
        }
    }

    /**
     * Only a change from HeartbeatStrategy to NoOpStrategy, with an offset known and the last send
     * successful, can start a batch; currentStrategy is updated for every strategy either way.
     */
    private void onStrategyChanged(BaseStrategy strategy) {
        String message = "Received new strategy = " + strategy.toString();
        if ((strategy instanceof NoOpStrategy) && this.timeSynced && this.lastSendSucceeded && this.currentStrategy != null && (this.currentStrategy instanceof HeartbeatStrategy)) {
            // The batch also needs at least 50% battery and a network connection.
            boolean batteryEnough = AndroidUtils.getBatteryPercentage(this.context) >= 50.0f;
            if (batteryEnough && AndroidUtils.isNetworkConnected(this.context)) {
                long sinceLastBatch = Clock.currentTimeMillis() - LocationPrefs.getLastBatchSendTime(this.context);
                message = "time since last batch was sent " + sinceLastBatch;
                boolean timeSinceLastBatch;
                // 3,600,000 ms is one hour since the last successful batch.
                if (sinceLastBatch > 3600000L) {
                    timeSinceLastBatch = true;
                } else {
                    timeSinceLastBatch = false;
                }
                long batchCount = this.locationStore.getCount();
                // Sends when the store holds over 1000 rows, or when the hour has passed and it
                // holds at least one, never with an empty circle id. E.g. 20 rows after 2 hours
                // sends, 20 rows after 30 minutes waits, and 1500 rows sends at once.
                if ((batchCount <= 1000L && (!timeSinceLastBatch || batchCount <= 0L)) || StringUtils.isEmpty(this.circleId)) {
                    message = "Either count is " + batchCount + " low or not yet time to send batch";
                } else {
                    sendBatch();
                }
            } else {
                message = "Either battery is low " + batteryEnough + " or no network";
            }
        }
        this.currentStrategy = strategy;
    }

    /**
     * Only with batching on and an offset known does the JSON become a CSV row that is passed to
     * locationStore.deleteProvider; a failed or empty row, or either condition false, stores
     * nothing.
     */
    private void saveLocation(JSONObject json) {
        if (this.batchingEnabled && this.timeSynced) {
            String csv = null;
            try {
                csv = LocationPayload.toCsvRow(json);
            } catch (JSONException e) {
            }
            if (!StringUtils.isEmpty(csv)) {
                this.locationStore.deleteProvider(csv);
                String message = "Saved posted location in batch " + csv;
                return;
            }
            return;
        }
        String message = "Not saving as : batching enabled " + this.batchingEnabled + "synced timeOffset " + this.timeSynced;
    }

    /**
     * The listener user taken here is released by onBatchSent or onBatchError.
     */
    private void sendBatch() {
        this.listener.addUser("BatchedLocationsController");
        // Reads every stored row, builds the request body on the looper, then hands it to
        // uploadBatch.
        this.disposables.add(this.locationStore.getProviders().observeOn(mainScheduler()).map(list -> buildBatchBody(list)).subscribe((Consumer<RequestBody>) requestBody -> uploadBatch(requestBody)));
    }

    private RequestBody buildBatchBody(List<String> locationBuffer) throws Exception {
        String message = "sending location batch of " + locationBuffer.size() + " on " + Thread.currentThread().getName();
        // The upload JSON wraps the rows together with the current circle id.
        return RequestBody.create(MediaType.parse("application/json"), LocationPayload.toUploadJson(locationBuffer, this.circleId));
    }

    private void uploadBatch(RequestBody requestBody) throws Exception {
        // The request runs on the io scheduler and its outcome is handled back on the looper.
        this.disposables.add(this.apiClient.getLocationApiV4().sendLocationBatch(requestBody).subscribeOn(Schedulers.io()).observeOn(mainScheduler()).subscribe(() -> onBatchSent(), error -> onBatchError(error)));
    }

    private void onBatchSent() throws Exception {
        FileLoggerApi.logMessage(this.context, "BatchedLocationsController", "Success sending batch");
        // The store is cleared only after the upload succeeds. An existing buffer is kept,
        // otherwise an empty list keeps later locations in memory until their send results arrive.
        this.bufferedLocations = this.bufferedLocations != null ? this.bufferedLocations : new ArrayList<>();
        this.locationStore.clear();
        // Recording the send time restarts the one-hour wait that onStrategyChanged checks.
        LocationPrefs.setLastBatchSendTime(this.context, Clock.currentTimeMillis());
        this.listener.removeUser("BatchedLocationsController");
    }

    /**
     * The store and last send time are left untouched, so the same rows go out on the next
     * attempt.
     */
    private void onBatchError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, "BatchedLocationsController", "Failed to send batch " + error.getLocalizedMessage());
        this.listener.removeUser("BatchedLocationsController");
    }

    /**
     * With automatic time off, the known offset is cleared and timeSynced set false, but a request
     * is still sent when online; a successful reply then sets timeSynced true again.
     */
    private void syncTimeOffset() {
        if (!AndroidUtils.isAutoTimeEnabled(this.context)) {
            this.timeSynced = false;
            if (LocationPrefs.hasServerTimeOffset(this.context)) {
                LocationPrefs.clearServerTimeOffset(this.context);
            }
        }
        if (!AndroidUtils.isNetworkConnected(this.context)) {
            return;
        }
        this.listener.addUser("BatchedLocationsController");
        // Sends the local time in seconds and holds the listener until onTimeSynced or
        // onTimeSyncError runs.
        this.disposables.add(this.apiClient.getLocationApiV4().ntp(System.currentTimeMillis() / 1000).observeOn(mainScheduler()).subscribe((Consumer<NtpTimes>) ntpTimes -> onTimeSynced(ntpTimes), error -> onTimeSyncError(error)));
    }

    /**
     * E.g. t0 = 100, t1 = 110, t2 = 111 and local time 103 give (10 + 111 - 103) / 2 = 9; the int
     * division truncates, so 19 / 2 gives 9.
     */
    private void onTimeSynced(NtpTimes ntpTimes) throws Exception {
        String message = "syncing time offset on " + Thread.currentThread().getName();
        // NTP offset: ((t1 - t0) + (t2 - t3)) / 2, with t3 the local receive time in seconds
        this.timeOffset = (int) ((ntpTimes.t1 - ntpTimes.t0) + ntpTimes.t2 - (System.currentTimeMillis() / 1000)) / 2;
        // Persisted so the constructor of a later controller starts with timeSynced true.
        LocationPrefs.setServerTimeOffset(this.context, this.timeOffset);
        this.timeSynced = true;
        FileLoggerApi.logMessage(this.context, "BatchedLocationsController", "time offset set " + this.timeOffset);
        this.listener.removeUser("BatchedLocationsController");
    }

    private void onTimeSyncError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, "BatchedLocationsController", "Unable to sync server time offset " + error.getLocalizedMessage());
        this.listener.removeUser("BatchedLocationsController");
    }

    /**
     * Builds the timer once, then pushes a trigger. With a positive interval, throttleLast emits
     * only the latest trigger at the end of each window, so three triggers within 60 seconds lead
     * to one syncTimeOffset call.
     */
    private void scheduleBatchFlush() {
        if (this.batchTimer == null) {
            this.batchTimer = this.batchTrigger.observeOn(mainScheduler());
            if (this.batchIntervalSeconds > 0) {
                this.batchTimer = this.batchTimer.throttleLast(this.batchIntervalSeconds, TimeUnit.SECONDS);
            }
            // Added to disposables so that quitThread cancels the timer.
            this.disposables.add(this.batchTimer.subscribe((Consumer<Boolean>) trigger -> onBatchTimer(trigger)));
        }
        this.batchTrigger.onNext(Boolean.valueOf(true));
    }

    /**
     * The trigger's value is ignored; each emission only starts a time sync.
     */
    private void onBatchTimer(Boolean t) throws Exception {
        syncTimeOffset();
    }

    /**
     * Wraps this thread's looper, so handlers observed on it run one at a time on this thread.
     */
    private Scheduler mainScheduler() {
        return AndroidSchedulers.from(getLooper());
    }
}
