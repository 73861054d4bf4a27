package com.selrator.coreEngine.driving.events;

import android.content.Context;

import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.sensors.LocationDataManager;
import com.selrator.coreEngine.sensors.SensorListenerType;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for all in driving event processors.
 *
 * These processors receive each location update while they are started.
 * From these streams of data they have the opportunity to extract various events that happen during
 * a driving session.
 *
 */
public abstract class DrivingEventProcessor {
    protected final EngineController engine;
    protected final Context context;
    protected  String sessionId;

    DrivingEventProcessor(EngineController engine, String sessionId, Context context){
        this.engine = engine;
        this.sessionId = sessionId;
        this.context = context;
    }

    abstract void onStart();
    abstract void onStop();

    /**
     * Holds the events added through addEvent. getListeners returns this same list rather than a
     * copy, so callers see later additions and clears, and nothing here locks it.
     */
    private final List<DrivingEvent> listeners = new ArrayList<>();

    public void addEvent(DrivingEvent event){
        listeners.add(event);
    }

    // When true, only valid locations are passed to onLocationChanged.
    public abstract boolean isLocationFilterEnabled();

    // Fills in a detected event and records it.
    abstract void pushEvent(DrivingEvent event);

    // processors should override this to analyze the data
    // and decide if a driving event has occurred.
    protected abstract void onLocationChanged(LocationPoint locationPoint);

    /**
     * A single listener instance per processor, so the object handed to registerListener in start
     * is the one unregisterListener removes in stop.
     */
    private LocationDataManager.LocationListener locationListener = new LocationDataManager.LocationListener() {
        @Override
        public void onLocation(LocationPoint locationPoint) {
            // if this processor wants to limit what it analyzes, send
            // only valid locations to the handler.
            if (!isLocationFilterEnabled() || locationPoint.isValid()){
                onLocationChanged(locationPoint);
            }
        }
    };


    // the events recorded so far
    public List<DrivingEvent> getListeners(){
        return listeners;
    }


    public void clearListeners() {
         if(listeners.size() > 0) {
             listeners.clear();
         }
    }

    /**
     * Locations are requested before onStart runs, so subclasses may see onLocationChanged before
     * their own start work has finished.
     */
    public void start(){
        // ask for location updates, then start the processor
        LocationDataManager.getInstance(context).registerListener(locationListener, SensorListenerType.CALLBACK);
        onStart();

    }

    public void stop(){
        // stop location updates, then stop the processor
        LocationDataManager.getInstance(context).unregisterListener(locationListener, SensorListenerType.CALLBACK);
        // onStop runs after unregistering, so anything it pushes uses the last location seen
        // before updates stopped.
        onStop();
    }

}
