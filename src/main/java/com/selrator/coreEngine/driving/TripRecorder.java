/*
 * Records one trip at a time: a single shared instance listens for location fixes once a trip
 * starts, screens and tags each fix, buffers it, and passes it on to a status listener and to
 * optional CSV files. Each fix from the DataReceiver listener goes through the detector filters,
 * is added to pendingLocations, is offered to the event monitors, and leads to a partial flush
 * unless the trip is judged stationary. A flush writes the raw CSV (accepted and rejected fixes
 * merged by time) and the filtered CSV plus an app-local broadcast, then reports each flushed fix
 * to the listener. Passing the configured distance or duration, or a match by an active detector,
 * asks the engine service to stop; stopTrip then unregisters, stops the monitors, force-flushes,
 * reports the stop and drops the shared instance. initRawData and initFilteredRawData set the file
 * paths that the writes use.
 */
package com.selrator.coreEngine.driving;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationFetcher;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.driving.events2.EventProcessor;
import com.selrator.coreEngine.driving.filter.LocationFilter;
import com.selrator.coreEngine.driving.filter.ZeroSpeedFilter;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.mock.RecordingWriter;
import com.selrator.coreEngine.support.AsyncFileWriter;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.selrator.coreEngine.support.PreferencesHelper;
import com.selrator.kernel.core.receiver.DataReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * This class is responsible for Managing the Trip File
 */
public class TripRecorder {
    private String tripId;
    private TripStatusListener tripStatusListener;
    private DataReceiver locationService;
    /**
     * Static, so the filtered-data header is broadcast at most once per process; the shown code
     * sets it to false and never back to true, even when a new instance is created.
     */
    private static boolean headerPending = true;

    /**
     * Checked in insertion order for each fix; the first filter that matches ends processing of
     * that fix.
     */
    private final List<LocationFilter> detectors = new ArrayList<>();
    /**
     * Event processors offered each accepted fix; their events are collected by drainMonitorData
     * and they are stopped in stopTrip.
     */
    private final List<EventProcessor> monitors = new ArrayList<>();
    /**
     * Decides whether a fix is offered to the monitors at all; when it matches, the stationary
     * flag keeps its previous value.
     */
    private ZeroSpeedFilter motionFilter;
    /**
     * Most recent accepted fix, used as the reference location for the next accepted fix after one
     * or more were rejected.
     */
    private LocationPoint lastLocation;
    private Context context;
    private com.selrator.kernel.core.callback.TripListener engineService;
    private long firstLocationTime;
    private long tripStartTime;

    private float distanceSum;
    private boolean tripInProgress;
    private boolean stationary;
    /**
     * Set when a detector rejects a fix, so the next accepted fix gets the last accepted fix as
     * its reference location; cleared once that happens.
     */
    private boolean carryForward;
    /**
     * Accepted fixes not yet reported to the listener; a partial flush always keeps the newest
     * ones up to the fourth valid fix.
     */
    private final List<LocationPoint> pendingLocations = new ArrayList<>();
    /**
     * Fixes rejected by a detector; they appear only in the raw CSV, interleaved by time with
     * accepted fixes, and are removed as they get written.
     */
    private final List<LocationPoint> filteredLocations = new ArrayList<>();

    private String rawDataPath;
    private String filteredDataPath;
    private static TripRecorder instance = null;

    private SimpleDateFormat utcFormat;

    /**
     * Construction errors are only logged, so a partly built instance (for example without
     * locationService or motionFilter) can still be returned by getInstance.
     */
    private TripRecorder(Context context, com.selrator.kernel.core.callback.TripListener engineService, TripStatusListener statusListener) {
        try {
            CoreLogger.logTagged("TR", "Constructor", "TripRecorder has been called");
            updateDependencies(context, engineService, statusListener);
            initTimeFormat();

            locationService = DataReceiver.getInstance();
            motionFilter = new ZeroSpeedFilter();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "TripRecorder(Context context, IEngineService service, TripStatusChangedListener tripStatusChangedListener)", "Exception: " + e.getLocalizedMessage());
        }
    }

    public interface TripStatusListener {
        void onTripStopped(int terminationId, int type, TripRecorder tripRecorder);

        void onLocationFlushed(LocationPoint locationPoint, TripRecorder tripRecorder);
    }

    /**
     * Lazily creates the shared instance; later calls keep the same object and only replace its
     * context, engine service and status listener, so trip state survives the call.
     */
    public static TripRecorder getInstance(Context context, com.selrator.kernel.core.callback.TripListener engineService, TripStatusListener tripStatusChangedListener) {
        String msg;
        if (instance == null) {
            msg = "Creating new instance";
            instance = new TripRecorder(context, engineService, tripStatusChangedListener);
        } else {
            msg = "Updating the current instance";
            instance.updateDependencies(context, engineService, tripStatusChangedListener);
        }
        CoreLogger.logTagged("TR", "getsInstance", msg);
        return instance;
    }

    private void updateDependencies(Context context, com.selrator.kernel.core.callback.TripListener engineService, TripStatusListener tripStatusChangedListener) {
        this.context = context;
        tripStatusListener = tripStatusChangedListener;
        this.engineService = engineService;
    }

    private void initTimeFormat() {
        // Timestamps such as 2024-01-01 00:00:00 +0000, always rendered in UTC for the filtered
        // CSV and broadcast.
        utcFormat = EngineUtils.createDateFormat("yyyy-MM-dd HH:mm:ss Z");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns "---" in place of a timestamp when formatting throws, so a record is still produced.
     */
    private String formatUtcTime(long timeMillis) {
        String timeStr = "---";
        try {
            timeStr = utcFormat.format(timeMillis);
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "getUTCTime", "Exception :" + e.getLocalizedMessage());
        }
        return timeStr;
    }

    public void addMonitor(EventProcessor detector) {
        monitors.add(detector);
    }

    public void addDetector(LocationFilter filter) {
        detectors.add(filter);
    }

    /**
     * Runs on whatever thread the DataReceiver delivers updates on; every exception is logged and
     * swallowed so one bad fix does not end the stream of updates.
     */
    private void processGpsUpdate(LocationPoint locationPoint) {
        try {
            if (EngineUtils.isEngineReady()) {
                RecordingWriter.appendLocationData(locationPoint);
            }

            // The first fix seen fixes firstLocationTime; tripStartTime falls back to it only if
            // updateTimeAndDistance has not already set a start time.
            if (firstLocationTime == 0L) {
                firstLocationTime = locationPoint.getTime();
            }
            if (tripStartTime == 0L) {
                tripStartTime = firstLocationTime;
            }

            for (LocationFilter filter : detectors) {

                // A rejected fix is kept only in filteredLocations: it adds nothing to
                // distanceSum, never reaches the monitors and does not trigger a flush or the
                // limit check.
                if (filter.shouldFilter(locationPoint)) {
                    carryForward = true;
                    filteredLocations.add(locationPoint);

                    // Only an active filter asks the engine to stop the trip; an inactive one just
                    // drops the fix.
                    if (filter.isActive()) {
                        engineService.stopTrip2(filter.getCategory(), filter.getPriority(), filter.getReason());
                    }
                    return;
                }
            }

            // Stores the battery level scaled by 1/100 in the heading field (for example 85
            // becomes 0.85); buildRawRecord writes this value in the batterylevel column.
            locationPoint.setHeading((float) EngineUtils.getBatteryLevel(context) / 100);

            // Links the first accepted fix after a rejection to the last accepted fix; if nothing
            // was accepted yet, carryForward stays set until there is one.
            if (carryForward && lastLocation != null) {
                locationPoint.setReferenceLocation(lastLocation.getLocation());
                carryForward = false;
            }

            lastLocation = locationPoint;

            pendingLocations.add(locationPoint);
            // Distance accumulates over accepted fixes only and is what the maximum-distance limit
            // below is compared with.
            distanceSum += locationPoint.getDistance();

            // A valid fix clears the stationary flag; an invalid fix leaves it as it was, so the
            // trip can stay stationary over several fixes.
            if (locationPoint.isValid()) {
                stationary = false;
            }

            // The flag is set when at least one monitor neither skips the fix as a realtime
            // processor with an invalid fix nor reports shouldProcess as true.
            if (!motionFilter.shouldFilter(locationPoint)) {
                for (EventProcessor processor : monitors) {

                    // The && binds tighter than ||, so this reads (realtime and invalid) or
                    // shouldProcess; either case skips the monitor, any other case marks the trip
                    // stationary.
                    if (processor.isRealtime() && !locationPoint.isValid() || processor.shouldProcess(locationPoint)) {
                        continue;
                    }
                    stationary = true;
                }
            }

            // While stationary, fixes keep piling up in pendingLocations and are flushed only by a
            // later non-stationary fix or by the forced flush at stop.
            if (!stationary) {
                flushLocations(false);
            }

            // The configured time is in seconds; for example 7200 becomes 7,200,000 ms, compared
            // with the time elapsed since tripStartTime.
            int maxTripDurationMillis = ConfigValidator.getActiveConfiguration().getMaxTripRecordingTime() * 1000;

            // This check runs for every accepted fix, so the stop request repeats on each fix that
            // arrives until the trip actually stops.
            if (distanceSum > ConfigValidator.getActiveConfiguration().getMaxTripRecordingDistance() || locationPoint.getTime() - tripStartTime > maxTripDurationMillis) {
                CoreLogger.logTagged("TR", "processGpsUpdate", "stopTrip with DEMTerminationType.MAX_TRIP_DISTANCE_OR_TIME_REACHED when distanceSum is " + distanceSum + ", DEMConfiguration.getConfiguration().getMaxTripRecordingDistance(): " +
                        ConfigValidator.getActiveConfiguration().getMaxTripRecordingDistance() + ", tripStartTime: " + tripStartTime + ", locationEx.getLocationSystemTime():" + locationPoint.getTime() + ", maxTimeInMs:" + maxTripDurationMillis);
                engineService.stopTrip2(0, 10, 0);
            }
        } catch (Exception e) {
            CoreLogger.logTagged("TR", "processGpsUpdate", "Exception: " + e.getLocalizedMessage());
        }
    }

    private void sortLocations(List<LocationPoint> locationPoints) {
        Collections.sort(locationPoints, timeComparator);
    }

    /**
     * Synchronized because it is reached both from the location thread and from stopTrip; both CSV
     * writes happen before pending fixes are removed, since they read pendingLocations.
     */
    private synchronized void flushLocations(boolean force) {
        // A forced flush writes and reports every pending fix, leaving pendingLocations and
        // filteredLocations empty.
        if (force) {
            writeToRawData(true, null);
            writeToFilteredRawData(true, null);

            for (LocationPoint locationPoint : pendingLocations) {
                tripStatusListener.onLocationFlushed(locationPoint, this);
            }
            pendingLocations.clear();
        } else {
            // Only the older fixes beyond the newest four valid ones are released; the list is in
            // time order, so its last element marks where the CSV writes stop.
            List<LocationPoint> locations = collectFlushableLocations();

            writeToRawData(false, locations);
            writeToFilteredRawData(false, locations);
            for (LocationPoint locationPoint : locations) {
                tripStatusListener.onLocationFlushed(locationPoint, this);
                pendingLocations.remove(locationPoint);
            }
        }
    }

    /**
     * With finalWrite false, flushedLocation must not be null; with it empty, nothing is written
     * and no rejected fixes are removed.
     */
    private void writeToRawData(boolean finalWrite, List<LocationPoint> flushedLocation) {
        try {
            if (!ConfigValidator.getActiveConfiguration().isEnableRawDataCollection()) {
                return;
            }

            // Rejected and pending fixes are merged and sorted by fix time so the raw CSV stays in
            // time order across both.
            List<LocationPoint> list = new ArrayList<>();
            list.addAll(filteredLocations);
            list.addAll(pendingLocations);
            sortLocations(list);

            StringBuilder sb = new StringBuilder();

            if (finalWrite) {
                for (LocationPoint locationPoint : list) {
                    sb.append(buildRawRecord(locationPoint));
                }
                filteredLocations.clear();
            } else {
                // Writes the sorted list up to and including the last flushed fix; rejected fixes
                // written on the way are removed so they are not repeated on the next flush.
                if (flushedLocation.size() > 0) {
                    LocationPoint lastFlushed = flushedLocation.get(flushedLocation.size() - 1);
                    for (LocationPoint location : list) {
                        sb.append(buildRawRecord(location));
                        filteredLocations.remove(location);
                        if (location.equals(lastFlushed)) {
                            break;
                        }
                    }
                }
            }

            String data = sb.toString();
            if (!TextUtils.isEmpty(data)) {
                appendRawData(data);
            }
        } catch (Exception e) {
            CoreLogger.logTagged("TR", "writeToRawData", "Exception: " + e.getLocalizedMessage());

        }
    }

    /**
     * Writes only accepted fixes, each one also broadcast in the shorter filtered format; the file
     * gets the full raw-record layout built by buildRawRecord.
     */
    private void writeToFilteredRawData(boolean finalWrite, List<LocationPoint> flushedLocation) {
        try {
            if (!ConfigValidator.getActiveConfiguration().isEnableRawDataCollection()) {
                return;
            }

            List<LocationPoint> writableData = new ArrayList<>();
            writableData.clear();
            writableData.addAll(pendingLocations);
            sortLocations(writableData);

            StringBuilder sb = new StringBuilder();
            if (finalWrite) {
                for (LocationPoint ex : writableData) {
                    sb.append(buildRawRecord(ex));
                    // Broadcasts go out one per fix, with the header sent first the first time any
                    // record is broadcast in this process.
                    broadcastRecord(buildFilteredRecord(ex));
                }
                filteredLocations.clear();
            } else {
                if (flushedLocation.size() > 0) {
                    LocationPoint lastFlushed = flushedLocation.get(flushedLocation.size() - 1);

                    for (LocationPoint location : writableData) {
                        sb.append(buildRawRecord(location));
                        broadcastRecord(buildFilteredRecord(location));

                        filteredLocations.remove(location);
                        if (location.equals(lastFlushed)) {
                            break;
                        }
                    }
                }
            }

            String data = sb.toString();
            if (!TextUtils.isEmpty(data)) {
                appendFilteredRawData(data);
            }
        } catch (Exception e) {
            CoreLogger.logTagged("TR", "writeToFilteredRawData", "Exception: " + e.getLocalizedMessage());
        }
    }

    // Keeps the newest locations up to the fourth valid one pending; everything older is flushed.
    private List<LocationPoint> collectFlushableLocations() {
        List<LocationPoint> list = new ArrayList<>();
        int validCount = 0;

        // Walks from newest to oldest; for example, with six valid fixes a..f, f, e, d and c are
        // counted and stay pending, while b and a are collected and returned as [a, b] after
        // sorting.
        for (int j = pendingLocations.size() - 1; j >= 0; j--) {
            LocationPoint location = pendingLocations.get(j);
            if (validCount < 4) {
                if (location.isValid()) {
                    validCount++;
                }
            } else {
                list.add(location);
            }
        }

        sortLocations(list);
        return list;
    }

    /**
     * Orders fixes by the underlying location time, earliest first; used for every list written to
     * the CSV files.
     */
    private Comparator<? super LocationPoint> timeComparator = new Comparator<LocationPoint>() {
        public int compareTimes(LocationPoint first, LocationPoint second) {
            return (int) (first.getLocation().getTime() - second.getLocation().getTime());
        }

        @Override
        public int compare(LocationPoint o1, LocationPoint o2) {
            return compareTimes(o1, o2);
        }
    };

    private String buildRawHeader() {
        StringBuilder sb = new StringBuilder();
        sb.append("tripID").append(",").append("timestamp").append(",").append("timestampEpoch").append(",").append("timeReceived")
                .append(",").append("timeReceivedEpoch").append(",").append("altitude").append(",").append("course").append(",")
                .append("horizontalAccuracy").append(",").append("latitude").append(",").append("longitude").append(",").append("rawSpeed")
                .append(",").append("speedInMPH").append(",").append("verticalAccuracy").append(",").append("timestampSpeedUnder20MPH")
                .append(",").append("timestampTripStop").append(",").append("chargedStatus").append(",").append("batterylevel")
                .append(",").append("ignoredStatusFlag").append(",").append("nLocations").append(",").append("elapseRealTimeNanos").append("\n");
        return sb.toString();
    }

    /**
     * Produces one row matching buildRawHeader's 20 columns; verticalAccuracy,
     * timestampSpeedUnder20MPH and timestampTripStop are written as single spaces,
     * ignoredStatusFlag as N and nLocations as 1.
     */
    private String buildRawRecord(LocationPoint locationPoint) {

        String chargerState = EngineUtils.isChargerConnected(context) ? "Plugged" : "Unplugged";

        float rawSpeed = locationPoint.getLocation().getSpeed();
        // When the raw speed is exactly zero the speedInMPH column repeats that zero instead of
        // the converted speed.
        float speed = (rawSpeed != 0) ? locationPoint.getSpeed() : rawSpeed;

        StringBuilder sb = new StringBuilder(tripId);
        // Throws on a null tripId (StringBuilder constructor), which the callers' catch blocks
        // log.
        sb.append(",")
                .append(EngineUtils.formatTime(locationPoint.getLocation().getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")).append(",")
                .append(locationPoint.getLocation().getTime()).append(",")
                .append(EngineUtils.formatTime(locationPoint.getReceivedAtMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")).append(",")
                .append(locationPoint.getReceivedAtMillis()).append(",")
                .append(locationPoint.getLocation().getAltitude()).append(",").append(locationPoint.getLocation().getBearing()).append(",")
                .append(locationPoint.getLocation().getAccuracy()).append(",").append(locationPoint.getLocation().getLatitude()).append(",")
                .append(locationPoint.getLocation().getLongitude()).append(",").append(locationPoint.getLocation().getSpeed()).append(",")
                .append(speed).append(",").append(" ").append(",").append(" ").append(",").append(" ").append(",").append(chargerState)
                .append(",").append(locationPoint.getHeading()).append(",").append("N").append(",").append("1").append(",")
                .append(locationPoint.getLocation().getElapsedRealtimeNanos()).append("\n");

        return sb.toString();
    }

    private String buildFilteredRecord(LocationPoint locationPoint) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatUtcTime(locationPoint.getLocation().getTime())).append(",").append(locationPoint.getLocation().getAltitude()).append(",")
                .append(locationPoint.getLocation().getBearing()).append(",").append(locationPoint.getLocation().getAccuracy())
                .append(",").append(locationPoint.getLocation().getLatitude()).append(",").append(locationPoint.getLocation().getLongitude())
                .append(",").append(locationPoint.getLocation().getSpeed()).append("\n");

        return sb.toString();
    }

    private void broadcastRecord(String recordData) {
        // The header goes out as its own broadcast before the first record.
        if (headerPending) {
            StringBuilder sb = new StringBuilder();
            sb.append("timestamp").append(",").append("altitude").append(",").append("course")
                    .append(",").append("horizontalAccuracy").append(",").append("latitude").append(",")
                    .append("longitude").append(",").append("rawSpeed").append("\n");
            headerPending = false;
            sendRawBroadcast(sb.toString());
        }
        sendRawBroadcast(recordData);
    }

    /**
     * Limited to this app's package via setPackage; the record travels in the rawData extra.
     */
    private void sendRawBroadcast(String data) {
        Intent intent = new Intent();
        intent.setAction(DrivingEngineManager.rawDataBroadcastAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("rawData", data);
        context.sendBroadcast(intent);
    }

    /**
     * Reports false whenever no instance exists, which is also the case after a trip has stopped,
     * because stopTripInternal clears the instance.
     */
    public static boolean isTripInProgress() {
        if (instance == null) {
            CoreLogger.logTagged("TR", "isTripInProgress", "isTripInProgress: false");
            return false;
        }
        CoreLogger.logTagged("TR", "isTripInProgress", "isTripInProgress: " + instance.tripInProgress);
        return instance.tripInProgress;
    }

    /**
     * Registered in startTripInternal and set to null in stopTrip, so this instance cannot
     * register again after it has stopped.
     */
    private DataReceiver.Listener<LocationPoint> gpsUpdateListener = new DataReceiver.Listener<LocationPoint>() {
        @Override
        public void onUpdate(LocationPoint locationPoint) {
            processGpsUpdate(locationPoint);
        }
    };

    /**
     * Returns without stopping anything once the shared instance is cleared, so a second call
     * after a completed stop does nothing.
     */
    public void stopTrip(int terminationId, int type) {
        try {
            if (instance == null) {
                CoreLogger.logEntry(true, "TR", "stopTrip", "Returning as instance is already null");
                return;
            }
            // Unregisters first so no more fixes arrive while the final flush runs.
            if (locationService != null && gpsUpdateListener != null) {
                locationService.unRegisterFromLocationUpdates(gpsUpdateListener);
                locationService = null;
                gpsUpdateListener = null;
            }

            for (EventProcessor processor : monitors) {
                processor.stop();
            }

            // Clears the stored BatteryLevel preference as part of ending the trip.
            PreferencesHelper.removePreference(context, "BatteryLevel");
            CoreLogger.logEntry(true, "TR", "stopTrip", "Trip stopped with terminationId: " + terminationId + " Type : " + type);
            stopTripInternal(terminationId, type);

        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "stopTrip", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing unless a trip was started; the forced flush is guarded on its own so a write
     * failure still lets the stop be reported.
     */
    private void stopTripInternal(int terminationId, int type) {
        try {
            if (!tripInProgress) {
                return;
            }

            try {
                flushLocations(true);
            } catch (Exception e) {
                CoreLogger.logEntry(true, "TR", "stopTripInternal - flushProcessedLocations", "Exception : " + e.getLocalizedMessage());
            }

            if (tripStatusListener != null) {
                CoreLogger.logEntry(true, "TR", "stopTripInternal", "mTripStatusChangedListener.onTripStopped called !!");
                tripStatusListener.onTripStopped(terminationId, type, this);
            } else {
                CoreLogger.logEntry(true, "TR", "stopTripInternal", "mTripStatusChangedListener null, unable to call onTripStopped");
            }
            // Clears the shared instance so the next getInstance builds a fresh recorder with
            // empty buffers and counters.
            instance = null;

            // Fetches configuration again once the trip has ended.
            InternalConfigurationFetcher tripReconfigurator = new InternalConfigurationFetcher(context);
            tripReconfigurator.fetchConfiguration(false, 1);
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "stopTripInternal", "Exception: " + e.getLocalizedMessage());
        }
    }

    public long getTripStartTime() {
        return tripStartTime;
    }

    /**
     * Overrides the start time and accumulated distance, which feed the maximum duration and
     * distance checks; processGpsUpdate keeps a non-zero start time set here.
     */
    public void updateTimeAndDistance(long tripStartTime, float distanceSum) {
        this.tripStartTime = tripStartTime;
        this.distanceSum = distanceSum;

        CoreLogger.logTagged("TR", "updateTimeAndDistance", "mTripStartTime : mDistanceSum : " + this.tripStartTime + ", " + this.distanceSum);
    }

    /**
     * Returns at once; registration and the state change happen on the GPS executor, so
     * isTripInProgress may still read false right after this call.
     */
    public void startTrip(final String tripId) {
        try {
            CoreLogger.logTagged("TR", "startTrip", "Trip Started tripId : " + tripId);
            ExecutorRegistry.getGpsExecutor().execute(new Runnable() {
                public void run() {
                    startTripInternal(tripId);
                }
            });
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "startTrip", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * A second start while in progress is ignored; tripInProgress is only set after registration
     * succeeds, so a failed registration leaves the trip not started.
     */
    private void startTripInternal(String tripId) {
        try {
            if (tripInProgress) {
                CoreLogger.logTagged("TR", "startTripInternal", "LOOK - isTripInProgress true, returning, TripId : " + tripId);
                return;
            }
            locationService.registerForLocationUpdates(gpsUpdateListener);

            this.tripId = tripId;
            CoreLogger.logEntry(true, "TR", "startTripInternal", "");
            tripInProgress = true;
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "startTripInternal", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Copies and clears each monitor's events while holding the lock on that monitor's list, so
     * events are handed out once; monitors with a null or empty list are skipped.
     */
    public List<DrivingEvent> drainMonitorData() {
        List<DrivingEvent> events = new ArrayList<>();

        for (EventProcessor monitor : monitors) {

            List<DrivingEvent> monitorEvents = monitor.getEvents();
            if (monitorEvents != null && monitorEvents.size() > 0) {
                synchronized (monitorEvents) {
                    events.addAll(monitorEvents);
                    monitor.clearEvents();
                }
            }
        }

        return events;
    }

    /**
     * The writer is looked up by path each time and writes on the raw-data executor, in append
     * mode.
     */
    private void appendRawData(final String data) {
        AsyncFileWriter rawDataWriter = AsyncFileWriter.getWriter(rawDataPath, ExecutorRegistry.getRawDataExecutor());
        rawDataWriter.writeAsync(data, true);
    }

    public void appendFilteredRawData(final String data) {
        AsyncFileWriter filteredRawDataWriter = AsyncFileWriter.getWriter(filteredDataPath, ExecutorRegistry.getFilteredGpsRawDataExecutor());
        filteredRawDataWriter.writeAsync(data, true);
    }

    public long getFirstLocationTime() {
        return firstLocationTime;
    }

    /**
     * The path is stored only when raw data collection is enabled, so with it disabled rawDataPath
     * stays unset.
     */
    public void initRawData(String pathToRawData) {
        try {
            CoreLogger.logTagged("TR", "initRawData", "Creating Raw Data File in the required format");
            if (!ConfigValidator.getActiveConfiguration().isEnableRawDataCollection()) {
                CoreLogger.logTagged("TR", "initRawData", "Raw Data switch not enabled. Not creating Raw Data File.");
                return;
            }
            rawDataPath = pathToRawData;

            // The header is queued only for a file that does not exist yet, so a file resumed
            // under the same path gets no second header.
            if (!new File(rawDataPath).exists()) {
                appendRawData(buildRawHeader());
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "initRawData", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Creates the filtered raw data file with its header row if it does not exist yet.
     *
     * @param pathToRawData path of the filtered raw data file
     */
    public void initFilteredRawData(String pathToRawData) {
        // Mirrors initRawData for the filtered file, using the same 20-column header because rows
        // there are also built by buildRawRecord.
        try {
            CoreLogger.logTagged("TR", "initRawData", "Creating Raw Data File in the required format");
            if (!ConfigValidator.getActiveConfiguration().isEnableRawDataCollection()) {
                CoreLogger.logTagged("TR", "initRawData", "Raw Data switch not enabled. Not creating Raw Data File.");
                return;
            }
            filteredDataPath = pathToRawData;

            if (!new File(filteredDataPath).exists()) {
                appendFilteredRawData(buildRawHeader());
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TR", "initRawData", "Exception: " + e.getLocalizedMessage());
        }
    }
}
