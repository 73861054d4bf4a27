/*
 * Detects phone movement from gravity-vector samples and turns each burst of movement into one
 * driving event of type 103. onStart registers for sensor type 4; the first sample sets a
 * reference vector, and later samples, thinned to one per 950000000 sensor-time units, are
 * compared with it. A tilt beyond the configured angle opens an event or extends the open one and
 * restarts a java.util.Timer. When the timer fires with no further tilt, or on stop, pushEvent
 * finalizes the event into the recorded list, while location updates only feed lastLocation for
 * speed and coordinates.
 */
package com.selrator.coreEngine.driving.events;

import android.content.Context;

import com.selrator.coreEngine.InternalConfiguration.DistractedDrivingConfigurationManager;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.sensors.MotionSensorManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.model.SensorSample;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneMovementBenchmarkProcessor extends DrivingEventProcessor {

    private DrivingEvent benchmarkEvent;
    /**
     * Null until a location arrives; then updateBenchmark throws, the catch in computeAngleChange
     * logs it and the reference vector stays as it was.
     */
    private LocationPoint lastLocation;
    /**
     * Point of the last extension and start of the next distance hop; set to null once the event
     * is pushed, which blocks a second push of the same event.
     */
    private LocationPoint eventLocation = null;

    public PhoneMovementBenchmarkProcessor(EngineController engine, String sessionId, Context context) {
        super(engine, sessionId, context);
        this.mContext=context;
    }

    private long lastTime = 0;
    private long startTime = 0;

    private float distance = 0;
    private double angleThreshold;
    private Boolean gotFirstSample = false;

    private long nextSampleTime;
    private Context mContext;

    private boolean isStarted = false;
    private double gravityX;
    private double gravityY;
    private double gravityZ;

    private MotionSensorManager.SensorListener<SensorSample> sensorListener = new MotionSensorManager.SensorListener<SensorSample>() {
        @Override
        public void onSample(SensorSample sample) {
            // 4 = rotation/gravity sensor
            if (sample.getSensorType() == 4) {
                if (!gotFirstSample) {
                    gotFirstSample = true;
                    CoreLogger.logEntry(true, "PMBE_PROC", "sensorListener", "PhoneMovementBaseEvent Gravitometer data received ");
                    EngineUtils.logUserFriendly("DistractedDrivingTag: PhoneMovementBaseEvent Gravitometer data received \n",mContext);

                    gravityX = sample.getAxisValues()[0];
                    gravityY = sample.getAxisValues()[1];
                    gravityZ = sample.getAxisValues()[2];

                    // This replaces the value set in onStart, so thinning is measured in sensor
                    // time from the first sample.
                    nextSampleTime = sample.getSensorTime() + 950000000L;
                } else {
                    // Samples at or before nextSampleTime are dropped, leaving at most one
                    // comparison per 950000000 units of sensor time.
                    if (sample.getSensorTime() > nextSampleTime) {
                        nextSampleTime = sample.getSensorTime() + 950000000L;
                        computeAngleChange(sample);
                    }
                }
            }
        }
    };

    private void computeAngleChange(SensorSample sample) {
        /*
         * Compute the angle between the current gravity vector and the reference one
         */
        try {
            float[] gravity = sample.getAxisValues();
            double gx = gravity[0];
            double gy = gravity[1];
            double gz = gravity[2];

            // The angle is acos(dot / (|current| * |reference|)); reference (0,0,9.8) and current
            // (0,9.8,0) give dot 0, cosine 0 and about 1.571 radians.
            double k = gx * gravityX + gy * gravityY + gz * gravityZ;

            double magGrav = Math.sqrt(gx * gx + gy * gy + gz * gz);

            double m = magGrav * Math.sqrt(gravityX * gravityX + gravityY * gravityY + gravityZ * gravityZ);

            // A zero-length vector makes this 0/0, which is NaN in double arithmetic; acos of NaN,
            // or of a rounded value just above 1, is NaN and fails the threshold test without
            // throwing.
            double cosI = k / m;

            double angle = Math.acos(cosI);

            if (angle > angleThreshold) {
                // Same monitor as the synchronized pushEvent, so the timer thread cannot finalize
                // the event halfway through an extension.
                synchronized (this) {
                    updateBenchmark();
                    // The reference moves only on a crossing, so slow drift accumulates until it
                    // exceeds the threshold relative to the last crossing.
                    gravityX = gx;
                    gravityY = gy;
                    gravityZ = gz;
                }
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PMBE_PROC", "computeAngleChange", "  Exception -  " + e.getLocalizedMessage());
        }
    }

    private void updateBenchmark() {
        // A null timer means no open event, because pushEvent cancels and clears it; the next
        // crossing therefore starts a fresh event.
        if (timer == null) {
            CoreLogger.logEntry(true, "PMBE_PROC", "setBaseEventStartData", "A benchmark phone movement event was initiated ");
            EngineUtils.logUserFriendly("DistractedDrivingTag: A benchmark phone movement event was initiated \n",mContext);

            if (benchmarkEvent != null) {
                benchmarkEvent = null;
            }

            benchmarkEvent = new DrivingEvent();
            benchmarkEvent.setEventType(103);
            benchmarkEvent.setStartTime(System.currentTimeMillis());
            benchmarkEvent.setSpeed(String.valueOf(lastLocation.getSpeed()));

            startTime = System.currentTimeMillis();
            benchmarkEvent.setLocation(lastLocation.getLocation().getLatitude() + "," + lastLocation.getLocation().getLongitude());

            eventLocation = lastLocation;
            lastTime = System.currentTimeMillis();

            distance = 0.0f;

            cancelTimer();
            scheduleTimeout();

        } else {
            // Keeps the highest speed seen; with "5.0" stored, a new 8.0 replaces it with "8.0".
            if (lastLocation.getSpeed() > Float.parseFloat(benchmarkEvent.getSpeed())) {
                //set max speed
                benchmarkEvent.setSpeed(String.valueOf(lastLocation.getSpeed()));
            }
            // Adds straight-line metres from the previous extension point, so the total is a sum
            // of hops between crossings.
            distance += (lastLocation.getLocation().distanceTo(eventLocation.getLocation()));
            eventLocation = lastLocation;
            lastTime = System.currentTimeMillis();
            resetTimeout();
        }

    }

    private Timer timer;
    private TimerTask timerTask;

    /**
     * A cancelled Timer cannot be rescheduled, so a new one is built each time; 10 configured
     * seconds give a 10000 ms delay, restarted on every crossing.
     */
    private void scheduleTimeout() {
        cancelTimer();

        if (timer == null) {
            timer = new Timer();
            createTimerTask();
            timer.schedule(timerTask, DistractedDrivingConfigurationManager.getDistractedDrivingConfiguration(mContext).getMergeMovementBaselineSeconds() * 1000);
        }
    }

    private void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; pushEvent's lock orders it against the sensor
                // callback.
                pushEvent(benchmarkEvent);
            }
        };
    }

    private void resetTimeout() {
        scheduleTimeout();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStop() {
        gotFirstSample = false;
        MotionSensorManager.getInstance(context).unregisterFromMotionSensorUpdate(sensorListener, 4);

        if (benchmarkEvent != null) {
            // Runs before isStarted is cleared so the open event passes pushEvent's check;
            // clearListeners then empties the recorded list, this event included.
            pushEvent(benchmarkEvent);
        }
        isStarted = false;
        benchmarkEvent = null;
        clearListeners();
    }

    @Override
    synchronized void pushEvent(DrivingEvent event) {
        try {
            if (isStarted) {
                // Clearing the timer here is what lets the next crossing open a new event.
                cancelTimer();

                if (event != null && eventLocation != null) {
                    CoreLogger.logEntry(true, "PMBE_PROC", "pushEvent", "A benchmark phone movement event was detected ");
                    EngineUtils.logUserFriendly("DistractedDrivingTag: A benchmark phone movement event was detected \n",mContext);

                    event.setTripId(sessionId);
                    event.setSampleCount(1);
                    event.setEndTime(lastTime);
                    event.setTag(eventLocation.getLocation().getLatitude() + "," + eventLocation.getLocation().getLongitude());
                    event.setAccuracy(EngineUtils.classifySpeed(eventLocation.getLocation().getAccuracy()));
                    event.setStartLocation("");
                    event.setEndLocation("");
                    event.setMaxSpeed(0.0f);
                    // setAverageSpeed receives the summed metres converted by metersToMiles, and
                    // setDistance the elapsed milliseconds lastTime - startTime.
                    event.setAverageSpeed(EngineUtils.metersToMiles(distance));
                    event.setDistance(lastTime - startTime);

                    addEvent(event);

                    eventLocation = null;

                }

            } else {
                CoreLogger.logEntry(true, "PMBE_PROC", "pushEvent", "isStarted : " + isStarted);
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PMBE_PROC", "pushEvent", "Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onLocationChanged(LocationPoint locationPoint) {
        lastLocation = locationPoint;
    }

    @Override
    public boolean isLocationFilterEnabled() {
        return false;
    }

    @Override
    void onStart() {

        isStarted = true;
        CoreLogger.logEntry(true, "PMBE_PROC", "startProcessing", " Start of startProcessing ");
        // Compared directly with the acos result in computeAngleChange, so it is read as radians.
        angleThreshold = DistractedDrivingConfigurationManager.getDistractedDrivingConfiguration(mContext).getAngleChangeThresholdRadians();
        nextSampleTime = System.currentTimeMillis();
        MotionSensorManager.getInstance(context).registerForMotionSensorUpdate(sensorListener, EngineUtils.getSampleIntervalMs(mContext), 4);
        CoreLogger.logEntry(true, "PMBE_PROC", "startProcessing", "PhoneMovementBaseEvent Gravitometer data requested ");
        EngineUtils.logUserFriendly("DistractedDrivingTag: PhoneMovementBaseEvent Gravitometer data requested \n",mContext);


    }

}
