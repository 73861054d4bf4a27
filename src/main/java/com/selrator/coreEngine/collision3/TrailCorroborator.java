/*
 * Confirms a possible collision by watching how far the vehicle moves after it. A registered
 * location listener keeps a rolling minute of accepted fixes and, while collecting, also records
 * them separately. startCorroboration snapshots the rolling window and schedules a one-shot timer
 * for T2 seconds. When the timer fires, the collected fixes are measured over the T1 and T2
 * windows into a TripMetrics, joined to the pre-event window as GpsTimeRecords and handed to the
 * listener, and then all per-event state is reset. The lists and flags are shared by the location
 * callback, the timer thread and callers, so access goes through the instance's monitor.
 */
package com.selrator.coreEngine.collision3;

import android.content.Context;
import android.location.Location;

import com.selrator.coreEngine.InternalConfiguration.CollisionConfiguration;
import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.model.GpsTimeRecord;
import com.selrator.coreEngine.model.TelemetrySample;
import com.selrator.coreEngine.model.TripMetrics;
import com.selrator.coreEngine.driving.filter.AccuracyFilter;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.receiver.DataReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrailCorroborator {
    /**
     * Rolling window of accepted fixes, trimmed by the listener to those within 60 s of the
     * newest; copied into trailLocations when corroboration starts.
     */
    private List<LocationPoint> recentLocations = new ArrayList<>();
    /**
     * Holds the pre-event fixes and, once the timer fires, the post-event ones; this combined list
     * is what becomes the records passed to the callback.
     */
    private List<LocationPoint> trailLocations = new ArrayList<>();
    /**
     * Filled only while collecting is true, that is, between startCorroboration and the timer
     * firing.
     */
    private List<LocationPoint> collectedLocations = new ArrayList<>();
    private boolean collecting;
    /**
     * Guards against overlapping events: set by startCorroboration, cleared only by resetState.
     */
    private boolean started = false;
    private Context context;
    private CollisionConfiguration internalConfig;
    private DataReceiver locationManager;
    /**
     * Created lazily for each event, then cancelled and nulled in resetState.
     */
    private Timer timer;
    private final CorroborationListener callback;
    private AccuracyFilter locationFilter;

    public interface CorroborationListener {
        void onCorroborated(TelemetrySample event, TripMetrics tripMetrics, List<GpsTimeRecord> locData);
    }

    public TrailCorroborator(Context context, CorroborationListener listener) {
        this.context = context;
        this.internalConfig = CollisionConfigurationManager.getCollisionConfiguration(this.context);
        this.locationManager = DataReceiver.getInstance();
        this.callback = listener;
        this.locationFilter = new AccuracyFilter();
    }

    private DataReceiver.Listener<LocationPoint> locationListener =
            new DataReceiver.Listener<LocationPoint>() {
                @Override
                public void onUpdate(LocationPoint point) {
                    // Rejects fixes the accuracy filter flags and any with negative or NaN speed;
                    // the negated >= form also catches NaN, because every comparison with NaN is
                    // false.
                    if (locationFilter.shouldFilter(point) || !(point.getSpeed() >= 0.0f)) {
                        CoreLogger.logTagged(
                                "CollisionTag CCB_MGR", "onUpdate", "low accuracy location ignored");
                        return;
                    }
                    // Same monitor as the timer task and the synchronized methods, so list changes
                    // never interleave with snapshots or clears.
                    synchronized (TrailCorroborator.this) {
                        recentLocations.add(point);
                        if (collecting) {
                            collectedLocations.add(point);
                        }
                        // keep only about one minute of recent locations
                        while ((point.getReceivedAtMillis() - recentLocations.get(0).getReceivedAtMillis())
                                > 60000) {
                            // The loop always stops before the list empties, because the
                            // just-added point's own difference is zero.
                            recentLocations.remove(0);
                        }
                    }
                }
            };

    private float measureDistance(List<LocationPoint> points, long eventTime, long durationToCapture, int minCapturePercentage) {
        if (points == null && points.size() == 0) {
            CoreLogger.logTagged("CollisionTag CCB_MGR", "getDistance", "locData = null");
            return -1f;
        }

        CoreLogger.logTagged("CollisionTag CCB_MGR", "getDistance", "locData data size " + points.size());
        int indexUptoWhichDataIsInRange = 0;
        for (int i = 0; i < points.size(); i++) {
            // Counts the leading points received no more than durationToCapture after eventTime;
            // points received before the event also count, and counting stops at the first point
            // beyond the window.
            if (points.get(i).getReceivedAtMillis() - eventTime <= durationToCapture) {
                indexUptoWhichDataIsInRange++;
            }
            if (points.get(i).getReceivedAtMillis() - eventTime > durationToCapture) {
                break;
            }
        }

        if (indexUptoWhichDataIsInRange > 1) {
            // Coverage of the window by the in-range fixes, e.g. a 30000 ms window with fixes from
            // 0 to 25000 ms gives 83.3%, which passes 80; fixes ending at 24000 ms give exactly
            // 80% and fail.
            float durationPercentage = ((float) (points.get(indexUptoWhichDataIsInRange - 1).getReceivedAtMillis() -
                    points.get(0).getReceivedAtMillis()) / (float) (durationToCapture)) * 100;

            CoreLogger.logEntry(true, "CollisionTag CCB_MGR", "getDistance",
                    "durationPercentage = " + durationPercentage);
            if (durationPercentage > minCapturePercentage) {
                // Straight-line Location.distanceTo in metres between the first and last in-range
                // fix, not the length of the path driven.
                return points.get(0).getLocation().distanceTo(points.get(indexUptoWhichDataIsInRange - 1).getLocation());
            } else {
                return -1f;
            }
        } else {
            CoreLogger.logEntry(true, "CollisionTag CCB_MGR", "getDistance", "durationPercentage = 0 ");
            return -1f;
        }
    }

    private TripMetrics calculateDistanceTraveled(List<LocationPoint> locData, TelemetrySample event) {
        TripMetrics trip = null;
        float distanceT1 = -1f;
        float distanceT2 = -1f;
        try {
            if (locData != null && locData.size() > 0 && event != null) {
                // T1 and T2 come from configuration in seconds and are turned into milliseconds;
                // both windows must be covered by more than 80% of their span.
                distanceT1 = measureDistance(locData, event.getEventTime(), (long) (internalConfig.getT1() * 1000.0), 80);
                distanceT2 = measureDistance(locData, event.getEventTime(), (long) (internalConfig.getT2() * 1000.0), 80);

                trip = new TripMetrics();
                trip.setStartTime(locData.get(0).getReceivedAtMillis());
                // The T1 distance is stored as distance and the T2 distance as average speed; -1
                // marks a window that could not be measured.
                trip.setDistance(distanceT1);
                trip.setAverageSpeed(distanceT2);
                // Only when both measurements fail is the id left as "-1,-1"; otherwise it carries
                // the last fix's latitude,longitude, and the end time is that fix's receipt time.
                if (distanceT1 == -1f && distanceT2 == -1f) {
                    trip.setTripId("-1,-1");
                    trip.setEndTime(-1L);
                } else {
                    trip.setTripId(locData.get(locData.size() - 1).getLocation().getLatitude() +
                            "," + locData.get(locData.size() - 1).getLocation().getLongitude());
                    trip.setEndTime(locData.get(locData.size() - 1).getReceivedAtMillis());
                }
            } else {
                trip = new TripMetrics();
                distanceT1 = -1;
                distanceT2 = -1;
                trip.setEndTime(-1L);
                trip.setDistance(distanceT1);
                trip.setAverageSpeed(distanceT2);
                trip.setTripId("-1,-1");
            }

            CoreLogger.logEntry(true, "CollisionTag CCB_MGR", "calculateDistanceTraveled",
                    "Distance driven 30 seconds after potential collision is " + distanceT1 +
                            " meters, Distance driven 90 seconds after potential collision is " + distanceT2 + " meters");

            EngineUtils.logUserFriendly("CollisionTag : " +
                    "Distance driven 30 seconds after potential collision is " + distanceT1 +
                    " meters, Distance driven 90 seconds after potential collision is " + distanceT2 + " meters\n", context);
        } catch (Exception e) {
            // If anything throws before the TripMetrics is built, null is returned to the caller.
            CoreLogger.logEntry(true, "CollisionTag CCB_MGR", "calculateDistanceTraveled",
                    "Exception: " + e.getLocalizedMessage());
        }
        return trip;
    }

    private List<GpsTimeRecord> toLocationRecords(List<LocationPoint> vehicleLocations) {
        List<GpsTimeRecord> gpsTimeRecords = new ArrayList<>();
        try {
            // An exception partway through ends the loop, so the caller may get only the records
            // built before it.
            for (LocationPoint vehicleLocation : vehicleLocations) {
                GpsTimeRecord locData = new GpsTimeRecord();
                Location location = vehicleLocation.getLocation();
                locData.setTime(EngineUtils.formatTime(location.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                locData.setTimestamp(location.getTime());
                locData.setPosition(location.getLatitude() + "," + location.getLongitude());
                locData.setLatitude(location.getLatitude());
                locData.setLongitude(location.getLongitude());
                locData.setSpeed(vehicleLocation.getSpeed());
                // Accuracy is truncated to whole metres.
                locData.setAccuracy((int) location.getAccuracy());
                locData.setAltitude(location.getAltitude());
                locData.setBearing(location.getBearing());
                locData.setGpsTimeReceived(vehicleLocation.getReceivedAtMillis());
                gpsTimeRecords.add(locData);
            }
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "CollisionTag CCB_MGR", "getSignificantLocationList",
                    "Exception = " + ex.getLocalizedMessage());
        }
        return gpsTimeRecords;
    }

    private void startTrailCorroboration(final TelemetrySample event) {
        CoreLogger.logEntry(true, "CollisionTag CCB_MGR", "startTrailCorroboration", "scheduling timer task for 90 seconds");
        if (timer == null) {
            timer = new Timer();
        }
        // One-shot task delayed by T2 seconds, so the collected fixes cover the T2 window and,
        // within it, the T1 window.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Snapshotting under the lock and measuring outside it lets the location listener
                // keep delivering fixes while distances are computed.
                List<LocationPoint> corroborationData = new ArrayList<>();
                synchronized (TrailCorroborator.this) {
                    // Cleared first so no further fixes go into collectedLocations after the
                    // snapshot.
                    collecting = false;
                    corroborationData.addAll(collectedLocations);
                }

                TripMetrics tripMetrics = calculateDistanceTraveled(corroborationData, event);
                final List<GpsTimeRecord> locData;
                synchronized (TrailCorroborator.this) {
                    // Post-event fixes go after the pre-event window, so the records list the
                    // earlier fixes first, then the collected ones.
                    trailLocations.addAll(corroborationData);
                    locData = toLocationRecords(trailLocations);
                }
                // Runs on the timer thread before the reset, so started is still true and any
                // startCorroboration call is ignored until the callback returns.
                callback.onCorroborated(event, tripMetrics, locData);

                // clean collected data
                resetState();
            }
        }, (long) (internalConfig.getT2() * 1000.0));
    }

    /**
     * Ends the current event by clearing the flags and cancelling the timer; when called from the
     * timer's own task, the running task still finishes.
     */
    private synchronized void resetState() {
        collecting = false;
        started = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (trailLocations != null) {
            trailLocations.clear();
        }

        if (collectedLocations != null) {
            collectedLocations.clear();
        }
    }

    /**
     * Also empties the rolling window, so the next event starts without pre-event history.
     */
    private synchronized void clearAll() {
        resetState();
        if (recentLocations != null) {
            recentLocations.clear();
        }
    }

    /**
     * Events arriving while one is in progress are ignored; the first event copies up to about a
     * minute of earlier fixes into the trail and starts collecting.
     */
    public synchronized void startCorroboration(TelemetrySample event) {
        if (!started) {
            started = true;
            collecting = true;
            trailLocations.clear();
            trailLocations.addAll(recentLocations);
            startTrailCorroboration(event);
        }
    }

    public boolean startLocationUpdates() {
        // Configuration is reloaded here so T1 and T2 reflect any change since construction.
        internalConfig = CollisionConfigurationManager.getCollisionConfiguration(context);
        locationManager.registerForLocationUpdates(locationListener);
        return false;
    }

    public boolean stopLocationUpdates() {
        locationManager.unRegisterFromLocationUpdates(locationListener);
        // Clears per-event state and the rolling window, so a later start of updates begins with
        // no history.
        clearAll();
        return true;
    }

}
