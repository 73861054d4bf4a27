/*
 * Writes minimum distance and time, and optionally a provider name, into location sensor settings.
 */
package com.miritec.android.sensorframework.sensor_provider.configurators;

import com.miritec.android.sensorframework.location.LocationSensorSettings;

import io.reactivex.functions.Consumer;

/**
 * Configurator that sets minimal distance and minimal time for location sensor
 */

public class LocationConfigurator implements Consumer<LocationSensorSettings> {

    private final float minDistance;

    private final long minTime;

    private final String provider;

    public LocationConfigurator(float minDistance, long minTime, String provider) {
        this.minDistance = minDistance;
        this.minTime = minTime;
        this.provider = provider;
    }

    public LocationConfigurator(float minDistance, long minTime) {
        // An empty provider marks the provider as unset, so accept leaves the settings' own
        // provider alone.
        this(minDistance, minTime, "");
    }

    @Override
    public void accept(LocationSensorSettings settings) {
        settings.setMinDistance(minDistance);
        settings.setMinTime(minTime);

        // Applies only a non-empty provider; a null provider from the three-argument constructor
        // would throw NullPointerException here.
        if(!provider.isEmpty()) {
            settings.setProvider(provider);
        }
    }

}
