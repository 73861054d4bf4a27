/*
 * Base for monitors fed by LocationDataManager. start registers an internal listener and stop
 * unregisters it, and each location that passes an AccuracyFilter is handed to the subclass's
 * onLocationUpdate. A subclass that overrides start or stop must call super, or the listener is
 * never registered or is never removed.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.Context;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.driving.filter.AccuracyFilter;
import com.selrator.coreEngine.driving.filter.LocationFilter;
import com.selrator.coreEngine.sensors.LocationDataManager;
import com.selrator.coreEngine.sensors.SensorListenerType;

/**
 * This Monitor sends location updates to its implementations
 *
 */
public abstract class LocationDrivingMonitor extends DrivingMonitor {
    private final LocationDataManager locationDataManager;
    /**
     * Locations for which shouldFilter returns true are dropped before any subclass sees them.
     */
    private LocationFilter locationFilter = new AccuracyFilter();
    private LocationDataManager.LocationListener locationListener = new LocationDataManager.LocationListener()
	{
        @Override
        public void onLocation(LocationPoint locationPoint) {
            if (!locationFilter.shouldFilter(locationPoint)) {
                onLocationUpdate(locationPoint);
            }
        }
    };

	public LocationDrivingMonitor(Context context, EngineController engine) {
		super(context, engine);
        // Obtained once at construction, so start and stop register and unregister on the same
        // manager instance.
        locationDataManager = LocationDataManager.getInstance(context);
    }

    /**
     * to be overridden by subclass
     */
    abstract public void onLocationUpdate(LocationPoint locationPoint);

    @Override
    public void start() {
        locationDataManager.registerListener(locationListener, SensorListenerType.CALLBACK);
    }

    @Override
    public void stop() {
        locationDataManager.unregisterListener(locationListener, SensorListenerType.CALLBACK);
    }
}
