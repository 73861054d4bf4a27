/*
 * Runs one trip-recording session at a time: it starts, resumes, samples and ends a trip, and
 * passes results to a client event listener whose callbacks are each gated by a bit of eventMask.
 * startTripRecording2 either resumes a stored trip that passes recoverTripId's checks or builds a
 * new 40-character id, then adds filters and event processors to the TripRecorder and creates the
 * TripManager. The inner TripStatusListenerImpl takes each flushed location and accumulates
 * distance, speed, idle time and histograms in a TripSample. From time to time it hands that
 * sample, the filtered points and the collected events to onTripDataUpdate, which saves them
 * through the TripManager. When the recorder reports a stop, the listener finalizes the sample and
 * calls finishTrip, which validates the trip, fires the end callbacks, uploads, defers or deletes
 * it, and resets tripManager, tripId and the listener so the next start builds fresh state.
 */
package com.selrator.kernel.core.callback;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.InternalConfiguration.ConfigurationData;
import com.selrator.coreEngine.InternalConfiguration.DistractedDrivingConfigurationManager;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.collision.CollisionManager;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.PermissionHelper;
import com.selrator.coreEngine.driving.TripRecorder;
import com.selrator.coreEngine.driving.TripSample;
import com.selrator.coreEngine.driving.DrivingEngineManager.ClientDetailsProvider;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.driving.events2.EventProcessor;
import com.selrator.coreEngine.driving.events2.HardAccelerationEventProcessor;
import com.selrator.coreEngine.driving.events2.HardBrakeEventProcessor;
import com.selrator.coreEngine.driving.events2.PeakSpeedTracker;
import com.selrator.coreEngine.driving.events2.SpeedEventProcessor;
import com.selrator.coreEngine.driving.events2.WalkingEventProcessor;
import com.selrator.coreEngine.driving.filter.AccuracyFilter;
import com.selrator.coreEngine.driving.filter.NegativeSpeedFilter;
import com.selrator.coreEngine.driving.filter.TimeGapFilter;
import com.selrator.coreEngine.location.LocationFilter;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.TripManager;
import com.selrator.coreEngine.storage2.StorageConfig;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.TripLogWriter;
import com.selrator.coreEngine.upload.TripUpload;
import com.selrator.coreEngine.upload2.TripUploadHelper;
import com.selrator.coreEngine.webservices.ProcessUnhandledTripsJobIntentService;
import com.selrator.kernel.core.KernelManager;
import com.selrator.callbacks.KernelDataExchangeReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the event target for the processors built in createTripListeners, which receive this
 * instance, and takes stop requests through stopTrip2.
 */
public class KernelDrivingEngine implements TripListener {
    /**
     * Gates stopCollisionDetection in stopTrip2, and finishTrip resets it to false; it is public,
     * so code outside this class can set it.
     */
    public boolean collisionActive;
    /**
     * Scratch buffer that locationListener fills while locationFilter.processAll runs;
     * onTripDataUpdate clears it first and copies it out right after, so it only holds the points
     * accepted in the current call.
     */
    private final List<LocationPoint> pendingLocations = new ArrayList<>();
    private final Context appContext;
    /**
     * Appends every point the filter accepts; onTripDataUpdate reads the buffer as soon as
     * processAll returns, so it relies on accepted points being reported during that call.
     */
    private final LocationFilter.LocationListener locationListener = new LocationFilter.LocationListener() {

        @Override
        public void onPointAccepted(LocationPoint point) {
            pendingLocations.add(point);
        }
    };
    /**
     * This LocationFilter from the location package filters points before they are stored; it is a
     * different type from the driving.filter.LocationFilter detectors that are added to the
     * recorder.
     */
    private final LocationFilter locationFilter = new LocationFilter(locationListener);
    private KernelDataExchangeReceiver dataExchangeReceiver;
    private KernelManager.EventListener eventListener;
    /**
     * Bit set of enabled client callbacks, tested by isEventEnabled; it stays zero until
     * setEventMask is called, so by default every gated callback is suppressed.
     */
    private int eventMask = 0;
    /**
     * Id of the trip being recorded, empty or null when idle; it is set in startTripRecording2,
     * passed to collision detection and cleared in finishTrip.
     */
    private String tripId;
    /**
     * Saves the active trip; loadTripInfo (during recovery) or startTrip creates it, and it is set
     * to null when recovery fails and at the end of finishTrip.
     */
    private TripManager tripManager;
    /**
     * Created lazily in createRecorder and cleared at the end of onTripStopped, so each trip gets
     * fresh accumulators; getCurrentTripSummary reads its live sample.
     */
    private TripStatusListenerImpl tripStatusListener;

    public KernelDrivingEngine(Context context) {
        CoreLogger.logEntry(true, "KDE", "KernelDrivingEngine", "KernelDrivingEngine constructor is called!");
        // Holding the application context ties the engine to the app's lifetime rather than to the
        // context the caller passed in.
        appContext = context.getApplicationContext();
        try {
            String path = DataStore.getApplicationPath(appContext);
            // DataPaths.baseDir is static, so all engines share it; if reading the path throws,
            // the exception is logged and baseDir keeps its earlier value.
            DataPaths.baseDir = path;
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "KDE", "KernelDrivingEngine()", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Decides whether the stored trip id can be resumed. An empty stored id is returned as is.
     * Otherwise loadTripInfo loads the trip, replacing tripManager, and only when the termination
     * id and reason are both -1 is the trip resumed or discarded. A null summary or any other
     * termination values return the stored id unchanged, with nothing cleared.
     */
    private String recoverTripId(TripRecorder recorder) {
        String tripId = DataStore.getTripId(appContext);
        CoreLogger.logEntry(true, "KDE", "checkTripRecoveryTripId", "CheckTripRecoveryTripId started its execution!!! : _tripId : " + tripId);
        if (!TextUtils.isEmpty(tripId)) {
            TripSummary tripInfoObj = loadTripInfo(tripId);
            printTripInfo(tripInfoObj);
            if (tripInfoObj != null && tripInfoObj.getTripTerminateId() == -1 && tripInfoObj.getTripTerminateReason() == -1) {
                // Whole-minute gap between now and the recorded end time; both sides are floored
                // to minutes first, so 10:07:59 against 10:03:10 gives 7 - 3 = 4.
                long timegap = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toMinutes(
                        EngineUtils.parseTime(tripInfoObj.getTripEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                // Resumes only when fewer than 5 minutes have passed, the default time zone's raw
                // offset still equals the stored one, and distance and duration are each below the
                // configured recording maximums. A trip that ended 4 minutes ago passes the first
                // check; one that ended 5 minutes ago does not.
                if (timegap < 5 && TimeZone.getDefault().getRawOffset() == DataStore.getPrefTimeZoneRawOffset(appContext) &&
                        tripInfoObj.getDistance() < ConfigValidator.getActiveConfiguration().getMaxTripRecordingDistance() &&
                        tripInfoObj.getDuration() < ConfigValidator.getActiveConfiguration().getMaxTripRecordingTime()) {
                    CoreLogger.logEntry(true, "KDE", "checkTripRecoveryTripId", "Send onTripResumeWithId  callback " + tripId);
                    if (tripManager != null) {
                        // Restores the saved GPS trails into the manager that loadTripInfo has
                        // just created.
                        tripManager.restoreGpsTrails();
                    }
                    // Hands the recorder the stored start time, parsed to epoch form, and the
                    // stored distance of the resumed trip.
                    recorder.updateTimeAndDistance(
                            EngineUtils.parseTime(tripInfoObj.getTripStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"),
                            (float) tripInfoObj.getDistance());
                    if (eventListener != null) {
                        // Reports the resumed trip id to the client.
                        eventListener.onMessage(tripId);
                    }
                } else {
                    CoreLogger.logEntry(true, "KDE", "checkTripRecoveryTripId",
                            "Trip recovery condition didn't satisfy!!!! :" + tripId);
                    // On a failed recovery the old id is recorded as the latest unprocessed trip.
                    // The stored id, location count and speed sum that onLocationFlushed would
                    // restore are then reset, so the next start creates a new trip.
                    DataStore.setLatestUnProcessTrip(appContext, tripId);
                    DataStore.setTripId(appContext, "");
                    DataStore.setLocCount(appContext, 0);
                    DataStore.setSpeedSum(appContext, 0.0F);
                    tripId = "";
                    // Drops the manager that loadTripInfo created, so startTrip builds a new one
                    // for the new id.
                    tripManager = null;
                }
            }
        }
        // Returns the local value: the stored id when it was resumed or left as is, and empty
        // after a failed recovery; the tripId field is not written here.
        return tripId;
    }

    /**
     * Builds the four event processors that are added to the recorder as monitors, each bound to
     * this engine and the trip id; each trip gets a new list.
     */
    private List<EventProcessor> createTripListeners(String _tripId) {
        List<EventProcessor> listeners = new ArrayList<>();
        listeners.add(new SpeedEventProcessor(this, _tripId));
        listeners.add(new HardAccelerationEventProcessor(this, _tripId));
        listeners.add(new HardBrakeEventProcessor(this, _tripId));
        listeners.add(new WalkingEventProcessor(this, _tripId));
        return listeners;
    }

    /**
     * Debug log of a stored summary; it logs nothing for null.
     */
    private void printTripInfo(TripSummary tripInfoObj) {
        if (tripInfoObj != null)
            CoreLogger.logTagged("KDE", "printTripInfo", "tripInfo :" + tripInfoObj.getTripStartTime() + ", " +
                    tripInfoObj.getTripStartLocation() + ", " + tripInfoObj.getDuration() + ", " + tripInfoObj.getDistance() + ", " +
                    tripInfoObj.getTripEndTime() + ", " + tripInfoObj.getAverageSpeed() + ", " + tripInfoObj.getMaxSpeed());
    }

    /**
     * Saves one batch of trip progress. The points are filtered in place, then the sample, points
     * and events are written through tripManager together with the client's trip data, and then
     * the periodic saved callback and the storage check run. Any exception is logged and ends the
     * call.
     */
    private void onTripDataUpdate(final TripSample summary, List<LocationPoint> point, List<DrivingEvent> events) {
        try {
            // Clears the buffer left from the previous batch before the filter appends to it.
            pendingLocations.clear();
            // The second argument is true when fine location capture is turned off in the active
            // configuration.
            locationFilter.processAll(point, !ConfigValidator.getActiveConfiguration().isCaptureFineLocation());
            // The caller's list now holds only the points the filter accepted, in the order they
            // were accepted.
            point.clear();
            point.addAll(pendingLocations);

            // A null sample skips saving, but the caller's list has already been filtered by this
            // point.
            if (summary == null) {
                CoreLogger.logEntry(true, "KDE", "onTripDataUpdate", "summary is null");
                return;
            }
            if (summary.getComplete()) {
                // On a TripSample, getPeakSpeed carries the accumulated distance, because
                // onLocationFlushed adds each point's distance to it; that is why the log says
                // miles.
                CoreLogger.logTagged("KDE", "onTripDataUpdate : " + tripManager.getTripId(), "Saving trip at " + summary.getPeakSpeed() + " miles. \n");
                EngineUtils.logUserFriendly("Saving trip at " + summary.getPeakSpeed() + " miles. \n", appContext);
            } else {
                CoreLogger.logTagged("KDE", "onTripDataUpdate:" + tripManager.getTripId(), "Saving trip at " + summary.getPeakSpeed() + " miles. \n");
                EngineUtils.logUserFriendly("Saving trip at " + summary.getPeakSpeed() + " miles. \n", appContext);
            }
            // Needs a non-null tripManager. If it is null, the exception is logged and the
            // callback and storage check below are skipped.
            tripManager.updateTripData(appContext, summary, point, events, eventListener != null ? eventListener.getTripData(generateTripId()) : null);

            // Mask bit 4 enables the trip-saved callback, used here for progress and in finishTrip
            // for the final save.
            if (eventListener != null && isEventEnabled(4)) {
                // Reads the manager's aggregated trip data after the update above.
                final TripSummary demTripInfo = tripManager.getTripData();
                CoreLogger.logTagged("KDE", "onTripDataUpdate", "Distance covered before sending the call back using DEMTripInfo obj is : "
                        + demTripInfo.getDistance() + "," + EngineUtils.truncateToThreeChars(demTripInfo.getDistance()));
                // Callback whenever the rounded distance is a multiple of the configured interval
                if (!summary.getComplete() && demTripInfo != null && (EngineUtils.truncateToThreeChars(demTripInfo.getDistance()) % (Math.round(ConfigValidator.getActiveConfiguration().getDistanceForSavingTrip())) == 0)) {
                    // Sends a copy with the flag false to mark a mid-trip save; finishTrip sends
                    // the final one with true. Example: a truncated distance of 10 with an
                    // interval that rounds to 5 leaves 0 and fires, while 7 leaves 2 and does not.
                    eventListener.onSampleWithFlag(EngineUtils.copyTripInfo(demTripInfo), false);
                    CoreLogger.logEntry(true, "KDE", "onTripDataUpdate", "onTripInformationSaved call back called with trip data");
                }
            }

            // Runs after each save; on low storage the out-of-storage handler is called, but this
            // method still returns normally.
            if (EngineUtils.isStorageLow()) {
                CoreLogger.logEntry(true, "KDE", "onTripDataUpdate", "hasInadequateSpaceInExtStorage > Returning - out of memory");
                PermissionHelper.handleOutOfStorage();
            }
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "KDE", "onTripDataUpdate()", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Creates the TripManager for a new trip. When recovery has already left a manager from
     * loadTripInfo, that manager is kept and only the else branch's log runs; getTripData is
     * called once and its result is not used.
     */
    private void startTrip(String _tripId) {
        CoreLogger.logEntry(true, "KDE", "onTripStart", "Starting a new trip");
        try {
            if (tripManager == null) {
                tripManager = new TripManager(appContext, _tripId, getStoredTripId(), dataExchangeReceiver, eventListener);
                tripManager.getTripData();
            } else {
                CoreLogger.logEntry(true, "KDE", "onTripStart", "Starting a new trip - failed, tripManager is null!!");
            }
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "KDE", "onTripStart()", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * As a side effect, replaces tripManager with a new manager for the given id and returns that
     * manager's trip data. When the context or id is null it returns null and leaves tripManager
     * untouched. The TripUpload result is returned as a TripSummary.
     */
    private TripSummary loadTripInfo(String _tripId) {
        CoreLogger.logEntry(true, "KDE", "getTripInfoObj", "Get the DEMTripInfo object!!!");
        TripUpload tripInfoObj = null;
        if (appContext != null && _tripId != null) {
            tripManager = new TripManager(appContext, _tripId, getStoredTripId(), dataExchangeReceiver,
                    eventListener);
            tripInfoObj = tripManager.getTripData();
        } else {
            CoreLogger.logEntry(true, "KDE", "getTripInfoObj", "Unable to get DEMTripInfo object : " + appContext + ", " + _tripId);
        }
        return tripInfoObj;
    }

    /**
     * Point filters the recorder applies (accuracy, negative speed, time gap); each trip gets a
     * new set.
     */
    private List<com.selrator.coreEngine.driving.filter.LocationFilter> createDetectors() {
        List<com.selrator.coreEngine.driving.filter.LocationFilter> detectors = new ArrayList<>();
        detectors.add(new AccuracyFilter());
        detectors.add(new NegativeSpeedFilter());
        detectors.add(new TimeGapFilter());

        return detectors;

    }

    /**
     * Ends the trip after the listener has written the final sample. The steps run in order:
     * metadata, finishing the manager, validity callbacks, log files, upload or deletion, the
     * final saved callback, and the reset of per-trip state. Most steps sit in their own try
     * block, so a failure is logged and the later steps still run.
     */
    private void finishTrip() {
        try {
            String metadata = null;
            if (eventListener != null) {
                // The client version string with underscores removed becomes the trip metadata.
                metadata = EngineUtils.removeUnderscores(eventListener.getVersion());
            } else {
                CoreLogger.logEntry(true, "KDE", "onTripStop", "mEventListener == null for onRequestMetaData");
            }
            if (metadata != null && tripManager != null) {
                // Caps the metadata at 4096 characters: a 5000-character string keeps its first
                // 4096, and a 10-character one is kept whole.
                Integer length = Math.min(metadata.length(), 4096);
                String truncatedmetadata = metadata.substring(0, length);
                CoreLogger.logTagged("KDE", "onTripStop", "Setting the metaData: " + truncatedmetadata);
                tripManager.setMetadataInManager(truncatedmetadata);
            }
        } catch (Exception ex) {
            CoreLogger.logTagged("KDE", "onTripStop", "Exception in setting the metaData. Exception :" + ex.getLocalizedMessage());
        }
        // Starts as an empty summary, so the logging and the validity check below have an object
        // when the manager is null or its finishTrip throws.
        TripSummary summary = new TripSummary();
        try {
            if (tripManager != null) {
                // Passes true to the manager's finishTrip; the result replaces the empty default.
                summary = tripManager.finishTrip(true);
            } else {
                CoreLogger.logEntry(true, "KDE", "onTripStop", "TripManager instance is null");
            }
        } catch (Exception ex) {
            CoreLogger.logTagged("KDE", "onTripStop", "Exception while finishing the trip. Exception :" + ex.getLocalizedMessage());
        }

        CoreLogger.logEntry(true, "(BAT_S, BAT_E)", "(" + summary.getStartBatteryLevel() + ", " + summary.getEndBatteryLevel() + ")", summary.getTripId());
        boolean isTripValid = false;
        try {
            // Validity picks the callback (mask bit 2 for a valid trip, 8 for an invalid one) and
            // later decides whether the trip is uploaded or deleted.
            isTripValid = TripManager.isValidTrip(summary);
            if (isTripValid) {
                if (eventListener != null && isEventEnabled(2)) {
                    EngineUtils.logUserFriendly("onTripRecordingStopped callback called\n", appContext);
                    CoreLogger.logEntry(true, "KDE", "onTripStop", "onTripRecordingStopped callback called");
                    eventListener.onStop();
                } else if (eventListener == null) {
                    CoreLogger.logEntry(true, "KDE", "onTripStop", "mEventListener == null for onTripRecordingStopped");
                }
            } else {
                if (eventListener != null && isEventEnabled(8)) {
                    EngineUtils.logUserFriendly("onInvalidTripRecordingStopped callback called\n", appContext);
                    CoreLogger.logEntry(true, "KDE", "onTripStop", "onInvalidTripRecordingStopped callback called");
                    eventListener.onSampleEnd(EngineUtils.copyTripInfo(summary));
                } else if (eventListener == null) {
                    CoreLogger.logEntry(true, "KDE", "onTripStop", "mEventListener == null for onInvalidTripRecordingStopped");
                }
            }
        } catch (Exception ex) {
            CoreLogger.logTagged("KDE", "onTripStop", "Exception in sending the callback. Exception : " + ex.getLocalizedMessage());
        }
        // Log files are created from a copy of the summary, before the stored trip id is cleared.
        TripLogWriter tripLogWriter = new TripLogWriter(appContext, EngineUtils.copyTripInfo(summary));
        tripLogWriter.createLogFilesInBackground();
        // Clearing the stored id means a later startTripRecording2 finds nothing to recover.
        DataStore.setTripId(appContext, "");

        try {
            if (isTripValid) {
                // Valid trips go to upload only when web services are enabled; otherwise they are
                // deleted locally.
                if (EngineUtils.isWebServiceEnabled(appContext)) {
                    // When shouldDeferUpload returns true, the trip is uploaded now through the
                    // manager; when it returns false, the trip is queued by id with its parsed end
                    // time.
                    if (TripUploadHelper.shouldDeferUpload(appContext)) {
                        EngineUtils.logUserFriendly("Uploading valid Trip\n", appContext);
                        CoreLogger.logEntry(true, "KDE", "onTripStop", "Uploading valid Trip");
                        TripManager.uploadTrip2(appContext, tripManager, true);
                    } else {
                        TripUploadHelper.addTripToDefer(appContext, summary.getTripId(),
                                EngineUtils.parseTime(summary.getTripEndTime(),
                                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                    }
                } else {
                    if (tripManager != null) {
                        // Passes false here, while invalid trips below are deleted with true.
                        tripManager.deleteTrip(summary.getTripId(), false);
                    }
                    CoreLogger.logEntry(true, "KDE", "onTripStop", "Deleting the trip, since web services are disabled");
                    EngineUtils.logUserFriendly("WebService Flag disabled !! Deleting trip. \n", appContext);
                }
            } else {
                EngineUtils.logUserFriendly("Invalid Trip\n", appContext);
                if (tripManager != null) {
                    CoreLogger.logEntry(true, "KDE", "onTripStop", "Deleting Invalid trip -" + tripManager.getTripId());
                    // Invalid trips are deleted by the manager's own id rather than the summary's.
                    tripManager.deleteTrip(tripManager.getTripId(), true);
                }
            }
            // The final saved callback carries the flag true; it is sent only for valid trips and
            // only after the upload or deletion step has run.
            if (eventListener != null && isEventEnabled(4) && isTripValid) {
                if (summary != null) {
                    EngineUtils.logUserFriendly("Trip information saved on trip completion \n", appContext);
                    eventListener.onSampleWithFlag(EngineUtils.copyTripInfo(summary), true);
                    CoreLogger.logTagged("KDE", "onTripDataUpdate", "onTripInformationSaved call back called on Trip End. Distance" + summary.getDistance());
                }
            } else if (eventListener == null) {
                CoreLogger.logEntry(true, "KDE", "onTripStop", "mEventListener == null for onTripInformationSaved");
            }
            // Resets per-trip state so the next start builds a new manager; onTripStopped clears
            // tripStatusListener separately after this method returns.
            if (tripManager != null) {
                tripManager.clearTripInfo();
                tripManager = null;
            }
            tripId = "";
            collisionActive = false;
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "KDE", "onTripStop(TripSummary summary)", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Builds an id from the current date with its hyphens removed, followed by a random UUID
     * without hyphens. With the yyyy-MM-dd pattern the date gives 8 digits and the UUID 32 hex
     * characters, so the id is normally 40 characters, the length startTripRecording2 pads or
     * trims to.
     */
    private String generateTripId() {
        String tripCode = EngineUtils.formatTimeSafe(System.currentTimeMillis(),
                "yyyy-MM-dd").replaceAll("-", "");
        return (tripCode + UUID.randomUUID().toString()).replaceAll("-", "");
    }

    /**
     * Returns the recorder from TripRecorder.getInstance with this engine and the status listener.
     * A listener is created only when none exists, so one listener serves a trip from its start
     * until onTripStopped.
     */
    private TripRecorder createRecorder() {
        if (tripStatusListener == null) {
            tripStatusListener = new TripStatusListenerImpl();
        }
        return TripRecorder.getInstance(appContext, this, tripStatusListener);
    }

    /**
     * Starts collision detection for the current tripId only when the internal configuration
     * enables it and a trip is in progress (state 1).
     */
    public void enableCollisionModule() {
        ConfigurationData config = InternalConfigurationManager.getInternalConfiguration(appContext);
        //getting Internal config
        if (config.isCollisionDetectionEnabled() && getTripRecordingState() == 1) {
            // The context is handed to CollisionManager before its singleton is used below.
            CollisionManager.setAppContext(appContext);
            CollisionManager.getInstance().setEventListener(eventListener);
            CollisionManager.getInstance().startCollisionDetection(tripId);
            // Passes the data exchange receiver, which is null if setDataExchangeReceiver was
            // never called.
            CollisionManager.getInstance().setTripInfo(getDataExchangeReceiver());
        } else {
            CoreLogger.logEntry(true, "KDE", "enableCollisionModule", "Collision: collision detection is disabled");
        }
    }

    /**
     * Stops the trip in progress with the given termination details.
     */
    @Override
    public void stopTrip2(final int terminationId, final int terminationType, int objection) {
        // Stops collision detection and the recorder's trip when one is in progress; the job that
        // handles unhandled trips starts in every case, including when no trip is running.
        try {
            CoreLogger.logEntry(true, "KDE", "stopTrip", "stopTrip called");
            if (TripRecorder.isTripInProgress()) {
                CoreLogger.logEntry(true, "KDE", "stopTripRecording", "Trip in progress,trip Recording stopped with termination ID:"
                        + terminationId + ",Termination Type: " + terminationType);
                EngineUtils.logUserFriendly("Trip Recording stopped \n", appContext);
                // Collision detection is stopped only when this engine marked it active and the
                // configuration still enables it.
                if (collisionActive && InternalConfigurationManager.getInternalConfiguration(appContext).isCollisionDetectionEnabled()) {
                    CollisionManager.getInstance().stopCollisionDetection();
                } else {
                    CoreLogger.logEntry(true, "KDE", "stopTripRecording", " Collision: Collision Detection is disabled");
                }
                // createRecorder keeps the existing status listener while one is set, so the
                // recorder is stopped together with the listener that accumulated this trip.
                createRecorder().stopTrip(terminationId, terminationType);
            } else {
                CoreLogger.logEntry(true, "KDE", "stopTrip", "not stopping in TripRecorder, as no trip is in progress");
            }
            ProcessUnhandledTripsJobIntentService.startJobIntent(appContext, dataExchangeReceiver, eventListener);
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "KDE", "stopTrip(int terminationId, int terminationType, int objection)", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Replaces the client listener; TripManagers and collision setup created later get whichever
     * listener is set at that time.
     */
    public void setEventListener(KernelManager.EventListener listener) {
        eventListener = listener;
    }

    public void setDataExchangeReceiver(KernelDataExchangeReceiver exchange) {
        dataExchangeReceiver = exchange;
    }

    /* Handles a detected driving event and reports it to the listener */
    @Override
    public final void onEventOccurred(DrivingEvent event) {
        // The event is logged before the listener check, so it reaches the log even when no
        // listener is set.
        CoreLogger.logEntry(true, "KDE", "onEventOccurred", "Event Detected : Type : " + event.getEventType() + " Value : " + event.getSpeed());
        if (eventListener == null) {
            CoreLogger.logEntry(true, "KDE", "onEventOccurred", "mEventListener == null");
            return;
        }
        try {
            StringBuilder out = new StringBuilder();
            out.append("     Event Detected \n");
            // Converts the event into client form using the time zone id stored when recording
            // started.
            EventDetails eventInfo = EngineUtils.fromPhoneEventInZone(event,
                    DataStore.getPrefTimeZone(appContext));
            // Type 1 with a non-empty tag is the end of a speeding event (bit 256), and with an
            // empty tag its start (bit 128, duration forced to 0). Type 2 goes to onEvent under
            // bit 16, and type 4 to onEventEnd under bit 32. Other types send no callback but are
            // still logged below.
            switch (event.getEventType()) {
                case 1 -> {
                    if (!TextUtils.isEmpty(event.getTag())) {
                        if (isEventEnabled(256)) {
                            CoreLogger.logEntry(true, "KDE", "onEventOccurred", "end of speeding Detected");
                            out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                                    "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                            out.append("    SPEEDING EVENT ENDED \n");
                            // Each callback receives a copy of the event details, not the object
                            // built above.
                            eventListener.onEventUpdate(EngineUtils.copyEventInfo(eventInfo));
                        }
                    } else if (isEventEnabled(128)) {
                        CoreLogger.logEntry(true, "KDE", "onEventOccurred", "start of speeding Detected");
                        eventInfo.setDuration(0.0);
                        out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                                "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                        out.append("    SPEEDING EVENT STARTED \n");
                        eventListener.onEventStart(EngineUtils.copyEventInfo(eventInfo));
                    }
                }
                case 2 -> {
                    if (isEventEnabled(16)) {
                        CoreLogger.logEntry(true, "KDE", "onEventOccurred", "Braking Detected");
                        out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                                "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                        out.append("    BRAKING EVENT \n");
                        eventListener.onEvent(EngineUtils.copyEventInfo(eventInfo));
                    }
                }
                case 4 -> {
                    if (isEventEnabled(32)) {
                        CoreLogger.logEntry(true, "KDE", "onEventOccurred", "Acceleration Detected");
                        out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                                "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                        out.append("    ACCELERATION EVENT \n");
                        eventListener.onEventEnd(EngineUtils.copyEventInfo(eventInfo));
                    }
                }
            }
            // The detailed dump is added only when the conversion produced an object; the text is
            // written to the user-friendly log in either case.
            if (eventInfo != null) {
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      ").append("tripID :").append(eventInfo.getNote()).append(
                        "\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Event type: ").append(eventInfo.getType()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Start Time: ").append(eventInfo.getStartTimestamp()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      End Time: ").append(eventInfo.getEndTimestamp()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Start Location: ").append(eventInfo.getStartLocation()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      End Location: ").append(eventInfo.getEndLocation()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Duration: ").append(eventInfo.getDuration()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(
                        ":      GPS Strength: ").append(eventInfo.getGpsSignalStrength()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Sensor Type: ").append(eventInfo.getSensorDetectionMethod()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Sample Speed: ").append(eventInfo.getSampleSpeed()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Speed Change: ").append(eventInfo.getSpeedChange()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Sensor Start Reading: ").append(eventInfo.getLatitude()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Sensor End Reading: ").append(eventInfo.getLongitude()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Miles Driven: ").append(eventInfo.getMilesDriven()).append("\n");
                out.append(EngineUtils.formatTime(System.currentTimeMillis(),
                        "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ"));
                out.append(":      Event confidence: ").append(eventInfo.getConfidence()).append("\n\n");
            }
            EngineUtils.logUserFriendly(out.toString(), appContext);
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "KDE", "onEventOccurred", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * True only when every bit of event is set in eventMask. With a mask of 6, isEventEnabled(4)
     * is true (6 & 4 = 4) and isEventEnabled(1) is false (6 & 1 = 0).
     */
    protected boolean isEventEnabled(int event) {
        return (eventMask & event) == event;
    }


    /**
     * Starts trip recording, resuming a recoverable trip when possible.
     */
    public final void startTripRecording2() {
        try {
            // Returns before anything is recorded whenever StorageConfig.isEnabled() is true.
            if (StorageConfig.isEnabled()) {//checking SDK engine expiry
                CoreLogger.logEntry(true, "KDE", "startTripRecording", "Engine has expired, returning");
                return;
            }
            // The configuration dumps are logged only when this DataStore flag is set.
            if (DataStore.isSuitcaseEnabled(appContext)) {
                EngineUtils.logUserFriendly(
                        "Internal Configuration set in sdk: \n" + InternalConfigurationManager.describeConfiguration(InternalConfigurationManager.getInternalConfiguration(
                                appContext)),
                        appContext);
                EngineUtils.logUserFriendly(
                        "Collision configuration set in sdk: \n" + CollisionConfigurationManager.getCollisionConfiguration(
                                appContext),
                        appContext);
                EngineUtils.logUserFriendly(
                        "DistractedDriving configuration set in sdk: \n" + DistractedDrivingConfigurationManager.getDistractedDrivingConfiguration(
                                appContext), appContext);
            }
            CoreLogger.logEntry(true, "KDE", "startTripRecording", "Started trip recording");
            EngineUtils.logUserFriendly("Started Trip Recording\n", appContext);
            if (ClientDetailsProvider.getClientDetails() != null) {
                EngineUtils.logUserFriendly(
                        ClientDetailsProvider.getClientDetails().getScopeToken() + "\n\n", appContext);
            }
            // A second start while a trip is running is ignored apart from the log.
            if (!TripRecorder.isTripInProgress()) {
                // The time zone id and raw offset are stored before createRecorder, so a status
                // listener created there reads this offset as its start offset, and
                // onLocationFlushed then drops points if the offset later changes.
                DataStore.setPrefTimeZone(appContext, TimeZone.getDefault().getID());
                DataStore.setPrefTimeZoneRawOffset(appContext, TimeZone.getDefault().getRawOffset());
                TripRecorder recorder = createRecorder();
                // Holds either the resumed stored id or an empty string; recovery may also replace
                // or clear tripManager.
                tripId = recoverTripId(recorder);

                if (TextUtils.isEmpty(tripId)) {//If no recovery trip
                    if (eventListener != null && isEventEnabled(1)) {//getting the trip start data from client
                        CoreLogger.logEntry(true, "KDE", "startTripRecording", "onTripRecordingStarted callback called");
                        // With bit 1 set, the client supplies the id through getDeviceId; a null
                        // or blank value falls back to a generated one.
                        tripId = eventListener.getDeviceId();
                        if (tripId == null || tripId.trim().length() == 0) {
                            //to handle empty cases from client
                            tripId = generateTripId();
                            CoreLogger.logEntry(true, "KDE", "startTripRecording",
                                    "Setting Engine Generated Trip ID");
                        }
                    } else {
                        if (eventListener == null) {
                            CoreLogger.logEntry(true, "KDE", "startTripRecording",
                                    "mEventListener == null for onTripRecordingStarted");
                        }
                        tripId = generateTripId();//to generate trip ID if client doesn't provide it
                        String msg = "Setting Engine Generated tripid:" + tripId;
                        CoreLogger.logEntry(true, "KDE", "startTripRecording", msg);
                    }
                    //pad or trim the trip id to 40 chars
                    if (tripId != null) {
                        // Example: a 12-character client id gets 28 random characters appended to
                        // reach 40, a 50-character id is cut to its first 40, and a generated
                        // 40-character id is left unchanged.
                        int tripIdLength = tripId.length();
                        if (tripIdLength < 40) {
                            tripId = tripId + EngineUtils.randomString(40 - tripIdLength);
                        }
                        tripId = tripId.substring(0, 40);
                    }
                    // Saved so that a later start can find it in recoverTripId.
                    DataStore.setTripId(appContext, tripId);
                }
                // Both GPS CSV paths are derived from the trip id, whether new or resumed.
                recorder.initRawData(DataPaths.getGpsCsvPath(tripId));
                recorder.initFilteredRawData(DataPaths.getFilteredGpsCsvPath(tripId));

                // Detectors and monitors are added before recorder.startTrip is called.
                for (com.selrator.coreEngine.driving.filter.LocationFilter detector : createDetectors()) {
                    recorder.addDetector(detector);
                }
                for (EventProcessor listener : createTripListeners(tripId)) {
                    recorder.addMonitor(listener);
                }
                recorder.startTrip(tripId);
                // Runs after the recorder starts; it creates a TripManager only when recovery has
                // not left one.
                startTrip(tripId);
            } else {
                CoreLogger.logEntry(true, "KDE", "startTripRecording", "Trip is in progress, not starting another!");
            }
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "KDE", "startTripRecording()", "Exception: " + ex.getLocalizedMessage());
        }
    }

    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
    }

    /**
     * Returns 1 while TripRecorder reports a trip in progress and 0 otherwise;
     * enableCollisionModule requires 1.
     */
    public final int getTripRecordingState() {
        int state = 1;
        if (!TripRecorder.isTripInProgress())
            state = 0;
        return state;
    }

    /**
     * Method to extract current trip summary from SDK
     *
     * @return : {@link TripSample} : trip summary
     */
    public TripSample getCurrentTripSummary() {
        CoreLogger.logEntry(true, "KDE", "getCurrentTripSummary", "getCurrentTripSummary has been called!");
        TripSample tripSummary = null;
        // The result is null before the first start and after onTripStopped clears the listener;
        // otherwise it is the live sample, which is null until the first location arrives.
        if(tripStatusListener != null) {
            tripSummary = tripStatusListener.tripSummary;
        }
        return tripSummary;
    }

    //get and set methods
    public KernelManager.EventListener getEventListener() {
        return eventListener;
    }

    public KernelDataExchangeReceiver getDataExchangeReceiver() {
        return dataExchangeReceiver;
    }

    /**
     * Returns the application path from DataStore, which every TripManager created here receives
     * as its third argument.
     */
    public String getStoredTripId() {
        return DataStore.getApplicationPath(appContext);
    }

    /**
     * Accumulates the live TripSample from each flushed location and backs it up during slow
     * stretches. It flushes the sample to onTripDataUpdate on distance or threshold triggers and
     * finalizes it when the recorder stops. Its state lasts one trip, because the outer field is
     * set to null at the end of onTripStopped.
     */
    private class TripStatusListenerImpl implements TripRecorder.TripStatusListener {
        /**
         * Points received since the last flush; cleared after each updateTripData.
         */
        private final List<LocationPoint> pendingSamples = new ArrayList<>();
        /**
         * Raw offset read from DataStore when the listener is constructed; points that arrive
         * after the default zone's offset changes are ignored.
         */
        private int startTimeZoneOffset = DataStore.getPrefTimeZoneRawOffset(appContext);
        /**
         * Snapshot of the sample taken when speed first drops below 2.75; null while moving
         * faster, and restored on stop for termination types 14 or 3.
         */
        private TripSample summaryBackup;
        /**
         * The live sample, whose fields are reused. Peak speed holds total distance, avg speed the
         * distance below speed 5, and speed variance the average speed. Start altitude holds the
         * tracker's peak, start time the idle time and end time the trip start. Sensor name and
         * session id hold the first and latest positions, and duration the latest point time.
         * Feature vector and spectrum hold distance by hour and seconds by speed band.
         */
        private TripSample tripSummary;
        /**
         * Number of points accumulated; restored from DataStore on resume.
         */
        private int sampleCount;
        /**
         * Location time when the vehicle was last seen stopped; 0 while moving.
         */
        private long stationaryStartTime;
        /**
         * Sum of per-point speeds used for the average; restored from DataStore on resume.
         */
        private float totalSpeed;
        /**
         * Distance since the last half-mile flush.
         */
        private double accumulatedDistance;
        /**
         * Set once the minimum thresholds are first met; after that, apart from the stop, only the
         * half-mile check triggers flushes.
         */
        private boolean thresholdReached = false;
        /**
         * True when the next slow point should take a new backup; any faster point sets it back to
         * true.
         */
        private boolean backupPending = true;
        /**
         * Tracks the peak speed; created together with the first sample.
         */
        private PeakSpeedTracker dataFilter;

        /**
         * Returns the hour 0-23 in the device's default time zone, used as the feature vector
         * index; a point at 14:30 local time adds to index 14.
         */
        private int getHourOfDay(long time) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            return calendar.get(Calendar.HOUR_OF_DAY);
        }

        /**
         * Rebuilds a live sample from stored trip data when a trip resumes, moving each stored
         * field into the slot onLocationFlushed uses: distance into peak speed, average speed into
         * speed variance, max speed into start altitude and idle time into start time. A null
         * input, or an exception while copying, yields a partly filled or empty sample rather than
         * an exception.
         */
        private TripSample buildSummary(TripSummary data) {
            TripSample summary = new TripSample();
            try {
                if (data != null) {
                    summary.setSensorName(data.getTripStartLocation());
                    summary.setEndTime(EngineUtils.parseTime(data.getTripStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                    summary.setEndAltitude(data.getStartBatteryLevel());
                    summary.setPeakSpeed((float) data.getDistance());
                    summary.setSpeedVariance((float) data.getAverageSpeed());
                    summary.setStartAltitude((float) data.getMaxSpeed());
                    summary.setStartTime((long) data.getIdleTime());
                    summary.setFeatureVector(data.getTripDistanceHistogram());

                    summary.setSpectrum(data.getSpeedHistogram());
                    summary.setLabel(data.getLabel());
                    summary.setReportId(data.getReportId());
                    summary.setStartTime((long) data.getIdleTime());

                }
            } catch (Exception ex) {
                CoreLogger.logEntry(true, "KDE", "updateTripSummaryForPreviousTrip", "Exception: " + ex.getLocalizedMessage());
            }
            return summary;
        }

        /**
         * Count and speed sum are persisted only when positive. Recovery reads them back into the
         * accumulators. The pending points are copied because onTripDataUpdate rewrites its list
         * in place with the filtered points.
         */
        private void updateTripData(TripRecorder recorder) {
            try {
                if (sampleCount > 0) {
                    DataStore.setLocCount(appContext, sampleCount);
                }
                if (totalSpeed > 0) {
                    DataStore.setSpeedSum(appContext, totalSpeed);
                }
                List<LocationPoint> pendingSamplesList = new ArrayList<>();
                if (pendingSamples != null && pendingSamples.size() > 0) {
                    pendingSamplesList.addAll(pendingSamples);
                }
                onTripDataUpdate(tripSummary, pendingSamplesList, collectEvents(recorder.drainMonitorData()));
                pendingSamples.clear();
            } catch (Exception ex) {
                CoreLogger.logEntry(true, "KDE", "TripStatusChangedListenerImpl: updateTripData(TripRecorder recorder)", "Exception: " + ex.getLocalizedMessage());
            }
        }

        /**
         * Adds the seconds since the point's reference location to the band for the point's speed.
         * Example: a speed of 57 falls in [55, 60) and goes to index 6, a speed of 120 or more to
         * index 14, and anything under 10, including negatives, to index 0.
         */
        private void accumulateSpeedTime(LocationPoint point) {
            int _spectrumIndex = 0; // 0 -> 10
            if (isInRange(point.getSpeed(), 10, 20)) {
                _spectrumIndex = 1; // 10 - 20
            } else if (isInRange(point.getSpeed(), 20, 30)) {
                _spectrumIndex = 2; // 20-30
            } else if (isInRange(point.getSpeed(), 30, 40)) {
                _spectrumIndex = 3; // 30-40
            } else if (isInRange(point.getSpeed(), 40, 50)) {
                _spectrumIndex = 4; // 40-50
            } else if (isInRange(point.getSpeed(), 50, 55)) {
                _spectrumIndex = 5; // 50-55
            } else if (isInRange(point.getSpeed(), 55, 60)) {
                _spectrumIndex = 6; // 55-60
            } else if (isInRange(point.getSpeed(), 60, 65)) {
                _spectrumIndex = 7; // 60-65
            } else if (isInRange(point.getSpeed(), 65, 70)) {
                _spectrumIndex = 8; // 65-70
            } else if (isInRange(point.getSpeed(), 70, 75)) {
                _spectrumIndex = 9; // 70-75
            } else if (isInRange(point.getSpeed(), 75, 80)) {
                _spectrumIndex = 10; // 75-80
            } else if (isInRange(point.getSpeed(), 80, 85)) {
                _spectrumIndex = 11; // 80-85
            } else if (isInRange(point.getSpeed(), 85, 90)) {
                _spectrumIndex = 12; // 85-90
            } else if (isInRange(point.getSpeed(), 90, 120)) {
                _spectrumIndex = 13; // 90-120
            } else if (point.getSpeed() >= 120) {
                _spectrumIndex = 14;
            }

            final double[] _targetVector = tripSummary.getSpectrum();
            // Elapsed time is (point time minus reference time) / 1000, so a point 3,000 ms after
            // its reference adds 3; it is written into the array that getSpectrum returns.
            _targetVector[_spectrumIndex] = tripSummary.getSpectrum()[_spectrumIndex] + ((point.getTime() - point.getReferenceLocation().getTime()) / 1000);
        }

        /**
         * Half-open range: 20 counts for [20, 30), not for [10, 20).
         */
        private boolean isInRange(float value, int min, int max) {
            if (value >= min && value < max) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Appends collision events, when the configuration enables them, and the listener's
         * getTrips events to the given list, and returns that same list. The listener is reached
         * through the KernelManager singleton's engine, not through this instance's field. A null
         * list is returned as null, and an exception leaves whatever was appended so far.
         */
        public List<DrivingEvent> collectEvents(List<DrivingEvent> eventList) {
            //Appends the collision events and the listener's events to the given list
            try {
                if (eventList != null) {
                    if (InternalConfigurationManager.getInternalConfiguration(appContext).isCollisionDetectionEnabled()) {
                        List<DrivingEvent> collisionEvent = CollisionManager.getInstance().getCollisionEvents();
                        if (collisionEvent != null && collisionEvent.size() > 0) {
                            eventList.addAll(collisionEvent);
                        }
                    } else {
                        CoreLogger.logEntry(true, "KDE", "getAllEventList : ", " Collision: Collision Detection is disabled");
                    }
                    if (KernelManager.getInstance(appContext).engine.getEventListener() != null) {
                        List<DrivingEvent> listDEMEvents = KernelManager.getInstance(appContext).engine.getEventListener().getTrips();
                        if (listDEMEvents != null && listDEMEvents.size() > 0) {
                            eventList.addAll(listDEMEvents);
                        }
                    } else {
                        CoreLogger.logEntry(true, "KDE", "getAllEventList : ", " getEventListener is null!!!");
                    }
                } else {
                    CoreLogger.logEntry(true, "KDE", "getAllEventList : ", "eventList is null!!!");
                }
            } catch (Exception ex) {
                CoreLogger.logEntry(true, "KDE", "getAllEventList : ", "Fetch event Exception: " + ex.getLocalizedMessage());
            }
            return eventList;
        }

        /**
         * Main accumulation step, called for each location. It ignores the point if the time zone
         * offset changed since the start. On the first point it creates the sample, either from
         * stored data on resume or from this point for a new trip with the start callback, and
         * records a segment start time. It then updates the backup, distances, histograms, peak,
         * idle time and average, and flushes when a trigger fires.
         */
        @Override
        public void onLocationFlushed(LocationPoint point, TripRecorder recorder) {
            try {
                // startTimeZoneOffset is never updated, so after a time zone change every later
                // point is skipped.
                if (TimeZone.getDefault().getRawOffset() != startTimeZoneOffset) {
                    return;
                }
                if (tripSummary == null) {
                    // The recorder's start time becomes the trip start for a new trip, and in both
                    // cases the timestamp of the new segment.
                    long currentTime = recorder.getTripStartTime();
                    tripSummary = new TripSample();
                    summaryBackup = new TripSample();
                    dataFilter = new PeakSpeedTracker();
                    // Mark the trip as not yet complete
                    tripSummary.setComplete(false);
                    TripUpload demTripData = tripManager.getTripData();
                    tripManager.initTrails();

                    // A non-empty stored start location means the manager already holds data for
                    // this id, so the trip is resumed from it.
                    if (!TextUtils.isEmpty(demTripData.getTripStartLocation())) {
                        CoreLogger.logEntry(true, "KDE", "onLocationUpdate", "update the trip summary with the previous tripData!!!");
                        printTripInfo(demTripData);//print the trip summary for debug purpose
                        tripSummary = buildSummary(demTripData);
                        // The count and speed sum come back from DataStore, so the running average
                        // continues across the restart.
                        sampleCount = DataStore.getLocCount(appContext);
                        totalSpeed = DataStore.getSpeedSum(appContext);
                    } else {
                        // For a new trip the start location is this point's latitude,longitude and
                        // the start time is the recorder's; the heading value fills the start
                        // battery slot, which is copied into the stored trip data.
                        tripSummary.setSensorName(point.getLocation().getLatitude() + "," + point.getLocation().getLongitude());
                        tripSummary.setEndTime(currentTime);
                        tripSummary.setEndAltitude(point.getHeading());
                        demTripData.setTripStartLocation(tripSummary.getSensorName());
                        demTripData.setTripStartTime(EngineUtils.formatTime(tripSummary.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                        demTripData.setStartBatteryLevel(tripSummary.getEndAltitude());
                        EngineUtils.logUserFriendly("onTripRecordingStarted called \n" + "TripID:" + demTripData.getTripId() +
                                " \nStart time:" + demTripData.getTripStartTime() + " \nStart battery level - " + demTripData.getStartBatteryLevel() +
                                " \nStart locations:" + demTripData.getTripStartLocation() + "\n\n", appContext);

                        //send start trip data to client
                        if (eventListener != null && isEventEnabled(512)) {
                            // Sent under mask bit 512 with a copy of the stored trip data.
                            eventListener.onSample(EngineUtils.copyTripInfo(demTripData));
                        } else if (eventListener == null) {
                            CoreLogger.logEntry(true, "KDE", "onLocationUpdate", "mEventListener == null for onTripRecordingStarted(trip data)");
                        }
                        CoreLogger.logEntry(true, "KDE", "onLocationUpdate", "onTripRecordingStarted call back called with data");
                    }
                    List<String> eventTsList = demTripData.getSegments();
                    CoreLogger.logTagged("KDE", "onLocationUpdate", "New trip start time " + EngineUtils.formatTime(currentTime,
                            "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                    // Every listener's first point appends a segment start, so a resumed trip
                    // gains one entry for each resume.
                    eventTsList.add(EngineUtils.formatTime(currentTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                    demTripData.setSegments(eventTsList);
                }
                //keep a backup of the summary while the speed is low
                if (point.getSpeed() < 2.75F) {
                    // Only the first slow point after faster motion takes the snapshot, before
                    // that point's own updates, so the backup holds the sample as it stood just
                    // before the latest slow stretch began. Example: speeds 10, 2, 1, 0 take one
                    // backup, at the 2 point.
                    if (backupPending) {
                        try {
                            summaryBackup = (TripSample) tripSummary.clone();
                            backupPending = false;
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                            CoreLogger.logEntry(true, "KDE", "onLocationUpdate", ":" + ex.getLocalizedMessage());
                        }
                    }
                } else {
                    // Any point at or above 2.75 discards the backup and arms a new one.
                    summaryBackup = null;
                    backupPending = true;
                }
                float speed = point.getSpeed();
                //a zero location speed counts as stopped
                if (point.getLocation().getSpeed() == 0) {
                    speed = 0.00f;
                }
                float pointDistance = point.getDistance();
                if (speed < 5.0) {//distance covered below speed 5
                    // Distance at speeds under 5 accumulates in the avg speed slot; the full
                    // distance goes to the peak speed slot on the next line.
                    tripSummary.setAvgSpeed(tripSummary.getAvgSpeed() + pointDistance);
                }
                tripSummary.setPeakSpeed(tripSummary.getPeakSpeed() + pointDistance);
                int _hourIndex = getHourOfDay(point.getTime());
                // Distance is bucketed by the hour of the point's time.
                tripSummary.getFeatureVector()[_hourIndex] += pointDistance;
                // Speed-band time needs a reference location to measure the elapsed time from.
                if (point.getReferenceLocation() != null) {
                    accumulateSpeedTime(point);
                }
                // The start altitude slot holds the peak speed the tracker returns for this point.
                tripSummary.setStartAltitude(dataFilter.updatePeakSpeed(point));

                // Idle time: a stop starts timing at the location time, and the next moving point
                // adds the gap. Example: stopped at 1,000 ms and moving again at 61,000 ms adds
                // 60,000 to the start time slot.
                if (stationaryStartTime > 0) {
                    if (speed > 0) {
                        tripSummary.setStartTime(tripSummary.getStartTime() + (point.getLocation().getTime() - stationaryStartTime));
                        stationaryStartTime = 0;
                    }
                } else if (speed <= 0) {
                    stationaryStartTime = point.getLocation().getTime();
                }
                // The average uses the adjusted speed, so a zero location speed lowers it: speeds
                // 10, 20 and 0 give 30 / 3 = 10.
                totalSpeed += speed;
                sampleCount++;
                accumulatedDistance += pointDistance;
                pendingSamples.add(point);
                if (sampleCount > 0) {
                    tripSummary.setSpeedVariance(totalSpeed / sampleCount);
                }
                // The heading value fills the altitude gain slot, which onTripStopped logs as the
                // end battery level.
                tripSummary.setAltitudeGain(point.getHeading());
                tripSummary.setSessionId(point.getLocation().getLatitude() + "," + point.getLocation().getLongitude());
                tripSummary.setDuration(point.getTime());
                // Flushes when the accumulated distance truncates to exactly 0.5, or the first
                // time the minimum thresholds are met.
                if ((isHalfMileReached() || (!thresholdReached && meetsMinimumThresholds(tripSummary)))) {
                    CoreLogger.logEntry(true, "KDE", "onLocationUpdate", "invoking updateTripData!!!");
                    updateTripData(recorder);
                }
            } catch (Exception ex) {
                CoreLogger.logEntry(true, "KDE", "TripStatusChangedListenerImpl: onLocationUpdate()", "Exception: " + ex.getLocalizedMessage());
            }
        }

        /**
         * True only when the truncated accumulated distance equals 0.5; the accumulator is reset
         * to 0 only in that case.
         */
        public boolean isHalfMileReached() {
            boolean retVal = false;
            if (EngineUtils.truncateToThreeChars(accumulatedDistance) == 0.5) {
                accumulatedDistance = 0;
                retVal = true;
            }
            return retVal;
        }

        /**
         * Distance (the peak speed slot) must reach the configured minimum, and (latest point time
         * minus start time) / 1000 must reach the minimum time in seconds; a trip started at 0 ms
         * with its latest point at 300,000 ms gives 300. Meeting both sets thresholdReached, and a
         * null summary returns false.
         */
        public boolean meetsMinimumThresholds(TripSample summary) {
            boolean altTrue = true;
            if (summary != null && summary.getPeakSpeed() >= ConfigValidator.getActiveConfiguration().getMinTripRecordDistance() &&
                    ((summary.getDuration() - summary.getEndTime()) / 1000) >= ConfigValidator.getActiveConfiguration().getMinTripRecordTime()) {
                thresholdReached = true;
            } else altTrue = false;
            return altTrue;
        }

        /**
         * Finalizes the trip summary when the trip stops
         * @param terminationId
         * @param terminationType
         * @param recorder
         */
        @Override
        public void onTripStopped(int terminationId, int terminationType, TripRecorder recorder) {
            // Runs when the recorder stops; finishTrip still runs even when no sample exists.
            if (tripSummary != null) {
                EngineUtils.logUserFriendly("End Battery Level : " + tripSummary.getAltitudeGain() +
                        "\n", appContext);
                // For termination types 14 and 3 the sample reverts to the backup, dropping
                // everything recorded since the latest slow stretch began.
                if (summaryBackup != null && (terminationType == 14 || terminationType == 3)) {
                    try {
                        tripSummary = (TripSample) summaryBackup.clone();
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        CoreLogger.logEntry(true, "KDE", "onTripStopped", "Exception " + ex.getLocalizedMessage());
                    }
                }
                summaryBackup = null;
                // The termination id and type go into the subtype and classification slots before
                // the final flush.
                tripSummary.setSubtype(terminationId);
                tripSummary.setClassification(terminationType);
                // Updating the tripComplete flag here
                tripSummary.setComplete(true);
                // The final flush carries the complete flag, which changes the log in
                // onTripDataUpdate and suppresses its periodic saved callback.
                updateTripData(recorder);
                CoreLogger.logEntry(true, "KDE", "onTripStopped",
                        "Your trip has ended: Type : " + terminationType + "  & ID : " + terminationId);
                CoreLogger.logTagged("KDE", "onTripStop", "terminationId : " + tripSummary.getSubtype() +
                        ", terminationType : " + tripSummary.getClassification() + ", totalDistanceCovered : " +
                        tripSummary.getPeakSpeed() + ", distCoveredBelowMinimumSpeed : " +
                        tripSummary.getAvgSpeed() + ", averageSpeed : " + tripSummary.getSpeedVariance());
                EngineUtils.logUserFriendly("Trip Stopped \n" +
                        EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ") +
                        ": Termination I D : " + tripSummary.getSubtype() + "\n" +
                        EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ") +
                        ": Termination Type : " + tripSummary.getClassification() + "\n" +
                        EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ") +
                        ": Total Distance Covered : " + tripSummary.getPeakSpeed() + "\n" +
                        EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ") +
                        ": Distance Covered Below Minimum Speed : " + tripSummary.getAvgSpeed() + "\n" +
                        EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss" + ".SSSZZZZZ") +
                        ": Average Speed : " + tripSummary.getSpeedVariance() + "\n\n", appContext);
            } else {
                CoreLogger.logEntry(true, "KDE", "onTripStop", "Summary is null");
            }
            // finishTrip works on tripManager after the final flush above.
            finishTrip();
            // Clearing the outer field makes the next createRecorder build a new listener with
            // zeroed accumulators; the lock is taken on the listener object that is being cleared.
            if (tripStatusListener != null) {
                synchronized (tripStatusListener) {
                    tripStatusListener = null;
                }
            }
        }
    }
}
