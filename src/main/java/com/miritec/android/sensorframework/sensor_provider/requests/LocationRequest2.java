/*
 * Request for location updates keyed on LocationSensorSettings.class; its two constructors differ
 * only in whether a provider name is set.
 */
package com.miritec.android.sensorframework.sensor_provider.requests;

import com.miritec.android.sensorframework.location.LocationEventData;
import com.miritec.android.sensorframework.location.LocationSensorSettings;
import com.miritec.android.sensorframework.sensor_provider.SensorRequest;
import com.miritec.android.sensorframework.sensor_provider.configurators.LocationConfigurator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class LocationRequest2 extends SensorRequest<LocationSensorSettings, LocationEventData> {


    /**
     * Builds the configurator with an empty provider, so the settings keep their own provider.
     */
    public LocationRequest2(Object owner, float minDistance, long minTime,
                            Consumer<Observable<LocationEventData>> dataSource) {
        super(owner, dataSource, new LocationConfigurator(minDistance, minTime), LocationSensorSettings.class);
    }

    /**
     * Passes the provider on; an empty string behaves like the other constructor, and null fails
     * when the settings are configured.
     */
    public LocationRequest2(Object owner, float minDistance, long minTime, String provider,
                            Consumer<Observable<LocationEventData>> dataSource) {
        super(owner, dataSource, new LocationConfigurator(minDistance, minTime, provider), LocationSensorSettings.class);
    }
}
