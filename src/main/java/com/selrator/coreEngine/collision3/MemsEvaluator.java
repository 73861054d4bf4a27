/*
 * Detects collisions in two stages. Accelerometer samples fill a sliding window, and when a full
 * window has enough high-magnitude samples while the recent GPS speed lies in a configured band, a
 * candidate TelemetrySample is built. A timer task is then scheduled to run after a configured
 * delay. That task snapshots the recent location points, finds the steepest speed drop and
 * compares it with a speed-dependent threshold; on success, or when too few GPS points exist, the
 * sample goes to the CollisionListener. Data flows only between start and stop, and eventEmitted
 * blocks further windows until resume.
 */
package com.selrator.coreEngine.collision3;

import android.content.Context;

import com.selrator.coreEngine.InternalConfiguration.CollisionConfiguration;
import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.collision.model.AccelSample;
import com.selrator.coreEngine.model.TelemetrySample;
import com.selrator.coreEngine.window.DecelerationWindowSelector;
import com.selrator.coreEngine.driving.filter.AccuracyFilter;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.kernel.core.model.SensorSample;
import com.selrator.kernel.core.receiver.DataReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MemsEvaluator {

    /**
     * Per-run counts of evaluated windows, split by whether they met getMinPointsInMemsWindow;
     * their sum is the total that logWindowStats reports.
     */
    private long sufficientWindows;
    private long insufficientWindows;
    /**
     * Counts windows rejected because the smoothed magnitude exceeded the anomaly limit;
     * anomalyReported makes the error publish at most once per start.
     */
    private long anomalyCount;
    private boolean anomalyReported;
    /**
     * Smoothed magnitude that starts at standard gravity, so a device at rest begins close to its
     * steady value instead of climbing up from zero.
     */
    private float ewmaMagnitude = 9.80665f;
    private long lastEwmaTime;
    private final Context context;
    private CollisionConfiguration config;
    private AccuracyFilter locationFilter;
    private CollisionListener listener;
    private DataReceiver sensorHub;
    /**
     * Guarded by its own monitor in processAccelSample, where samples are added, copied and
     * trimmed together.
     */
    private List<AccelSample> accelWindow = new ArrayList<>();
    /**
     * Synchronized because sensor callbacks append to it while the timer task copies it.
     */
    private List<LocationPoint> locationList = Collections.synchronizedList(new ArrayList<>());
    private LocationPoint lastLocation;
    /**
     * Once set by a finished corroboration, checkMemsWindow ignores all later windows until resume
     * or stop clears it.
     */
    private boolean eventEmitted = false;
    /**
     * Start time of the next trim, fed back from trimAccelWindow's return value; 0 means "use the
     * first buffered sample".
     */
    private long windowStart = 0;
    private float initialSpeed = 0;
    private boolean accelLogged = false;
    /**
     * Only allocated in start when isIfAccelMax is set; putMagnitude, removeMagnitude and
     * clearMagnitudes skip it while it is null.
     */
    private Map<Long, Float> magnitudeByTime;
    private Timer timer;

    /**
     * Solves the logistic relation p = 1/(1+e^-(g0 + gV·v + gA·a)) for a. Example: p 0.5, g0 1, gV
     * 0.1, v 20, gA 0.5 gives (0 - 1 - 2)/0.5 = -6. A p outside 0..1 yields NaN, which no speed
     * drop satisfies in the <= test, and any exception yields 0.
     */
    private float computeDecelerationRate(float initialSpeed) {
        try {
            double r = config.getGammaP() / (1.0 - config.getGammaP());
            r = Math.log(r) - config.getGamma0();
            r = r - (config.getGammaV() * initialSpeed);
            float rate = (float) (r / config.getGammaA());
            CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "getDecelerationRateThreshold",
                    " decelerationRate = " + rate + " with initial speed = " + initialSpeed);
            return rate;
        } catch (Exception e) {
            CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "getDecelerationRateThreshold",
                    " Exception = " + e.getLocalizedMessage());
        }
        return 0;

    }

    /**
     * Rate of speed change per second between two points. Example: 30 to 20 over 2000 ms gives -5.
     * Equal timestamps make float division by zero produce an infinite or NaN value rather than an
     * exception.
     */
    private float computeSpeedDrop(LocationPoint locPoint, LocationPoint previousLocPoint) {
        CoreLogger.logTagged("CollisionTag C_MEM_MGR", "locPoint,previousLocPoint",
                locPoint.getSpeed() + "," + previousLocPoint.getSpeed() + "time : " + locPoint.getTime() + "-" + previousLocPoint.getTime());
        float speedDrop = (locPoint.getSpeed() - previousLocPoint.getSpeed()) / ((locPoint.getTime() - previousLocPoint.getTime()) / 1000f);
        CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "getSpeedDrop",
                "speedDrop = " + speedDrop);
        return speedDrop;

    }

    /**
     * Returns the largest stored magnitude, but only when at least two windows recorded one. With
     * zero or one entry it returns 0, and finalizeEvent then keeps the sample's own value.
     */
    private float maxMagnitude(Map<Long, Float> values) {
        if (values != null) {
            synchronized (values) {
                if (values.size() >= 2) {
                    ArrayList<Float> list = new ArrayList(values.values());
                    Collections.sort(list);
                    return list.get(list.size() - 1);
                }
                return 0;
            }
        }
        return 0;
    }

    private void removeMagnitude(long timeStamp) {
        if (config.isIfAccelMax() && magnitudeByTime != null) {
            synchronized (magnitudeByTime) {
                magnitudeByTime.remove(timeStamp);
            }
        }
    }

    private void putMagnitude(long timeStamp, float magnitude) {
        if (config.isIfAccelMax() && magnitudeByTime != null) {
            synchronized (magnitudeByTime) {
                magnitudeByTime.put(timeStamp, magnitude);
            }
        }
    }

    /**
     * Location updates arrive here once start registers this listener with the DataReceiver.
     */
    private DataReceiver.Listener<LocationPoint> locationListener = new DataReceiver.Listener<LocationPoint>() {
        @Override
        public void onUpdate(LocationPoint data) {
            processLocation(data);
        }
    };


    private void processAccelSample(AccelSample sample) {
        if (sample != null) {
            // Capture and Process accel Data here for MEMS evaluation
            synchronized (accelWindow) {
                // The scale used below, duration times 1E09, treats these timestamps as
                // nanoseconds, so the EWMA is refreshed at most once per 2E07 (20 ms) however fast
                // samples arrive.
                if (sample.getTimeMillis() >= lastEwmaTime + 2E07) {
                    ewmaMagnitude = smoothMagnitude(sample.getMagnitude());
                    String log5 = "mEwma: " + ewmaMagnitude + " magnitude: " + sample.getMagnitude();
                    lastEwmaTime = sample.getTimeMillis();
                }

                accelWindow.add(sample);
                // Fires once the buffer spans at least the configured window duration. Each firing
                // trims about 100 ms off the front, so the windows overlap and slide forward in
                // roughly 100 ms steps.
                if ((sample.getTimeMillis() - accelWindow.get(0).getTimeMillis()) >= (long) (config.getMemsWindowDuration() * 1E09)) {
                    // Copy the accumulated samples for MEMS window evaluation
                    ArrayList<AccelSample> acc10sWindow = new ArrayList<>();
                    acc10sWindow.addAll(accelWindow);
                    windowStart = trimAccelWindow(windowStart);
                    checkMemsWindow(acc10sWindow);
                    String log6 = "after removal " + accelWindow.size();

                }
            }
        } else {
            CoreLogger.logTagged("CollisionTag C_MEM_MGR", "onSensorChangeInternal",
                    "accelData is null");
        }
    }


    /**
     * One shared Timer holds the pending corroboration for every triggering window. A successful
     * corroboration cancels it, which drops tasks still queued for later windows.
     */
    private synchronized void scheduleEvaluation(TelemetrySample sample) {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        this.timer.schedule(new TimerTask() {
            public void run() {
                // The snapshot is taken when the task runs, so it includes points received during
                // the post-event delay.
                ArrayList<LocationPoint> locationList = new ArrayList();
                locationList.addAll(MemsEvaluator.this.locationList);
                MemsEvaluator.this.processGpsCorroboration(locationList, sample);
            }
        }, (long) (config.getDelayAfterMemsEvent() * 1000.0));
    }
    private DataReceiver.Listener<SensorSample> accelerometerListener = new DataReceiver.Listener<SensorSample>() {
        @Override
        public void onUpdate(SensorSample data) {
            // Logs only the first sample after start or reset, to confirm the sensor delivers
            // without flooding the log.
            if (!accelLogged) {
                accelLogged = true;
                CoreLogger.logEntry(true, "CollisionTag C_MEM_MGR", "mAccelerometerListener onUpdate", "1 Accelerometer data received = " + data.toString());
            }
            AccelSample sample = new AccelSample(data.getAxisValues()[0], data.getAxisValues()[1], data.getAxisValues()[2],
                    data.getSensorTime(), data.getSystemTimeStamp());
            processAccelSample(sample);
        }
    };

    /**
     * Keeps a roughly 10 s history of accepted points and derives initialSpeed from the fastest
     * point within the last delayBeforeMemsEvent seconds. Filtered points and points with negative
     * speed are ignored.
     */
    private void processLocation(LocationPoint locPoint) {
        boolean filter = locationFilter.shouldFilter(locPoint);
        if (!filter) {
            if (locPoint.getSpeed() >= 0f) {
                locationList.add(locPoint);
                if (locationList.size() > 0) {
                    // Drops at most one old point per call, so the history shrinks gradually if
                    // updates pause and then resume.
                    if (locPoint.getReceivedAtMillis() - locationList.get(0).getReceivedAtMillis() > 10000) {
                        locationList.remove(0);
                    }
                    int lastIndex = -1;
                    // Scans backwards for the newest point at least the pre-event delay older than
                    // this one. Example: delay 3 s, points at 0..5 s, new at 5 s; i=2 has diff
                    // 3000, so lastIndex is 3 and points 3, 4 and 5 s are searched.
                    for (int i = locationList.size() - 1; i >= 0; i--) {
                        String log = "loc diff = " + (locPoint.getReceivedAtMillis() - locationList.get(i).getReceivedAtMillis());
                        if (locPoint.getReceivedAtMillis() - locationList.get(i).getReceivedAtMillis() >= (long) (config.getDelayBeforeMemsEvent() * 1000.0)) {
                            lastIndex = i + 1;
                            break;
                        }
                    }
                    if (lastIndex > -1) {
                        // A fresh list is passed because maxSpeedLocation sorts in place and would
                        // otherwise reorder the shared history.
                        ArrayList<LocationPoint> result = new ArrayList<>(locationList.subList(lastIndex, locationList.size()));
                        lastLocation = maxSpeedLocation(result);
                        if (lastLocation != null) {
                            initialSpeed = lastLocation.getSpeed();
                        }
                        String log2 = "loc initial speed  = " + initialSpeed;
                    } else {
                        lastLocation = maxSpeedLocation(new ArrayList<>(locationList));
                        if (lastLocation != null) {
                            initialSpeed = lastLocation.getSpeed();
                        }
                    }
                }
                String log = "mLocationList size = " + locationList.size();
            }
        }
    }

    private void checkMemsWindow(List<AccelSample> accelData) {
        // Both checks run before the combined test, so the anomaly and window counters advance for
        // every window, even ones rejected for another reason.
        boolean isAccelAnomalous = isAccelerometerAnomalous();
        boolean enoughPoints = checkWindowSize(accelData.size());
        boolean memsDuplicate = eventEmitted;
        if(!isAccelAnomalous && enoughPoints && !memsDuplicate){
            String log = "checkPercentageOfPointsExceededForMEMSTrigger data size = " + accelData.size();
            if (initialSpeed > config.getMinSpeedStartMemsEvent()
                    && initialSpeed < config.getMaxSpeedStartMemsEvent()) {
                // Skips the window when the chosen location's receive time lags the first sample's
                // time by more than 60000.
                if (accelData.get(0).getSampleTime() - lastLocation.getReceivedAtMillis() > 60000) {
                    return;
                }
                String log2 = "mInitialSpeed = " + initialSpeed;
                // Captured before sorting, since the sort by magnitude reorders the samples.
                long sampleId = accelData.get(0).getSampleTime();
                Collections.sort(accelData, new MagnitudeComparator());
                for (int i = 0; i < accelData.size(); i++) {
                    // In ascending order, the first index whose cumulative percentage passes 100-P
                    // marks the smallest of the top P%. If that sample reaches the threshold, all
                    // of the top P% do. Example: 200 samples, P 10: index 179 (90%) is tested,
                    // covering indices 179..199. The 0.001 margin absorbs float rounding at the
                    // boundary.
                    float percentage = ((float) (i + 1)) / ((float) accelData.size()) * 100;
                    if (percentage > 100 - (config.getPercentageOfPointsAboveThreshold() + 0.001f)) {
                        String log3 = "MEMS%pass=" + percentage;
                        float magnitude = accelData.get(i).getMagnitude();
                        if ((((double) magnitude) >= (((double) config.getAccelerationMagnitudeThreshold()) * 9.80665f))) {
                            LocationPoint maxloc = lastLocation;
                            TelemetrySample sample = new TelemetrySample();
                            sample.setSampleId(sampleId);
                            sample.setWallTime(accelData.get(i).getSampleTime());
                            // Fields are reused as carriers: accelY holds the magnitude, accelZ
                            // the percentage, peakAccel and accelX the initial speed, label
                            // "lat,lon", and heading the window duration. processGpsCorroboration
                            // reads peakAccel as the initial speed.
                            sample.setAccelY(magnitude);
                            sample.setAccelZ(percentage);
                            sample.setPeakAccel(maxloc.getSpeed());
                            sample.setAccelX(maxloc.getSpeed());
                            sample.setLabel(maxloc.getLocation().getLatitude() + "," + maxloc.getLocation().getLongitude());
                            sample.setHeadingDegrees(config.getMemsWindowDuration());
                            putMagnitude(sample.getWallTime(), magnitude);
                            CoreLogger.logEntry(true, "CollisionTag C_MEM_MGR", "checkPercentageOfPointsExceededForMEMSTrigger",
                                    "MEMS window criterion was satisfied with a value of " + EngineUtils.roundTo((double) magnitude / 9.80665f, 2) + " g and a speed of " + maxloc.getSpeed() + " mph");
                            EngineUtils.logUserFriendly("CollisionTag : MEMS window criterion was satisfied with a value of "
                                            + EngineUtils.roundTo((double) magnitude / 9.80665f, 2) + " g and a speed of "
                                            + maxloc.getSpeed() + " mph\n"
                                    , context);
                            scheduleEvaluation(sample);
                            String log4 = "MEMS event occurred " + magnitude;
                            break;

                        } else {
                            // Only the first qualifying index is tested; if it falls short, the
                            // window fails without looking further.
                            return;
                        }
                    } else {
                        String log4 = "MEMS%fail=" + percentage;
                    }
                }
            } else {
                String log5 = "MinSpeedfail , mInitialSpeed = " + initialSpeed;
            }
        }
    }

    /**
     * Runs on the timer thread after the post-event delay. Its outcome decides whether the
     * candidate is reported: reported with -1 markers, reported with GPS figures, or discarded.
     */
    private void processGpsCorroboration(List<LocationPoint> locationWindow, TelemetrySample sample) {
        List<LocationPoint> decelerationWindow = DecelerationWindowSelector.selectDecelerationWindow(locationWindow,
                (long) (config.getDelayBeforeMemsEvent() * 1000.0),
                sample.getWallTime(),
                (long) (config.getDelayAfterMemsEvent() * 1000.0));
        // With fewer than three points no two-apart pair exists. The event is still emitted and
        // reported, with -1 in the GPS-derived fields.
        if (decelerationWindow.size() < 3) {
             String log3 = "SpeedDrop = -1decelerationWindow.size() " + decelerationWindow.size();
            cancelTimer();
            eventEmitted = true;
            CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "processGPSCorroborationSpeedDrop",
                    "location points are less than 3, setting deceleration rate to -1 ");
            sample.setSpeedKmh(-1);
            sample.setMaxAccel(-1);
            sample.setAvgAccel(-1);
            sample.setGpsTime(-1);
            sample.setEventTime(sample.getWallTime());
            sample.setLocation((LocationPoint) null);
            finalizeEvent(sample);
            EngineUtils.logUserFriendly("CollisionTag : location points are less than 3, "
                            + "setting deceleration rate to -1 \n"
                    , context);
        } else {

            float maxSpeedDrop = 0;
            LocationPoint maxLoc = null;
            // Compares points two apart (i and i+2) to smooth single-fix noise, and keeps the most
            // negative rate. maxLoc is the earlier point of that pair.
            for (int i = 0; i < decelerationWindow.size() - 2; i++) {
                LocationPoint locPoint = decelerationWindow.get(i + 2);
                LocationPoint previousLocPoint = decelerationWindow.get(i);
                float speedDrop = computeSpeedDrop(locPoint, previousLocPoint);
                if (speedDrop < maxSpeedDrop) {
                    maxSpeedDrop = speedDrop;
                    maxLoc = decelerationWindow.get(i);
                }
            }
            // The threshold depends on the speed stored in peakAccel by checkMemsWindow; a more
            // negative drop than the threshold passes.
            if (maxSpeedDrop <= computeDecelerationRate(sample.getPeakAccel())) {
                cancelTimer();
                eventEmitted = true;
                sample.setSpeedKmh(maxSpeedDrop);
                sample.setLocation(maxLoc);
                sample.setMaxAccel(maxLoc.getSpeed());
                // The pair's later point, found through maxLoc's index, supplies the speed after
                // the drop.
                LocationPoint nextLocationAfterMax = decelerationWindow.get(decelerationWindow.indexOf(maxLoc) + 2);
                sample.setAvgAccel(nextLocationAfterMax.getSpeed());
                sample.setGpsTime(maxLoc.getReceivedAtMillis());
                sample.setEventTime(decelerationWindow.get(decelerationWindow.size() - 1).getReceivedAtMillis());
                finalizeEvent(sample);
                EngineUtils.logUserFriendly("CollisionTag : GPS deceleration corroboration was satisfied with a deceleration of " + maxSpeedDrop + " mph/s \n", context);
                 CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "processGPSCorroborationSpeedDrop",
                        "GPS deceleration corroboration was satisfied with a deceleration of " + maxSpeedDrop + " mph/s ");
            } else {
                // On failure only this window's magnitude is removed and eventEmitted stays false,
                // so later windows can still trigger; the timer is kept so other pending tasks
                // still run.
                removeMagnitude(sample.getWallTime());
                String log3 = "Speed drop,fail= " + maxSpeedDrop;

                CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "processGPSCorroborationSpeedDrop",
                        "GPS deceleration corroboration was failed, deceleration = " + maxSpeedDrop);
                EngineUtils.logUserFriendly("CollisionTag : GPS deceleration corroboration was failed, deceleration = "
                        + maxSpeedDrop + "\n", context);
                return;
            }

        }
        listener.onCollisionDetected(sample);


    }

    /**
     * Returns whether the window has enough samples, and counts it in one of the two tallies
     * either way.
     */
    private boolean checkWindowSize(int pointCount) {
        if (pointCount < config.getMinPointsInMemsWindow()) {
            insufficientWindows++;
            return false;
        }
        sufficientWindows++;
        return true;
    }

    /**
     * Exponentially weighted average: alpha·new + (1-alpha)·old. Example: alpha 0.1, old 9.8, new
     * 19.8 gives 10.8.
     */
    private float smoothMagnitude(float magnitude) {
        return config.getAlphaAnomaly() * magnitude
                + (1 - config.getAlphaAnomaly()) * ewmaMagnitude;
    }

    // Removes samples within 100 ms of the window start and returns the last removed timestamp
    private long trimAccelWindow(long windowStart) {
        // Example: windowStart 0, samples at 0, 50, 100 and 150 ms; the first sample sets the
        // start, and 0, 50 and 100 ms go (100 is not > 100 ms), returning 100 ms. If nothing is
        // removed, 0 is returned and the next call restarts from the first sample.
        long lastRemoved = 0;
        if (windowStart == 0) {
            windowStart = accelWindow.get(0).getTimeMillis();
        }
        Iterator<AccelSample> iterator = accelWindow.iterator();
        while (iterator.hasNext()) {
            AccelSample item = iterator.next();
            if (item.getTimeMillis() - windowStart > 1E08) {
                break;
            }
            iterator.remove();
            lastRemoved = item.getTimeMillis();
        }
        return lastRemoved;
    }

    /**
     * Sorts the given list ascending by speed and returns its last element; an empty list gives
     * null.
     */
    private LocationPoint maxSpeedLocation(List<LocationPoint> list) {
        if (list.size() > 0) {
            Collections.sort(list, new LocationSpeedComparator());
            return list.get(list.size() - 1);
        }
        return null;
    }
    private class MagnitudeComparator implements Comparator<AccelSample> {
        public int compare(AccelSample o1, AccelSample o2) {
            return Float.compare(o1.getMagnitude(), o2.getMagnitude());
        }
    }

    private static class LocationSpeedComparator implements Comparator<LocationPoint> {
        public int compare(LocationPoint o1, LocationPoint o2) {
            return Float.compare(o1.getSpeed(), o2.getSpeed());
        }
    }

    /**
     * When isIfAccelMax is set, reports the peak magnitude among windows that triggered and were
     * not removed by failed corroboration, then clears them for the next event.
     */
    private void finalizeEvent(TelemetrySample sample) {
        if (config.isIfAccelMax()) {
            float magnitude = maxMagnitude(magnitudeByTime);
            if (magnitude != 0) {
                sample.setAccelY(magnitude);
            }
            clearMagnitudes();
        }
    }

    private void clearMagnitudes() {
        if (config.isIfAccelMax() && magnitudeByTime != null) {
            synchronized (magnitudeByTime) {
                magnitudeByTime.clear();
            }
        }
    }

    /**
     * Synchronized with scheduleEvaluation so a new Timer is not created while the old one is
     * being discarded.
     */
    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Clears per-run buffers and flags; the anomaly state, EWMA and magnitude map are
     * reinitialized by start instead.
     */
    private void reset() {
        if (accelWindow != null) {
            accelWindow.clear();
        }
        if (locationList != null) {
            locationList.clear();
        }
        lastLocation = null;
        initialSpeed = 0;
        eventEmitted = false;
        windowStart = 0;
        accelLogged = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        insufficientWindows = 0;
        sufficientWindows = 0;
    }

    private void logWindowStats() {
        CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", " trackMEMSWindows",
                "Number of MEMS windows evaluated: " + (sufficientWindows + insufficientWindows)
                        + "; number of MEMS windows with sufficient points: " + sufficientWindows);

        CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", " trackMEMSWindows",
                "Number of MEMS windows evaluated: " + (sufficientWindows + insufficientWindows)
                        + "; number of MEMS windows with acceleration anomaly: " + anomalyCount);
    }

    /**
     * Gates every window: while the smoothed magnitude exceeds the limit in g, no window can
     * trigger, and the error is published only on the first such window.
     */
    private boolean isAccelerometerAnomalous() {
        if ((((double) ewmaMagnitude) > (((double) config.getLimitAnomaly()) * 9.80665f))) {
            anomalyCount++;
            if(!anomalyReported) {
                reportAccelerometerError();
            }
            return true;
        }
        return false;
    }

        private void reportAccelerometerError(){

    ErrorInfo error = new ErrorInfo("DEMErrorAccelerometerMiscalibrated"
            , 12001
            , "Accelerometer anomaly detected - Operating system is exhibiting unphysical levels of " +
            "sustained acceleration. This occurs when the moving average of acceleration magnitude " +
            "exceeds unphysical levels.  The collision capability will be " +
            "deactivated under this error condition.");

    ErrorManager.getInstance().publishError(error);
    anomalyReported = true;

    }

    /**
     * Reloads the configuration and resets anomaly state before registering the listeners, so the
     * first samples see fresh values.
     */
    public void start() {
        config = CollisionConfigurationManager.getCollisionConfiguration(context);
        if (config.isIfAccelMax()) {
            magnitudeByTime = new HashMap<>();
        }
        sufficientWindows = 0;
        insufficientWindows = 0;
        anomalyCount = 0;
        lastEwmaTime = 0;
        ewmaMagnitude = 9.80665f;
        accelLogged = false;
        sensorHub.registerForLocationUpdates(locationListener);
        sensorHub.registerForAccelerometerUpdates(accelerometerListener);

        anomalyReported = false;
        CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "startMEMSEvaluation",
                "MEMS evaluation started");
    }

    /**
     * Unregisters before logging and resetting, so no late sample refills the buffers that reset
     * clears.
     */
    public void stop() {
        sensorHub.unregisterFromAccelerometerUpdates(accelerometerListener);
        sensorHub.unRegisterFromLocationUpdates(locationListener);
        logWindowStats();
        reset();
        CoreLogger.logEntry(true,"CollisionTag C_MEM_MGR", "stopMEMSEvaluation",
                "MEMS evaluation stopped");
    }

    /**
     * Only clears eventEmitted, letting windows trigger again after a reported event; buffers and
     * the timer are left as they are.
     */
    public void resume() {
        EngineUtils.logUserFriendly("CollisionTag : Resuming MEMS evaluation\n", context);
        eventEmitted = false;
    }


    public interface CollisionListener {
        void onCollisionDetected(TelemetrySample sample);
    }

    /**
     * Loads the configuration here too, so config is available before start; listeners are not
     * registered until start.
     */
    public MemsEvaluator(Context context, CollisionListener callback) {
        this.context = context;
        config = CollisionConfigurationManager.getCollisionConfiguration(context);
        sensorHub = DataReceiver.getInstance();
        this.listener = callback;
        locationFilter = new AccuracyFilter();
    }


}
