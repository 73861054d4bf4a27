/*
 * Detects phone movement from gravity-vector samples and turns each burst of movement into one
 * driving event of type 10103, window and threshold coming from the active ConfigValidator
 * configuration. The sensor callback takes its first type-4 sample as reference, then compares one
 * sample per 950000000 sensor-time units with it by the angle between the vectors. A crossing
 * opens or extends the current event and restarts a Timer; the timer, or onStop, calls pushEvent,
 * which fills in the event, records it and passes it to EngineUtils.fromPhoneEvent. Location
 * updates only refresh lastLocation, which supplies speed and coordinates.
 */
package com.selrator.coreEngine.driving.events;

import android.content.Context;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.sensors.MotionSensorManager;
import com.selrator.coreEngine.config2.ConfigManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.model.SensorSample;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneMovementEventProcessor extends DrivingEventProcessor {


    /**
     * The open event; it stays referenced after a push, but mLoc is then null, so a later push of
     * it does nothing.
     */
    private DrivingEvent mCurrentEvent;
    private LocationPoint lastLocation;
    /**
     * Point of the last extension, used as the start of the next distance hop and as the event's
     * tag.
     */
    private LocationPoint mLoc = null;
    private long lastTime = 0;
    private long startTime = 0;

    private float distance = 0;
    private Timer timer;
    private TimerTask timerTask;

    private double lastAngle = 0;

    /**
     * Reference gravity vector, replaced on each crossing; read and written under the processor's
     * monitor only within computeAngleChange.
     */
    double gravityX;
    double gravityY;
    double gravityZ;

    private double angleThreshold = 0;

    private Boolean gotFirstSample = false;

    private long nextSampleTime;

    public PhoneMovementEventProcessor(EngineController engine, String sessionId, Context context) {
        super(engine, sessionId, context);
        this.mContext = context;
    }

    private Context mContext;


    private boolean isStarted = false;

    private MotionSensorManager.SensorListener<SensorSample> sensorListener = new MotionSensorManager.SensorListener<SensorSample>() {
        @Override
        public void onSample(SensorSample sample){
            // 4 = rotation/gravity sensor
            if (sample.getSensorType() == 4) {

                if (!gotFirstSample) {
                    gotFirstSample = true;
                    CoreLogger.logEntry(true, "PME_PROC", "sensorListener", "PhoneMovementEvent Gravitometer data received ");
                    EngineUtils.logUserFriendly("DistractedDrivingTag: PhoneMovementEvent Gravitometer data received \n", mContext);
                    float[] gravity = sample.getAxisValues();

                    gravityX = gravity[0];
                    gravityY = gravity[1];
                    gravityZ = gravity[2];

                    nextSampleTime = sample.getSensorTime() + 950000000L;
                } else {
                    // Samples at or before nextSampleTime are dropped; the first sample's branch
                    // has already replaced the wall-clock value set in onStart.
                    if (sample.getSensorTime() > nextSampleTime) {
                        nextSampleTime = sample.getSensorTime() + 950000000L;
                        computeAngleChange(sample);
                    }
                }
            }
        }
    };

    private void computeAngleChange(SensorSample sample){
        /*
         * Compute the angle between the current gravity vector and the reference one
         */
        try {
            float[] gravity = sample.getAxisValues();
            double gx = gravity[0];
            double gy = gravity[1];
            double gz = gravity[2];

            // Dot product over the product of lengths gives the cosine; reference (0,0,9.8)
            // against (0,9.8,0) yields cosine 0 and an angle near 1.571 radians.
            double k = gx * gravityX + gy * gravityY + gz * gravityZ;

            double magGrav = Math.sqrt(gx * gx + gy * gy + gz * gz);

            double m = magGrav * Math.sqrt(gravityX * gravityX + gravityY * gravityY + gravityZ * gravityZ);

            // A zero-length vector gives 0/0, which is NaN for doubles, so the comparison below is
            // false and nothing throws.
            double cosI = k / m;

            double angle = Math.acos(cosI);
            if (angle > angleThreshold) {
                // Locks the processor, the same monitor as pushEvent, so a timer-driven push
                // cannot run between the event update and the reference change.
                synchronized (this) {
                    //start the event if not started
                    //compute the speed if different
                    updateCustomerEvent();
                    // Only a crossing moves the reference, so the next angle is measured from the
                    // orientation at the last crossing.
                    gravityX = gx;
                    gravityY = gy;
                    gravityZ = gz;
                }

            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PME_PROC", "computeAngleChange", "  Exception -  " + e.getLocalizedMessage());
        }
    }
    private void updateCustomerEvent() {
        // No timer means no open event; pushEvent cancels and clears it, so the next crossing
        // starts a new event.
        if (timer == null) {
            CoreLogger.logEntry(true, "PME_PROC", "setMovementEventStartData", "A customer phone movement event was initiated ");
            EngineUtils.logUserFriendly("DistractedDrivingTag: A customer phone movement event was initiated \n", mContext);
            if (mCurrentEvent != null) {
                mCurrentEvent = null;
            }
            mCurrentEvent = new DrivingEvent();
            mCurrentEvent.setEventType(10103);
            mCurrentEvent.setStartTime(System.currentTimeMillis());
            mCurrentEvent.setSpeed(String.valueOf(lastLocation.getSpeed()));

            startTime = System.currentTimeMillis();
            mCurrentEvent.setLocation(lastLocation.getLocation().getLatitude() + "," + lastLocation.getLocation().getLongitude());

            mLoc = lastLocation;
            lastTime = System.currentTimeMillis();
            // distance traveled on the event
            distance = 0;

            // scheduleTimeout cancels any timer itself before creating the new one.
            scheduleTimeout();
        } else {

            // Keeps the highest speed seen; "5.0" stored and a new 8.0 give "8.0".
            if (lastLocation.getSpeed() > Float.parseFloat(mCurrentEvent.getSpeed())) {
                //set max speed
                mCurrentEvent.setSpeed(String.valueOf(lastLocation.getSpeed()));
            }
                // Adds straight-line metres since the previous crossing, so the total is the sum
                // of hops between crossings.
                distance+= (lastLocation.getLocation().distanceTo(mLoc.getLocation()));
                mLoc = lastLocation;
                lastTime = System.currentTimeMillis();
                resetTimeout();
            }

        }

    private void scheduleTimeout() {
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
            createTimerTask();
            // The window is configured in seconds; 15 gives a 15000 ms delay, restarted by every
            // crossing.
            timer.schedule(timerTask, ConfigValidator.getActiveConfiguration().getPhoneMovementTimeWindow() * 1000);
        }
    }
    public void createTimerTask()
    {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and pushes whatever event is open when it fires.
                pushEvent(mCurrentEvent);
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
        // Pushed before isStarted is cleared so the check in pushEvent passes; clearListeners
        // below then empties the recorded list, this event included.
        if(mCurrentEvent != null) {
            pushEvent(mCurrentEvent);
        }
        isStarted = false;
        mCurrentEvent = null;
        clearListeners();
    }

    @Override
    synchronized void pushEvent(DrivingEvent event) {
        try {
            if (isStarted) {

                cancelTimer();
                // Requires mLoc, so an event is finalized at most once and never before
                // updateCustomerEvent has set it.
                if (event != null && mLoc != null) {
                    CoreLogger.logEntry(true, "PME_PROC", "pushEvent", "A customer phone movement event was detected ");
                    EngineUtils.logUserFriendly("DistractedDrivingTag: A customer phone movement event was detected \n", mContext);
                    event.setTripId(sessionId);
                    event.setSampleCount(1);
                    event.setEndTime(lastTime);
                    event.setTag(mLoc.getLocation().getLatitude() + "," + mLoc.getLocation().getLongitude());
                    event.setAccuracy(EngineUtils.classifySpeed(mLoc.getLocation().getAccuracy()));
                    event.setStartLocation("");
                    event.setEndLocation("");
                    event.setMaxSpeed(0.0f);
                    event.setAverageSpeed(EngineUtils.metersToMiles(distance));
                    // setAverageSpeed gets the summed metres through metersToMiles and setDistance
                    // the elapsed milliseconds lastTime - startTime.
                    event.setDistance(lastTime - startTime);

                    addEvent(event);

                    EngineUtils.fromPhoneEvent(event);

                    if (ConfigManager.getInstance().getDrivingSettings()!=null) {
                        if ((event.getEventType() == 10103) &&
                                ConfigManager.getInstance().hasFlag(4)) {
                            ConfigManager.getInstance();
                        }
                    }
                    CoreLogger.logTagged("PME_PROC", "pushEvent", "addEvents called with Event Type" + event.getEventType() + "  StartTime= "
                             + event.getStartTime() + " EndTime= " + event.getEndTime());
                            // Clearing mLoc marks this event as finalized for later calls.
                            mLoc = null;
                }

            } else {
                CoreLogger.logEntry(true, "PME_PROC", "pushEvent", "isStarted : " + isStarted);
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PME_PROC", "pushEvent", "Exception: " + e.getLocalizedMessage());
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
        CoreLogger.logEntry(true, "PME_PROC", "startProcessing", " Start of startProcessing ");
        // Compared directly with the acos result, so it is read as radians.
        angleThreshold = ConfigValidator.getActiveConfiguration().getAngleChangeThresholdCustomer();
        nextSampleTime = System.currentTimeMillis();
        MotionSensorManager.getInstance(context).registerForMotionSensorUpdate(sensorListener, EngineUtils.getSampleIntervalMs(mContext), 4);
        CoreLogger.logEntry(true, "PME_PROC", "startProcessing", "PhoneMovementEvent Gravitometer data requested ");
        EngineUtils.logUserFriendly("DistractedDrivingTag: PhoneMovementEvent Gravitometer data requested \n", mContext);
    }
}
