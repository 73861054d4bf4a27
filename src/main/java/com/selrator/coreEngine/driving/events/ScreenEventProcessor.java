/*
 * Turns screen-off and user-present broadcasts into single-point driving events stamped with the
 * latest location. onStart registers one receiver for both actions; while the driving engine
 * reports mode 1, each broadcast builds an event of type 101 or 102 and passes it to pushEvent.
 * pushEvent fills time, location, accuracy and speed from lastLocation, records the event and
 * hands it to EngineUtils.fromPhoneEvent. onStop unregisters the receiver and drops the recorded
 * events.
 */
package com.selrator.coreEngine.driving.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.config2.ConfigManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class ScreenEventProcessor extends DrivingEventProcessor {

    /**
     * Holds only the event being built by the receiver and is reset after a push.
     */
    private DrivingEvent currentEvent;
    private LocationPoint lastLocation;

    public ScreenEventProcessor(EngineController engine, String sessionId, Context context) {
        super(engine,sessionId,context);
    }

    @Override
    public void onStop() {
        // unregisterReceiver removes the receiver for both filters it was registered with.
        context.unregisterReceiver(screenReceiver);
        clearListeners();
    }

    @Override
    void pushEvent(DrivingEvent event) {
        try {
            // Without a location update yet, the event is dropped with no log entry.
            if (lastLocation != null) {

                event.setTripId(sessionId);
                event.setSampleCount(1);
                // Start and end are the same instant, making the event a point in time.
                event.setStartTime(System.currentTimeMillis());
                event.setEndTime(System.currentTimeMillis());
                event.setLocation(lastLocation.getLocation().getLatitude() + "," + lastLocation.getLocation().getLongitude());
                event.setTag(lastLocation.getLocation().getLatitude() + "," + lastLocation.getLocation().getLongitude());
                event.setAccuracy(EngineUtils.classifySpeed(lastLocation.getLocation().getAccuracy()));
                // The location's speed is converted by toMph and stored as text.
                event.setSpeed(String.valueOf(EngineUtils.toMph(lastLocation.getLocation().getSpeed())));
                event.setStartLocation("");
                event.setEndLocation("");
                event.setMaxSpeed(0.0f);
                event.setAverageSpeed(0.0f);
                event.setDistance(0.0);
                addEvent(event);

                EngineUtils.fromPhoneEvent(event);

                if (ConfigManager.getInstance().getDrivingSettings() != null) {
                    // 101 = screen off, 102 = screen on
                    if (event.getEventType() == 101 &&
                            ConfigManager.getInstance().hasFlag(1) ||
                            event.getEventType() == 102 &&
                                    ConfigManager.getInstance().hasFlag(2)) {
                        ConfigManager.getInstance();
                    }
                }

                currentEvent = null;
                CoreLogger.logEntry(true, "PE_PROC", "pushEvent", "addEvents called with Event Type" + event.getEventType());
            }
        }catch (Exception e){
            CoreLogger.logEntry(true, "PE_PROC", "pushEvent", "Exception: " + e.getLocalizedMessage());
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

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null && intent.getAction()!=null) {
                // Broadcasts are turned into events only while getEngineMode() returns 1;
                // otherwise they are ignored.
                if ((DrivingEngineManager.getInstance().getEngineMode() == 1)) {
                    // Created only in mode 1, so broadcasts in other modes leave no trace.
                    currentEvent = new DrivingEvent();

                    // Only these two actions are registered, so one of the two types is always set
                    // here.
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        currentEvent.setEventType(101);

                    } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        currentEvent.setEventType(102);
                    }
                    pushEvent(currentEvent);
                }
            } else{
                CoreLogger.logEntry(true, "PE_PROC", "onReceive", "intent is null");
            }
        }
    };

    @Override
    void onStart() {
        String status;
        if(context!=null) {
            IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            // Registering the same receiver twice adds a second filter; ACTION_SCREEN_OFF is only
            // delivered to receivers registered at runtime like this.
            context.registerReceiver(screenReceiver, screenOffFilter);
            context.registerReceiver(screenReceiver, userPresentFilter);
            status = "Registered";
        }else{
            status = "mContext null - not registering";
        }
        CoreLogger.logEntry(true, "PE_PROC", "startProcessing", status);
    }

}
