package com.miritec.android.location.controllers;

import android.content.Context;
import android.location.Location;

import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationStrategyPair;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.database.LocationDao;
import com.miritec.android.location.strategies.BaseStrategy;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Filters samples from other controllers.
 */
public class FilterController extends LooperThread {

    /**
     * TAG is also the thread name passed to LooperThread, so log lines and the thread share one
     * label.
     */
    private static final String TAG = "FilterController";

    // Highest plausible speeds (distance over time delta), below and above the hysteresis distance.
    private static final double SPEED_PLAUSIBILITY = 0.078232;
    private static final float HYSTERESIS_DISTANCE_METERS = 80467;
    /**
     * Beyond HYSTERESIS_DISTANCE_METERS this looser limit applies instead. It is exactly four
     * times SPEED_PLAUSIBILITY.
     */
    private static final double HIGH_SPEED_PLAUSIBILITY = 0.312928;
    /**
     * 30 minutes in milliseconds, compared against location time deltas in isRecentOrAccurate.
     */
    private static final long HALF_HOUR = 1800000L;

    private LocationDao database;
    private Disposable filterDisposable;

    private PublishSubject<LocationStrategyPair> filteredSamples;
    private Observable<LocationStrategyPair> filteredSamplesStream;

    /**
     * Stays null until getSendableSamples or resetSendable runs. publishIfValid emits on it, so
     * one of them must be called before any sample passes shouldFilter.
     */
    private PublishSubject<LocationStrategyPair> sendableSamples;
    private Observable<LocationStrategyPair> sendableSamplesStream;

    private PublishSubject<String> filterResults;

    FilterController(Context context, LocationDao database) {
        super(context, "FilterController");
        this.database = database;

        // Created here, so publishIfValid can emit on it even before getFilteredSamples is called.
        // sendableSamples has no such default.
        this.filteredSamples = PublishSubject.create();
        this.filterResults = PublishSubject.create();
    }

    /**
     * Start submitting location samples. These will go through a series of sanitization steps.
     * Samples that pass the basic checks are fired off along the stream supplied by
     * {@link #getFilteredSamples()}, and samples that pass all checks along the stream supplied by
     * {@link #getSendableSamples()}.
     * <p/>
     * Note, before this can be called, {@link #getSendableSamples()} should have been called.
     *
     * @param observable The observable to watch for new location requests, along with the strategies
     *                   those requests came from.
     * @return An {@link Observable} which returns errors as they happen.
     */
    Observable<String> filter(Observable<LocationStrategyPair> observable) {
        // Disposing first keeps at most one source feeding the filters. Calling filter again
        // replaces the source rather than adding a second one.
        if (filterDisposable != null) {
            filterDisposable.dispose();
        }

        // Each pair is judged by shouldFilter first, which may also swap in a fallback location,
        // and only then by publishIfValid.
        filterDisposable = observable.observeOn(AndroidSchedulers.from(getLooper())).filter(
                pair -> shouldFilter(pair)).subscribe(
                pair -> publishIfValid(pair), error -> reportError(error));

        // Only error descriptions appear on this stream. Filtered samples go out through
        // getFilteredSamples and getSendableSamples.
        return filterResults;
    }

    /**
     * If the location is going to fail all of the filters implemented by {@link #publishIfValid(LocationStrategyPair)}
     * then do not pass it along.
     * <p/>
     * Note, this doesn't trim out all locations that might be rejected. Locations that pass this
     * filter will go through further filtering within {@link #publishIfValid(LocationStrategyPair)}.
     *
     * @param pair A location strategy pair.
     * @return Returns {@code true} if this location should be pushed through {@link #publishIfValid(LocationStrategyPair)}.
     */
    private boolean shouldFilter(LocationStrategyPair pair) throws Exception {
        BaseStrategy strategy = pair.strategy;
        // The current location held by the database.
        Location preLocation = database.getCurrentLocation();
        // Read once, so the fallback, duplicate and final pass decisions below all see the same
        // timeout state.
        boolean timedOut = strategy.isTimedOut();

        // Runs first. On timeout with nothing sent since the strategy started, a stored sample can
        // replace pair.location. Such a replacement is accepted here without the future, speed and
        // duplicate checks below.
        if (timedOut && findFallbackLocation(pair, preLocation) != null) {
            return true;
        }

        // Read after the fallback attempt. If that found nothing, pair.location is unchanged and
        // may still be null.
        Location location = pair.location;

        // Dropping null here means publishIfValid can rely on pair.location being non-null.
        if (location == null) {
            FileLoggerApi.logMessage(this.context, TAG, "Could not find a better location on timeout and got null location, so ignoring");
            return false;
        }

        // Locations from the future are never accepted.
        if (LocationUtils.isFromFuture(location)) {
            FileLoggerApi.logMessage(this.context, TAG, "Location in future, ignoring " + location);
            MetricsApi.trackAnswersEvent(this.context, "location-discarded-future");
            return false;
        }

        // Nothing to compare against yet.
        if (preLocation == null) {
            return true;
        }

        // Ignore locations that would mean an implausible jump from recent locations.
        if (!passesSpeedCheck(location, preLocation)) {
            FileLoggerApi.logMessage(this.context, TAG, "Failed speed check " + location);
            MetricsApi.trackAnswersEvent(this.context, "location-discarded-speed-check");
            return false;
        }

        // On timeout the candidate is compared with the last sent location instead of the current
        // one. A duplicate is then dropped without a metric.
        if (timedOut) {
            Location currentlySaved = database.getLastLocation();
            if (currentlySaved != null && isDuplicate(location, currentlySaved)) {
                return false;
            }
        } else if (isDuplicate(location, preLocation)) {
            MetricsApi.trackAnswersEvent(this.context, "location-discarded-duplicate");
            return false;
        }

        // Any one condition is enough: throttle bypass, timeout, a distinct or tighter fix,
        // accuracy under 250 m, or more than half an hour since the current location.
        boolean passes = strategy.isBypassingThrottle() || timedOut
                || isBetterAccuracy(location, preLocation) || isRecentOrAccurate(location, preLocation);
        if (!passes) {
            FileLoggerApi.logMessage(this.context, TAG, "Failed Basic filtering");
        }

        return passes;
    }

    /**
     * Check if the location passed by the strategy is within a certain threshold to determine
     * whether this location should be sent on.
     * <p/>
     * Note, if this location passes all of the checks here, it may still be discarded by consumers
     * of the resulting pair.
     *
     * @param pair A location strategy pair.
     * @throws Exception Passes through any exceptions that might occur.
     */
    private void publishIfValid(LocationStrategyPair pair) throws Exception {
        // Emitted before the accuracy, age and distance checks. Subscribers of getFilteredSamples
        // therefore see every pair that passed shouldFilter, including ones rejected below.
        filteredSamples.onNext(pair);

        BaseStrategy strategy = pair.strategy;

        Location pendingLocation = pair.location;

        float accuracy = pendingLocation.getAccuracy();
        // Accuracy is a radius in meters, so smaller is better. A value equal to the threshold
        // passes.
        boolean accuracyCheck = accuracy <= strategy.getDistanceFilter();
        String message = "Accuracy pass ? " + accuracyCheck + " on " + Thread.currentThread().getName();

        // The bounce threshold depends on the distance from the last sent location. It is only
        // consulted if the plain threshold already passed and a last location exists.
        if (accuracyCheck && strategy.isPassive()) {
            Location currentlySaved = database.getLastLocation();
            if (currentlySaved != null) {
                float distance = pendingLocation.distanceTo(currentlySaved);
                float bounceThreshold = strategy.getMinDistanceForSpeed(distance);

                accuracyCheck = accuracy <= bounceThreshold;
                if (!accuracyCheck) {
                    MetricsApi.trackAnswersEvent(this.context, "filetered-bounce-out",
                            "accuracy", Float.toString(accuracy),
                            "distsance", Float.toString(distance),
                            "strategy", strategy.toString());

                    message = "Accuracy check failed. acc " + accuracy + " threshold " + bounceThreshold + " distance " + distance;
                    FileLoggerApi.logMessage(this.context, TAG, message);
                }
            }
        }

        // On timeout the timeout accuracy threshold decides instead.
        if (strategy.isTimedOut()) {
            // Overrides both earlier results, including a bounce failure. On timeout only the
            // timeout threshold counts.
            accuracyCheck = pendingLocation.getAccuracy() <= strategy.getMaxDistance();
            message = "Accuracy pass ? " + accuracyCheck + " on timeout";
        }

        // Age may equal the timeout but not exceed it. With a timeout of 60000, a fix 60001 ms old
        // fails.
        boolean ageCheck = LocationUtils.getLocationAgeMs(pendingLocation) <= strategy.getTimeout();
        message = "Age pass? " + ageCheck;

        // If we don't have enough movement, discard this location and continue waiting.
        boolean distanceCheck = true;
        float minDistanceM = strategy.getMinSpeed();
        // A zero or negative minimum disables this check, as does having no last sent location.
        if (minDistanceM > 0) {
            Location lastLocation = database.getLastLocation();
            if (lastLocation != null) {
                float distance = pendingLocation.distanceTo(lastLocation);
                message = "distance " + distance;

                // Strictly greater. With a 50 m minimum, a fix exactly 50 m away fails.
                distanceCheck = distance > minDistanceM;
            }
        }

        boolean sendSample = accuracyCheck && ageCheck && distanceCheck;
        message = "sendSample ? " + sendSample + " ageCheck " + ageCheck
                + " accuracyCheck " + accuracyCheck + " distanceCheck " + distanceCheck;

        // Only pairs passing all three checks reach sendableSamples. The rest are logged and
        // dropped.
        if (sendSample) {
            sendableSamples.onNext(pair);
        } else {
            FileLoggerApi.logMessage(this.context, TAG,
                    "Ignoring sample " + pair + " ageCheck "
                            + ageCheck + " accuracyCheck "
                            + accuracyCheck + " distanceCheck "
                            + distanceCheck);
        }
    }

    /**
     * Log an error from {@link #filter(Observable)}.
     *
     * @param error The error that was thrown while filtering.
     * @throws Exception Any other exceptions that might occur.
     */
    private void reportError(Throwable error) throws Exception {
        // Reported as a string on the stream returned by filter.
        filterResults.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * @return The stream of {@link Location}s that have passed <i>Basic</i> checks in
     * {@link #shouldFilter(LocationStrategyPair)}.
     */
    Observable<LocationStrategyPair> getFilteredSamples() {
        // Created on first use. Later calls return the same stream until resetFiltered runs.
        if (filteredSamplesStream == null) {
            resetFiltered();
        }
        return filteredSamplesStream;
    }

    /**
     * Supply a new subject for filtered location samples and restart its stream.
     *
     * @return The {@code filteredSamplesStream}, supplied for convenience.
     */
    Observable<LocationStrategyPair> resetFiltered() {
        // Replaces the subject publishIfValid emits on. Streams built from the previous subject
        // get no further samples from it.
        filteredSamples = PublishSubject.create();
        filteredSamplesStream = filteredSamples.onErrorResumeNext((Function<Throwable, ObservableSource<LocationStrategyPair>>) e -> resetFilteredOnError(e));
        return filteredSamplesStream;
    }

    /**
     * Create a new subject after {@code error} was thrown, resetting the {@code filteredSamplesStream}.
     * Log a message explaining why the {@code filteredSamplesStream} was reset.
     *
     * @param error The error thrown after sending something through the
     *              {@code filteredSamplesStream}.
     * @return Returns a new stream to replace the one that threw
     * {@code error}.
     * @throws Exception Passes through any exceptions that might get thrown.
     */
    private ObservableSource resetFilteredOnError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, TAG, "Resetting the filtered sample observable due to " + error.getMessage());
        return resetFiltered();
    }

    /**
     * @return The stream of {@link Location}s that have passed <i>Basic</i> and <i>Adv</i> checks
     * in {@link #publishIfValid(LocationStrategyPair)}, and can be sent to the data store.
     */
    Observable<LocationStrategyPair> getSendableSamples() {
        // Created on first use. This also sets sendableSamples, which publishIfValid needs before
        // any sample passes.
        if (sendableSamplesStream == null) {
            resetSendable();
        }

        return sendableSamplesStream;
    }

    /**
     * Supply a new subject for sendable location samples and restart its stream.
     *
     * @return The {@code sendableSamplesStream}.
     */
    Observable<LocationStrategyPair> resetSendable() {
        // Replaces the subject publishIfValid sends passing samples to. Streams built from the
        // previous subject get no further samples from it.
        sendableSamples = PublishSubject.create();
        sendableSamplesStream = sendableSamples.onErrorResumeNext((Function<Throwable, ObservableSource<LocationStrategyPair>>) e -> resetSendableOnError(e));
        return sendableSamplesStream;
    }

    /**
     * Create a new subject after {@code error} was thrown, resetting the
     * {@code sendableSamplesStream}. Log a message explaining why the
     * {@code sendableSamplesStream} was reset.
     *
     * @param error The error thrown after sending something through the
     *              {@code sendableSamplesStream}.
     * @return Returns a new stream to replace the one that threw
     * {@code error}.
     * @throws Exception Passes through any exceptions that might get thrown.
     */
    private ObservableSource resetSendableOnError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, TAG, "Resetting the sendable location observable due to " + error.getMessage());
        return resetSendable();
    }

    @Override
    public void quitThread() {
        // Stop the filter subscription before the looper quits.
        if (filterDisposable != null) {
            filterDisposable.dispose();
        }

        super.quitThread();
    }

    /**
     * Check for location jumps against the recent location history. If one is found, return
     * {@code false}. Otherwise return {@code true}.
     *
     * @param location  A candidate location. Not yet queued for upload.
     * @param lastPoint The last location point saved with this location.
     * @return {@code false} if the speed from {@code lastPoint} is implausible and the candidate
     * is distinct from a recent location; otherwise {@code true}.
     */
    boolean passesSpeedCheck(Location location, Location lastPoint) {
        // Uses the stored history for the candidate's time. With no history or no reference point,
        // the check passes.
        List<Location> history = database.getLocations(location.getTime(), 5);
        if (history == null || history.size() == 0 || lastPoint == null) {
            FileLoggerApi.logMessage(this.context, TAG, "No raw location history or filtered locations to check speed.");
            return true;
        }

        // An implausible speed alone does not fail the candidate. It fails only if it is distinct
        // from at least one history entry, so a fix matching every recent entry still passes.
        if (!isSpeedPlausible(lastPoint, location)) {
            for (Location saved : history) {
                if (LocationUtils.isDistinctLocation(saved, location)) {
                    FileLoggerApi.logMessage(this.context, TAG, "Failed distance check saved " + saved + " new " + location);
                    // Jump too big to be true. Fail it.
                    return false;
                }
            }
        }

        return true;
    }

    boolean isSpeedPlausible(Location lastPoint, Location location) {
        double deltaS = LocationUtils.getLocationTimeDelta(location, lastPoint);
        // A zero or negative delta counts as implausible instead of being divided by. A candidate
        // with the same time as lastPoint therefore depends on the history comparison.
        if (deltaS <= 0) {
            FileLoggerApi.logMessage(this.context, TAG, "Speed check time delta is negative. delta=" + deltaS);
            return false;
        }

        double distanceM = location.distanceTo(lastPoint);
        double speedMps = distanceM / deltaS;

        // Example: a 100 m jump needs a time delta of at least about 1278 at the lower limit. A
        // 100000 m jump, above the hysteresis distance, needs about 319563.
        if (distanceM > HYSTERESIS_DISTANCE_METERS) {
            return speedMps <= HIGH_SPEED_PLAUSIBILITY;
        } else {
            return speedMps <= SPEED_PLAUSIBILITY;
        }
    }

    /**
     * The intent is to prevent the use of old locations.
     * <p/>
     * If no location was sent since the strategy started, this method selects a stored sample
     * that is more accurate than the one in {@code pair}, preferring filtered samples over raw ones.
     *
     * @param pair          The {@link LocationStrategyPair} that represents the sampling request
     *                      that has timed out.
     * @param preLocation  The current location sample.
     * @return The candidate location that was used to update the location contained in
     * {@code pair}; otherwise {@code null}.
     */
    private Location findFallbackLocation(LocationStrategyPair pair, Location preLocation) {
        // Set once a stored sample replaces pair.location. The candidate after the cut-off is
        // tried first; the one before it is only consulted if that fails.
        boolean result = false;

        // The strategy contains the details of the originating request, the location contains a
        // single point.
        BaseStrategy strategy = pair.strategy;

        Location location = pair.location;

        // Grab the last sent location.
        Location lastSent = database.getLastLocation();
        if (lastSent != null) {
            String message = "last sent at " + lastSent.getTime() + " strategy start time " + strategy.getStartTime() + " loc " + lastSent;
        }

        // Has no location been sent since this strategy started?
        if (lastSent == null
                || lastSent.getTime() < strategy.getStartTime()) {
            FileLoggerApi.logMessage(this.context, TAG, "no location was sent since this strategy was active.");

            // With a timeout of 60000, the cut-off is 60000 ms before now.
            long cutOffTime = Clock.currentTimeMillis() - strategy.getTimeout();

            // Look for a better filtered sample first.
            {
                Location candidate = database.getLocationAfter(cutOffTime);
                // Must be strictly more accurate than pair.location, or pair.location must be
                // null. This candidate is not speed checked.
                boolean accuracyCheck = candidate != null && (location == null || candidate.getAccuracy() < location.getAccuracy());
                if (accuracyCheck) {
                    FileLoggerApi.logMessage(this.context, TAG, "Found a good filtered sample on timeout");
                    // Use this to update the current location.
                    pair.location = candidate;
                    result = true;
                } else {
                    FileLoggerApi.logMessage(this.context, TAG, "Could not find a better filtered sample on timeout");
                }
            }

            if (!result) {
                Location candidate = database.getLocationBefore(cutOffTime);
                // This candidate must also pass the speed check against preLocation, which passes
                // outright when preLocation is null.
                boolean accuracyCheck = candidate != null
                        && (location == null || candidate.getAccuracy() < location.getAccuracy())
                        && passesSpeedCheck(candidate, preLocation);
                if (accuracyCheck) {
                    FileLoggerApi.logMessage(this.context, TAG, "Found a good raw sample on timeout which passes speed check");
                    // Use this to update the current location.
                    pair.location = candidate;
                    result = true;
                } else {
                    FileLoggerApi.logMessage(this.context, TAG, "Could not find a better raw sample on timeout");
                }
            }

            // Callers rely on pair.location having been replaced, not only on the returned value.
            if (result) {
                return pair.location;
            }
        }

        // Also returned when something was sent since the strategy started; pair.location is then
        // left untouched.
        return null;
    }

    // Filters.

    /**
     * Check if the delta between locations is 0 and both come from the same provider.
     * <p/>
     * Note, this method doesn't check for errors in the location parameters (accuracy, altitude, etc).
     *
     * @param newLocation    The location currently being processed.
     * @param comparison The point we are checking for duplicates with.
     * @return Returns {@code true} if the new location is a duplicate of the
     * previous location; otherwise {@code false}.
     */
    boolean isDuplicate(Location newLocation, Location comparison) {
        // If location point is the same as point before we don't need to save it again.
        long timeDiff = LocationUtils.getLocationTimeDelta(newLocation, comparison);
        // Only time and provider are compared. Two fixes with equal times from the same provider
        // count as duplicates even if their coordinates differ.
        if (timeDiff == 0 && newLocation.getProvider().equals(comparison.getProvider())) {
            FileLoggerApi.logMessage(this.context, TAG, "ERROR: Duplicated sample from same provider: " + comparison + " new " + newLocation);
            return true;
        } else {
            return false;
        }
    }

    /**
     * We accept the location if it is distinct from the previous location or more accurate than it.
     *
     * @param pendingLocation  A candidate location.
     * @param preLocation The previous location used as comparison.
     * @return Returns {@code true} if the new location is distinct from or more accurate than the
     * current location.
     */
    boolean isBetterAccuracy(Location pendingLocation, Location preLocation) {
        // A distinct location passes regardless of accuracy. Otherwise the smaller accuracy radius
        // wins, and an equal radius fails.
        return LocationUtils.isDistinctLocation(pendingLocation, preLocation)
                || pendingLocation.getAccuracy() < preLocation.getAccuracy();
    }

    boolean isRecentOrAccurate(Location pendingLocation, Location preLocation) {
        // Accept accurate fixes, or any fix once half an hour has passed.
        long timeDelta = LocationUtils.getLocationTimeDelta(pendingLocation, preLocation);
        // Accuracy must be strictly under 250 m, or the delta must exceed 1800000. A 300 m fix
        // therefore passes only if more than 30 minutes separate it from preLocation.
        return pendingLocation.getAccuracy() < 250.0f || timeDelta > HALF_HOUR;
    }
}
