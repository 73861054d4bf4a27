/*
 * Turns each unlock of the device during a drive into a phone-usage driving event. onStart
 * registers a receiver for ACTION_USER_PRESENT. Every unlock while the engine mode is 1 goes to
 * trackPhoneUsage, which either opens a new event or extends the open one, and restarts a one-shot
 * timer each time. The event is closed by pushEvent, either when the timer fires after the
 * configured window passes with no further unlock, or from onStop. pushEvent fills in the summary
 * fields, records the event and resets the shared state. onLocationChanged only caches the newest
 * fix, which is sampled at each unlock to track speed and distance.
 */
package com.selrator.coreEngine.driving.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.config2.ConfigManager;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneUsageProcessor extends DrivingEventProcessor {
    /**
     * These four fields are static, so the open event's state is shared by every instance of this
     * class; pushEvent resets all of them once an event is recorded.
     */
    private static float distanceMeters = 0;
    private static long lastUpdateTime = 0L;
    private static long startTime = 0L;
    private static DrivingEvent currentEvent;
    /**
     * Fix sampled at the most recent unlock of the open event; null means no fix has been taken
     * yet, and pushEvent refuses to record the event without one.
     */
    private LocationPoint startLocation = null;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Written by onLocationChanged without the lock and read inside the synchronized methods, so
     * it is volatile for visibility across threads.
     */
    private volatile LocationPoint latestLocation;
    private Context mContext;
    /**
     * Set only when receiver registration succeeds and cleared by onStop; pushEvent does nothing
     * while it is false.
     */
    private boolean started = false;

    public PhoneUsageProcessor(EngineController controller, String name, Context context) {
        super(controller, name, context);
        mContext = context;
    }

    //Phone usage start
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || intent.getAction() == null) {
                CoreLogger.logEntry(true, "PUE_PROC", "onReceive", "intent is null");
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // Unlocks are tracked only while the engine mode is 1; all others are ignored.
                if (DrivingEngineManager.getInstance().getEngineMode() == 1) {
                    trackPhoneUsage();
                }
            }
        }
    };

    private synchronized void trackPhoneUsage() {
        try {
            // An open event is recognised by a sampled fix or a pending timer; a timer alone means
            // the event was opened before any fix had arrived.
            if (startLocation != null || timer != null) {
                // Each further unlock restarts the full window, so the event stays open as long as
                // unlocks keep arriving within it.
                refreshTimer();
                if (latestLocation != null) {
                    // If the event opened with no fix, the first fix to become available supplies
                    // its starting speed and location.
                    if (startLocation == null) {
                        startLocation = latestLocation;
                        currentEvent.setSpeed(String.valueOf(latestLocation.getSpeed()));
                        currentEvent.setLocation(latestLocation.getLocation().getLatitude() + "," + latestLocation.getLocation().getLongitude());
                    }
                    // The event keeps speed as a String, so the running maximum is parsed back to
                    // a float before comparing.
                    if (latestLocation.getSpeed() > Float.parseFloat(currentEvent.getSpeed())) {
                        currentEvent.setSpeed(String.valueOf(latestLocation.getSpeed()));
                    }

                    // Adds the straight-line distance since the previous unlock's fix; for
                    // example, fixes 120 m apart at two unlocks add 120 to distanceMeters, while a
                    // freshly set startLocation adds 0.
                    distanceMeters = distanceMeters + latestLocation.getLocation().distanceTo(startLocation.getLocation());

                    startLocation = latestLocation;
                } else {
                    CoreLogger.logEntry(true, "PUE_PROC", "trackPhoneUsageEvent", "objLocationEx is null in else");
                }
                // This becomes the event's end time, so the event ends at the latest unlock, not
                // when the timer fires.
                lastUpdateTime = System.currentTimeMillis();
            } else {
                CoreLogger.logEntry(true, "PUE_PROC", "trackPhoneUsageEvent", "A customer phone usage event was initiated");
                EngineUtils.logUserFriendly("DistractedDrivingTag: A customer phone usage event was initiated \n", mContext);

                currentEvent = new DrivingEvent();
                // phone usage event type
                currentEvent.setEventType(10104);

                currentEvent.setStartTime(System.currentTimeMillis());

                // Kept apart from the event so pushEvent can compute the duration from it.
                startTime = System.currentTimeMillis();

                if (latestLocation != null) {
                    startLocation = latestLocation;
                    currentEvent.setSpeed(String.valueOf(latestLocation.getSpeed()));

                    currentEvent.setLocation(latestLocation.getLocation().getLatitude() + "," + latestLocation.getLocation().getLongitude());
                } else {
                    CoreLogger.logEntry(true, "PUE_PROC", "trackPhoneUsageEvent", "objLocationEx is null");
                }

                lastUpdateTime = System.currentTimeMillis();

                distanceMeters = 0; //For a new event

                //Initiate the timer, this will be canceled later if required
                startTimer();
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PUE_PROC", "trackPhoneUsageEvent", "Exception:" + e.getLocalizedMessage());
        }
    }

    private void startTimer() {

        // cancelTimer leaves timer null in every case, so the check below passes and each call
        // replaces the old Timer with a fresh one.
        cancelTimer();

        if (timer == null) {
            timer = new Timer();
            createTimerTask();

            // The configured window is in seconds; for example, a window of 30 schedules the push
            // 30000 ms after the latest unlock.
            timer.schedule(timerTask, (ConfigValidator.getActiveConfiguration().getPhoneUsageTimeWindow() * 1000));
        }
    }

    private void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the receiver's, and pushes whatever event is
                // current when it fires, unless a later unlock has replaced this task.
                synchronized (PhoneUsageProcessor.this) {
                    // Timer.cancel does not stop a task that is already running, so a task that
                    // fired just as an unlock replaced it finds timerTask changed and pushes
                    // nothing.
                    if (timerTask == this) {
                        pushEvent(currentEvent);
                    }
                }
            }
        };
    }

    private void refreshTimer() {
        // The lock is reentrant, so this works while trackPhoneUsage already holds it.
        synchronized (this) {
            startTimer();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStop() {
        // Pushed before started is cleared, because pushEvent ignores every event once started is
        // false.
        if (currentEvent != null)
            pushEvent(currentEvent);
        started = false;

        try {
            // Android throws if the receiver was never registered, as happens when onStart failed;
            // the catch only logs it.
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PUE_PROC", "stopProcessing", "Exception: on UnregisterReceiver :  " + e.getLocalizedMessage());
        }

        clearListeners();
    }

    @Override
    synchronized void pushEvent(DrivingEvent eventBean) {
        try {
            if (started) {
                // Cancelling first stops a pending timer from pushing this event a second time. It
                // also means a rejected event is dropped, since the next unlock then finds no
                // timer and no fix and opens a new event.
                cancelTimer();

                if (eventBean == null || startLocation == null) {
                    CoreLogger.logEntry(true, "PUE_PROC", "pushEvent", "EventBean / CurrentMarker Location object Null - Event not pushed ");
                    return;
                }

                CoreLogger.logEntry(true, "PUE_PROC", "pushEvent", "A customer phone usage event was detected");
                EngineUtils.logUserFriendly("DistractedDrivingTag: A customer phone usage event was detected \n", mContext);

                eventBean.setTripId(sessionId);
                eventBean.setSampleCount(1);
                eventBean.setEndTime(lastUpdateTime);
                // By now startLocation holds the fix from the latest unlock, because
                // trackPhoneUsage advances it at each sample.
                eventBean.setTag(startLocation.getLocation().getLatitude() + "," + startLocation.getLocation().getLongitude());
                eventBean.setAccuracy(EngineUtils.classifySpeed(startLocation.getLocation().getAccuracy()));

                eventBean.setStartLocation("");
                eventBean.setEndLocation("");
                eventBean.setMaxSpeed(0);
                eventBean.setAverageSpeed(EngineUtils.metersToMiles(distanceMeters)); // here Average Speed Speed here means distance for event
                // distance carries the duration in milliseconds; for example, a start of 1000 and
                // a last update of 61000 give 60000.
                eventBean.setDistance(Math.abs(lastUpdateTime - startTime));

                addEvent(eventBean);

                EngineUtils.fromPhoneEvent(eventBean);

                if (ConfigManager.getInstance().getDrivingSettings() != null) {
                    if (eventBean.getEventType() == 10104
                            && ConfigManager.getInstance().hasFlag(3)) {
                        ConfigManager.getInstance();
                    }
                }

                // Clearing this state, together with the timer cancelled above, makes the next
                // unlock open a new event.
                startLocation = null;
                distanceMeters = 0;
                lastUpdateTime = 0;
                startTime = 0;
                currentEvent = null;

                CoreLogger.logTagged("PUE_PROC", "pushEvent", "addEvents called with Event Type" + eventBean.getEventType() + "  StartTime= " + eventBean.getStartTime() + " EndTime= " + eventBean.getEndTime());
            } else {
                CoreLogger.logEntry(true, "PUE_PROC", "pushEvent", "isStarted : " + started);
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PUE_PROC", "pushEvent", "Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isLocationFilterEnabled() {
        return false;
    }

    @Override
    protected void onLocationChanged(LocationPoint locationPoint) {
        this.latestLocation = locationPoint;
    }

    @Override
    void onStart() {
        if (context != null) {
            //Phone usage start
            try {
                final IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.registerReceiver(screenReceiver, filter);
                CoreLogger.logEntry(true, "PUE_PROC", "startProcessing", "Registered");
                started = true;
            } catch (Exception e) {
                CoreLogger.logEntry(true, "PUE_PROC", "startProcessing", "IntentFilter registration Exception: " + e.getLocalizedMessage());
            }
        } else {
            CoreLogger.logEntry(true, "PUE_PROC", "startProcessing", "mContext null - not registering");
        }
    }
}
