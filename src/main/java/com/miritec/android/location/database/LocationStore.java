/*
 * Stores location samples, activity records, time ranges and batched payloads in one Realm file.
 * Streamed and queued writes are handled on this thread's looper. Callers pass RxJava streams to
 * the observe methods, which save each item through saveLocation or saveActivity and return a
 * subject that carries error descriptions, not data. Lookup methods run synchronously on the
 * calling thread and each opens and closes its own Realm instance, turning rows into Locations or
 * JSON before the close; getProviders instead reads on the looper. deleteProvider and clear only
 * queue work on lazily created subscriptions, and quitThread disposes every subscription before
 * the thread stops.
 */
package com.miritec.android.location.database;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.miritec.android.core360.Event;
import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationStrategyPair;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles updates to the filtered/sent tables, and cleaning up "old" entries
 *
 */
public class LocationStore extends LooperThread implements LocationDao {

    /**
     * Passed to the superclass constructor and used as the tag on every log message.
     */
    public static final String TAG = LocationStore.class.getSimpleName();

    /**
     * Every Realm.getInstance call and each compactRealm call uses this one configuration, so all
     * reads and writes go to the same file.
     */
    private final RealmConfiguration realmConfiguration;

    /**
     * Each observe method keeps its subscription here, so a second call can dispose the earlier
     * one and quitThread can release them all; the batch and clear subscriptions are created on
     * first use and set back to null after an error.
     */
    private Disposable intentSubscription;
    private Disposable rawSampleSubscription;
    private Disposable filteredSampleSubscription;
    private Disposable sentSampleSubscription;
    private Disposable activitySubscription;
    private Disposable batchSubscription;
    private Disposable clearSubscription;

    /**
     * Error channels handed back to callers, carrying describeException strings. A PublishSubject
     * does not replay, so an error emitted before a caller subscribes is not seen by that caller.
     */
    private PublishSubject<String> intentErrors;
    private PublishSubject<String> rawSamplePublisher;
    private PublishSubject<String> filteredSamplePublisher;
    private PublishSubject<String> sentSamplePublisher;
    /**
     * Unlike the error channels, these two carry work onto the looper: payloads to store and clear
     * requests. Each is replaced along with its subscription after a failed save or clear.
     */
    private PublishSubject<String> batchPublisher;
    private PublishSubject<Boolean> clearPublisher;

    private PublishSubject<String> activityPublisher;

    public LocationStore(Context context) {
        super(context, TAG);
        // Realm.init must run before any configuration is built or any instance is opened.
        Realm.init(this.context);
        // deleteRealmIfMigrationNeeded means that a schema change deletes the whole file on the
        // next open instead of migrating it, which loses every sample, activity, range and batched
        // payload.
        realmConfiguration = new RealmConfiguration.Builder()
                .name("location_store_realm")
                .schemaVersion(4)
                .deleteRealmIfMigrationNeeded()
                .build();

        // The subjects are created up front so the observe methods can return them before any
        // error has happened.
        intentErrors = PublishSubject.create();
        rawSamplePublisher = PublishSubject.create();
        filteredSamplePublisher = PublishSubject.create();
        sentSamplePublisher = PublishSubject.create();
        batchPublisher = PublishSubject.create();
        clearPublisher = PublishSubject.create();
        activityPublisher = PublishSubject.create();
    }

    /**
     * Chooses the table saveLocation writes to: RAW goes to RealmCachedLocationPoint, FILTERED to
     * RealmLocationPoint and SENT to RealmPendingLocationPoint.
     */
    public enum LocationType {
        RAW, FILTERED, SENT
    }

    /**
     * Returns the oldest location that is more recent than cutoffTime.
     *
     * @param cutoffTime Epoch time stamp
     * @return The location, or null if none found
     */
    @Override
    public Location getLocationAt(long cutoffTime) {
        Location location = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        // With >= and an ascending sort, a filtered row stamped exactly at cutoffTime qualifies;
        // first(null) returns null instead of throwing when nothing matches.
        RealmLocationPoint locationPointDetails = realm.where(RealmLocationPoint.class)
                .greaterThanOrEqualTo("time", cutoffTime)
                .sort("time", Sort.ASCENDING)
                .findAll()
                .first(null);

        if (locationPointDetails == null) {
            realm.close();
            return location;
        }
        // The Location is built before the Realm is closed because managed row fields can't be
        // read once their instance is closed.
        location = toLocation(locationPointDetails);
        String msg = "Getting oldest filtered location=" + location.toString() + ", cutoffTime=" + cutoffTime;
        realm.close();
        return location;
    }

    /*
     * Get the current location from the database
     *
     * @return location
     */
    @Override
    public Location getCurrentLocation() {
        Location location = null;

        Realm realm = Realm.getInstance(realmConfiguration);
        // The default sort is ascending, so last() picks the newest filtered row.
        RealmResults<RealmLocationPoint> locationPointsDetails = realm.where(RealmLocationPoint.class).sort("time").findAll();

        // last() without a default throws on an empty result, so the size check comes first.
        if (locationPointsDetails.size() == 0) {
            realm.close();
            return location;
        }
        RealmLocationPoint locationPointDetails = locationPointsDetails.last();
        location = toLocation(locationPointDetails);
        String msg = "Getting most recent filtered location = " + location.toString();
        realm.close();
        return location;
    }

    /**
     * Returns up to max raw locations from the database newer than cutoffMillis.
     *
     * @param cutoffMillis long Include locations after this epoch
     * @param max          max of how many locations to return
     * @return ordered list of locations, most recent at the 0 index
     */
    @Override
    public List<Location> getLocations(long cutoffMillis, int max) {
        // A non-positive max gives null rather than an empty list, and so does an empty match, so
        // callers must check for null.
        if (max <= 0) {
            return null;
        }

        Realm realm = Realm.getInstance(realmConfiguration);
        // Selects raw rows with time strictly below cutoffMillis, newest first. For example, rows
        // at 100, 200 and 300 with cutoffMillis 250 and max 5 give [200, 100].
        RealmResults<RealmCachedLocationPoint> locationPoints = realm.where(RealmCachedLocationPoint.class)
                .lessThan("time", cutoffMillis)
                .sort("time", Sort.DESCENDING)
                .findAll();
        if (locationPoints.size() == 0) {
            realm.close();
            return null;
        }

        // Clamps max so the loop never indexes past the end of the results.
        if (max > locationPoints.size()) {
            max = locationPoints.size();
        }

        List<Location> locations = new ArrayList<>(max);

        for (int i = 0; i < max; i++) {
            RealmCachedLocationPoint locationPointDetails = locationPoints.get(i);
            Location location = toLocation(locationPointDetails);
            String msg = "Getting raw location = " + location.toString();
            locations.add(location);
        }
        realm.close();
        return locations;
    }

    /**
     * Replaces any earlier intent subscription, so only the latest stream is handled, and moves
     * filtering and handling onto this thread's looper. The same error subject is returned on
     * every call.
     */
    public Observable<String> observeIntents(Observable<Intent> intents) {
        if (intentSubscription != null && !intentSubscription.isDisposed()) {
            intentSubscription.dispose();
        }
        intentSubscription = intents.observeOn(AndroidSchedulers.from(getLooper()))
                .filter(this::shouldProcessIntent)
                .subscribe(this::handleIntent, this::onIntentError);
        return intentErrors;
    }

    /**
     * Admits a time change, a package replacement, the unauthenticated event and actions ending in
     * the detected-activities suffix; a null or empty action is dropped.
     */
    private boolean shouldProcessIntent(Intent intent) throws Exception {
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        return (action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)
                || Event.matches(context, intent, Event.UNAUTHENTICATED)
                || action.endsWith(".SharedIntents.ACTION_DETECTED_ACTIVITIES"));
    }

    /**
     * The branch order matters: the legacy save actions are tested first, then time and package
     * changes, then the unauthenticated event, and any other intent is written as a SENT sample.
     */
    private void handleIntent(Intent intent) throws Exception {
        final String action = intent.getAction();
        // The extra may be missing; saveLocation ignores a null location, and the clean-up
        // branches never read it.
        Location location = intent.getParcelableExtra("EXTRA_LOCATION_DATA");

        if (action.endsWith(".SharedIntents.ACTION_SAVE_RAW_SAMPLE_FROM_LEGACY_DATABASE")) {
            String msg = "Saving RAW sample from legacy code " + location;
            saveLocation(location, LocationType.RAW);

        } else if (action.endsWith(".SharedIntents.ACTION_SAVE_FILTERED_SAMPLE_FROM_LEGACY_DATABASE")) {
            String msg = "Saving FILTERED sample from legacy code " + location;
            saveLocation(location, LocationType.FILTERED);
        } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            deleteFutureLocations();
        } else if (Event.matches(context, intent, Event.UNAUTHENTICATED)) {
            //we were unauthenticated, clear all data
            wipeDatabase();
        } else {
            String msg = "Saving SENT sample from legacy code " + location;
            saveLocation(location, LocationType.SENT);
        }
    }

    /**
     * A throw from the source or from handleIntent ends the intent subscription, so no more
     * intents are handled until observeIntents is called again; only the description reaches
     * intentErrors.
     */
    private void onIntentError(Throwable throwable) throws Exception {
        intentErrors.onNext(LocationUtils.describeException(context, throwable));
    }

    /**
     * Uses the same replace-then-subscribe pattern as observeIntents, saving each raw sample on
     * the looper.
     */
    public Observable<String> observeRawSamples(Observable<LocationStrategyPair> rawSamples) {
        if (rawSampleSubscription != null && !rawSampleSubscription.isDisposed()) {
            rawSampleSubscription.dispose();
        }

        rawSampleSubscription = rawSamples.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(this::saveRawSample, this::onRawSampleError);

        return rawSamplePublisher;
    }

    /**
     * An IllegalStateException is only logged, so one failed write does not end the stream; any
     * other exception goes to onRawSampleError and ends the subscription.
     */
    private void saveRawSample(LocationStrategyPair pair) throws Exception {
        try {
            saveLocation(pair.location, LocationType.RAW);
        } catch (IllegalStateException e) {
            FileLoggerApi.logMessage(context, TAG, "Error saving raw location sample." + e.getMessage());
        }
    }

    private void onRawSampleError(Throwable throwable) throws Exception {
        rawSamplePublisher.onNext(LocationUtils.describeException(context, throwable));
    }

    /**
     * Same pattern as observeRawSamples, with samples going to the filtered table.
     */
    public Observable<String> observeFilteredSamples(Observable<LocationStrategyPair> filteredSamples) {
        if (filteredSampleSubscription != null && !filteredSampleSubscription.isDisposed()) {
            filteredSampleSubscription.dispose();
        }

        filteredSampleSubscription = filteredSamples.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(this::saveFilteredSample, this::onFilteredSampleError);

        return filteredSamplePublisher;
    }

    /**
     * Same error handling as saveRawSample: an IllegalStateException is logged and the stream goes
     * on.
     */
    private void saveFilteredSample(LocationStrategyPair pair) throws Exception {
        try {
            saveLocation(pair.location, LocationType.FILTERED);
        } catch (IllegalStateException e) {
            FileLoggerApi.logMessage(context, TAG, "Error saving filtered location sample." + e.getMessage());
        }
    }

    private void onFilteredSampleError(Throwable throwable) throws Exception {
        filteredSamplePublisher.onNext(LocationUtils.describeException(context, throwable));
    }

    /**
     * Same pattern as the other sample streams, fed with send results instead of raw pairs.
     */
    public Observable<String> observeSentSamples(Observable<SendResult> sentSamples) {
        if (sentSampleSubscription != null && !sentSampleSubscription.isDisposed()) {
            sentSampleSubscription.dispose();
        }

        sentSampleSubscription = sentSamples.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(this::saveSentSample, this::onSentSampleError);

        return sentSamplePublisher;
    }

    /**
     * Only successful results are stored, taking the location from the result's payload; failed
     * sends are dropped without a report.
     */
    private void saveSentSample(SendResult result) throws Exception {
        if (result.isSuccess()) {
            try {
                saveLocation(result.getPayload().location, LocationType.SENT);
            } catch (IllegalStateException e) {
                FileLoggerApi.logMessage(context, TAG, "Error saving sent location sample." + e.getMessage());
            }
        }
    }

    private void onSentSampleError(Throwable throwable) throws Exception {
        sentSamplePublisher.onNext(LocationUtils.describeException(context, throwable));
    }

    /**
     * saveActivity catches its own exceptions, so this error path sees failures from the source
     * stream or from opening the Realm before saveActivity's try block.
     */
    public Observable<String> observeActivities(Observable<RealmActivityRecord> activities) {
        if (activitySubscription != null && !activitySubscription.isDisposed()) {
            activitySubscription.dispose();
        }

        activitySubscription = activities.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(this::saveActivity, this::onActivityError);

        return activityPublisher;
    }

    private void onActivityError(Throwable throwable) throws Exception {
        activityPublisher.onNext(LocationUtils.describeException(context, throwable));
    }

    /**
     * Deletes stored time ranges selected by their start time against excludeStartCutoff and
     * stores a new range.
     * @param startCutoffTime epoch time, start of the new range
     * @param endCutoffTime epoch time, end of the new range
     * @param excludeStartCutoff epoch time compared with the start time of the stored ranges
     */
    @Override
    public void deleteBetween(long startCutoffTime, long endCutoffTime, long excludeStartCutoff) {
        final RealmTimeRange entry = new RealmTimeRange(startCutoffTime, endCutoffTime);
        final Realm realm = Realm.getInstance(realmConfiguration);

        realm.beginTransaction();
        try {
            // Deletes every stored range whose end is before excludeStartCutoff and then inserts
            // the new range, both in one transaction. For example, ranges ending at 100 and 300
            // with excludeStartCutoff 200 leave the 300 range plus the new one.
            realm.where(RealmTimeRange.class)
                    .lessThan("end", excludeStartCutoff).findAll().deleteAllFromRealm();
            realm.copyToRealm(entry);
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    @Override
    // param tripStartCutoffTime epoch millis when the trip started
    public boolean hasLocations(long tripStartCutoffTime, int triplePointThreshold, long tripDistanceThreshold) {
        // Starts as true so the count branch needs no assignment; the else branch resets it before
        // summing.
        boolean exceedsThreshold = true;
        Realm realm = Realm.getInstance(realmConfiguration);

        long tripDuration = 0;
        long count = realm.where(RealmTimeRange.class).greaterThanOrEqualTo("end", tripStartCutoffTime).count();

        if (count >= triplePointThreshold) {
            MetricsApi.trackAnswersEvent(context, "srt_throttled_by_count-v2");
        } else {
            // Too few records: add up the stored ranges and check them against the threshold
            exceedsThreshold = false;
            RealmResults<RealmTimeRange> times = realm.where(RealmTimeRange.class).greaterThanOrEqualTo("end", tripStartCutoffTime).findAll();
            for (RealmTimeRange db : times) {
                tripDuration += db.getStart();

                if (tripDuration >= tripDistanceThreshold) {
                    MetricsApi.trackAnswersEvent(context, "srt_throttled_by_duration-v2");
                    exceedsThreshold = true;
                    break;
                }
            }
        }

        String msg = "SRT threshold exceeded? " + exceedsThreshold + " count " + count + " duration " + tripDuration;
        // The loop reads managed rows, so the close has to come after it.
        realm.close();
        return exceedsThreshold;
    }

    @Override
    public Location getLocationBefore(long now) {
        Location rv = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmCachedLocationPoint locationPointDetails = realm.where(RealmCachedLocationPoint.class)
                .greaterThanOrEqualTo("time", now)
                .sort("accuracy", Sort.ASCENDING)
                .findAll()
                .first(null);
        if (locationPointDetails != null) {
            rv = toLocation(locationPointDetails);
            String msg = "best raw location since " + now + " = " + rv.toString();
        }
        realm.close();
        return rv;
    }

    @Override
    public Location getLastLocation() {
        Location rv = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmPendingLocationPoint locationPointDetails = realm.where(RealmPendingLocationPoint.class)
                .sort("time", Sort.DESCENDING)
                .findAll()
                .first(null);
        if (locationPointDetails != null) {
            rv = toLocation(locationPointDetails);
            String msg = "last sent location " + rv.toString();
        }
        realm.close();
        return rv;
    }

    @Override
    public Location getLocationAfter(long cutoffMillis) {
        Location rv = null;
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmLocationPoint locationPointDetails = realm.where(RealmLocationPoint.class)
                .greaterThan("time", cutoffMillis)
                .sort("accuracy", Sort.ASCENDING)
                .findAll()
                .first(null);
        if (locationPointDetails != null) {
            rv = toLocation(locationPointDetails);
            String msg = "Best filtered location since " + cutoffMillis + " is " + rv.toString();
        }
        realm.close();
        return rv;
    }

    @Override
    public JSONObject getHeaderAt(long cutoffTime) {
        JSONObject rv = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmActivityRecord entry = realm.where(RealmActivityRecord.class)
                .greaterThan("time", cutoffTime)
                .sort("time", Sort.DESCENDING)
                .findAll()
                .sort("confidence", Sort.DESCENDING)
                .first(null);
        if (entry != null) {
            String msg = "Best activity since " + cutoffTime + " is " + entry.toString();
            rv = entry.toJson();
        }
        realm.close();
        return rv;
    }

    /**
     * Get the number of batched point in the database
     *
     * @return the number of stored points
     */
    @Override
    public long getCount() {
        long numberOfBatchedLocations = 0;
        // Using try with resources so the Realm will be closed properly
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            numberOfBatchedLocations = realm.where(BatchedLocation.class).count();
        } catch (Exception e) {
            FileLoggerApi.logMessage(context, TAG, "Failed to get batched location count" + e.getLocalizedMessage());
        }

        final String msg = "batched locations count " + numberOfBatchedLocations;

        return numberOfBatchedLocations;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    // Loads the list of batched locations and emits them
    public Observable<List<String>> getProviders() {
        return Observable.create(this::loadBatchedLocations)
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .map(LocationStore::castList);
    }

    // Removes type
    private static <T extends List<?>> T castList(Object obj) {
        return (T) obj;
    }

    private void loadBatchedLocations(ObservableEmitter<List<String>> emitter) throws Exception {
        String msg = "Getting batched locations on " + Thread.currentThread().getName();
        List<String> batched = new ArrayList<>();

        // Using try with resources so the Realm will be closed properly
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            // Takes the 1500 newest payloads and puts each one at index 0, so the emitted list
            // runs from oldest to newest. For example, timestamps 30, 20, 10 come out as 10, 20,
            // 30.
            RealmResults<BatchedLocation> result = realm.where(BatchedLocation.class)
                    .sort("timestamp", Sort.DESCENDING)
                    .limit(1500)
                    .findAll();

            // Iterate through each returned item from DB
            for (BatchedLocation location : result) {
                batched.add(0, location.getPayload());
            }
        } catch (Exception e) {
            FileLoggerApi.logMessage(context, TAG, "Unable to read batched locations " + e.getLocalizedMessage());
        }

        emitter.onNext(batched);
    }

    /**
     * Queues the payload for saveBatchedLocation on the looper and returns at once; a null or
     * empty payload is dropped here. The subscription is made on first use and again after
     * onBatchError resets it.
     */
    @Override
    public void deleteProvider(String locationPayload) {
        if (TextUtils.isEmpty(locationPayload)) {
            return;
        }

        if (batchSubscription == null) {
            batchSubscription = batchPublisher.observeOn(AndroidSchedulers.from(getLooper()))
                    .subscribe(this::saveBatchedLocation, this::onBatchError);
        }

        batchPublisher.onNext(locationPayload);
    }

    private void saveBatchedLocation(String locationPayload) throws Exception {
        if (locationPayload == null) return;

        String msg = "Saving batched location on " + Thread.currentThread().getName();

        final Realm realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();

        try {
            // Create the location object
            final BatchedLocation batchedLocation = new BatchedLocation();
            // This wall-clock timestamp sets both the trim order below and the read order in
            // loadBatchedLocations.
            batchedLocation.timestamp = System.currentTimeMillis();
            // Add the payload to the object
            batchedLocation.payload = locationPayload;

            realm.copyToRealm(batchedLocation);

            // Get the new count of locations
            final long count = realm.where(BatchedLocation.class).count();

            // Check if the count is over the max
            if (count >= 1500L) {
                // Remove all but the newest 1000
                final long offset = count - 1000L;
                realm.where(BatchedLocation.class)
                        .sort("timestamp", Sort.ASCENDING)
                        .limit(offset)
                        .findAll()
                        .deleteAllFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            // A rollback also discards the new payload; the rethrow reaches onBatchError.
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * A failed save ends the subscription, so it is disposed and the subject replaced; the next
     * deleteProvider call subscribes afresh.
     */
    private void onBatchError(Throwable throwable) throws Exception {
        FileLoggerApi.logMessage(context, TAG, "Error saving batched locations " + throwable.getLocalizedMessage());
        batchSubscription.dispose();
        batchSubscription = null;
        batchPublisher = PublishSubject.create();
    }

    @Override
    public void clear() {
        if (clearSubscription == null) {
            clearSubscription = clearPublisher.observeOn(AndroidSchedulers.from(getLooper()))
                    .subscribe(this::deleteAllBatched, this::onClearError);
        }

        clearPublisher.onNext(true);
    }

    private void deleteAllBatched(Boolean clear) throws Exception {
        String msg = "Clearing batched locations on " + Thread.currentThread().getName();

        final Realm realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();

        try {
            // Delete all batched locations
            realm.where(BatchedLocation.class)
                    .findAll()
                    .deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * Same recovery as onBatchError: the next clear call makes a new subscription on a new
     * subject.
     */
    private void onClearError(Throwable throwable) throws Exception {
        FileLoggerApi.logMessage(context, TAG, "Error clearing batched locations " + throwable.getLocalizedMessage());
        clearSubscription.dispose();
        clearSubscription = null;
        clearPublisher = PublishSubject.create();
    }

    @Override
    public void quitThread() {
        if (intentSubscription != null) {
            intentSubscription.dispose();
        }
        if (rawSampleSubscription != null) {
            rawSampleSubscription.dispose();
        }
        if (filteredSampleSubscription != null) {
            filteredSampleSubscription.dispose();
        }
        if (sentSampleSubscription != null) {
            sentSampleSubscription.dispose();
        }
        if (activitySubscription != null) {
            activitySubscription.dispose();
        }
        if (batchSubscription != null) {
            batchSubscription.dispose();
        }
        if (clearSubscription != null) {
            clearSubscription.dispose();
        }
        super.quitThread();
    }

    /**
     * Each type trims its own table and then inserts, both inside one transaction. An
     * IllegalArgumentException from copyToRealm is logged and the transaction still commits with
     * only the trim applied; any other exception cancels everything and is rethrown to the calling
     * save method.
     */
    private void saveLocation(Location location, LocationType locationType) {
        // A null location is ignored silently, which covers intents that carry no
        // EXTRA_LOCATION_DATA.
        if (location == null) {
            return;
        }

        Realm realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();

        try {
            if (locationType == LocationType.FILTERED) { // filtered
                trimOldEntries(RealmLocationPoint.class, realm);
                RealmLocationPoint entry = new RealmLocationPoint();
                copyLocationToRow(entry, location);
                try {
                    String info = "Saving filtered sample into Realm, location=" + location.toString();
                    realm.copyToRealm(entry);
                } catch (IllegalArgumentException e) {
                    AppLog.logError(TAG, "Error while attempting to copy object to Realm. ", e);
                }
            } else if (locationType == LocationType.SENT) {
                trimOldEntries(RealmPendingLocationPoint.class, realm);
                RealmPendingLocationPoint entry = new RealmPendingLocationPoint();
                copyLocationToRow(entry, location);
                try {
                    String info = "Saving sent sample into Realm, location=" + location.toString();
                    realm.copyToRealm(entry);
                } catch (IllegalArgumentException e) {
                    AppLog.logError(TAG, "Error while attempting to copy object to Realm. ", e);
                }
            } else {
                trimOldEntries(RealmCachedLocationPoint.class, realm);
                RealmCachedLocationPoint entry = new RealmCachedLocationPoint();
                copyLocationToRow(entry, location);
                try {
                    String info = "Saving raw sample into Realm, location=" + location.toString();
                    realm.copyToRealm(entry);
                } catch (IllegalArgumentException e) {
                    AppLog.logError(TAG, "Error while attempting to copy object to Realm. ", e);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * A failure rolls back both the trim and the insert and is swallowed, so a failed activity
     * save does not reach activityPublisher.
     */
    private void saveActivity(RealmActivityRecord activity) {
        Realm realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();

        try {
            // Trim old activities
            trimOldActivities(realm);
            // Add the activity
            realm.copyToRealm(activity);
            realm.commitTransaction();
            String info = "Saved activity " + activity;
        } catch (Exception e) {
            realm.cancelTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Only these nine fields are stored, so they are all a saved Location keeps after a round trip
     * through toLocation.
     */
    private void copyLocationToRow(LocationPointFields point, Location location) {
        point.setAccuracy(location.getAccuracy());
        point.setTime(location.getTime());
        point.setLatitude(location.getLatitude());
        point.setLongitude(location.getLongitude());
        point.setProvider(location.getProvider());
        point.setSpeed(location.getSpeed());
        point.setAltitude(location.getAltitude());
        point.setBearing(location.getBearing());
        point.setElapsed(location.getElapsedRealtimeNanos());
    }

    /**
     * Builds a new Location that no Realm manages, so it stays usable after the instance closes.
     */
    private Location toLocation(LocationPointFields point) {
        final Location location = new Location(point.getProvider());
        location.setAccuracy(point.getAccuracy());
        location.setTime(point.getTime());
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        location.setSpeed(point.getSpeed());
        location.setAltitude(point.getAltitude());
        location.setBearing(point.getBearing());
        location.setElapsedRealtimeNanos(point.getElapsed());
        return location;
    }

    private <E extends RealmObject> void trimOldEntries(Class<E> clazz, Realm realm) {

        // Entries are trimmed once the oldest one is more than 3 hours old

        RealmResults<E> locationPointsDetails = realm.where(clazz).sort("time").findAll();

        // Every class passed here must implement LocationPointFields, or this cast throws.
        LocationPointFields locationPointDetails = (LocationPointFields) locationPointsDetails.first(null);
        if (locationPointDetails == null) {
            return;
        }
        // When the oldest row is more than 3 hours (10800000 ms) old, every row at least 1 hour
        // (3600000 ms) old is deleted, along with any row whose time is in the future. For
        // example, if the oldest row is 4 hours old, everything older than 1 hour goes; if it is 2
        // hours old, nothing is deleted.
        if (System.currentTimeMillis() - locationPointDetails.getTime() > 10800000L) {
            FileLoggerApi.logMessage(context, TAG, "Deleting oldest/future entries in database. Current numRows="
                    + locationPointsDetails.size() + ", time=" + System.currentTimeMillis());
            long oneHourBefore = System.currentTimeMillis() - 3600000L;
            realm.where(clazz)
                    .lessThanOrEqualTo("time", oneHourBefore)
                    .or()
                    .greaterThan("time", System.currentTimeMillis())
                    .findAll()
                    .deleteAllFromRealm();

            FileLoggerApi.logMessage(context, TAG, "Deleted oldest entries in database. Current numRows= "
                    + realm.where(clazz).count());

            Realm.compactRealm(realmConfiguration);
        }
    }

    /**
     * Uses the same 3-hour trigger and 1-hour retention as trimOldEntries, applied to activity
     * records.
     */
    private void trimOldActivities(Realm realm) {
        RealmResults<RealmActivityRecord> activities =
                realm.where(RealmActivityRecord.class).sort("time").findAll();

        RealmActivityRecord oldest = activities.first(null);
        if (oldest == null) {
            return;
        }
        if (System.currentTimeMillis() - oldest.getTime() > 10800000L) {
            FileLoggerApi.logMessage(context, TAG, "Deleting oldest/future entries in database. Current numRows="
                    + activities.size() + ", time=" + System.currentTimeMillis());
            long oneHourBefore = System.currentTimeMillis() - 3600000L;
            realm.where(RealmActivityRecord.class)
                    .lessThanOrEqualTo("time", oneHourBefore)
                    .or()
                    .greaterThan("time", System.currentTimeMillis())
                    .findAll()
                    .deleteAllFromRealm();
            FileLoggerApi.logMessage(context, TAG, "Deleted oldest entries in database. Current numRows= "
                    + realm.where(RealmActivityRecord.class).count());

            Realm.compactRealm(realmConfiguration);
        }
    }

    /**
     * Deletes rows whose time is more than 10 seconds ahead of the clock from the filtered, sent,
     * raw and activity tables in one transaction; ranges and batched payloads are not checked.
     */
    private void deleteFutureLocations() {
        FileLoggerApi.logMessage(context, TAG, "Deleting locations with future time");
        Realm realm = Realm.getInstance(realmConfiguration);
        // Leave a 10 sec buffer for setting the phone time backwards
        final long now = System.currentTimeMillis() + 10000L;
        // executeTransaction cancels the transaction and rethrows if any deletion fails, so the
        // four tables are cleared together or not at all.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<RealmLocationPoint> filtered = realm
                        .where(RealmLocationPoint.class)
                        .greaterThan("time", now)
                        .findAll();
                String filteredMsg = "Deleting " + filtered.size()
                        + " filtered locations with future timestamp";
                filtered.deleteAllFromRealm();

                RealmResults<RealmPendingLocationPoint> pending = realm
                        .where(RealmPendingLocationPoint.class)
                        .greaterThan("time", now)
                        .findAll();
                String pendingMsg = "Deleting " + pending.size()
                        + " sent locations with future timestamp";
                pending.deleteAllFromRealm();

                RealmResults<RealmCachedLocationPoint> cached = realm
                        .where(RealmCachedLocationPoint.class)
                        .greaterThan("time", now)
                        .findAll();
                String cachedMsg = "Deleting " + cached.size()
                        + " raw locations with future timestamp";
                cached.deleteAllFromRealm();

                RealmResults<RealmActivityRecord> activities = realm
                        .where(RealmActivityRecord.class)
                        .greaterThan("time", now)
                        .findAll();
                String activitiesMsg = "Deleting " + activities.size()
                        + " activities with future timestamp";
                activities.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * deleteAll empties every table in this Realm, batched payloads and time ranges included.
     */
    private void wipeDatabase() {
        final Realm realm = Realm.getInstance(realmConfiguration);

        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }
}
