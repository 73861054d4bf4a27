/*
 * Builds a fresh map from event type to whether this device can detect it, using the hardware
 * present. Each call adds exactly five entries. The collision entry comes from
 * AccidentDetectionSupport, which needs both motion sensors.
 */
package com.gallevo.sdk.e;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.gallevo.sdk.GallevoEventType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Which event types this device can detect: speeding needs GPS, braking and acceleration need the
 * accelerometer, phone use needs the gyroscope, and collisions need accident detection.
 */
public final class EventSupport {
    private EventSupport() {
    }

    public static Map<GallevoEventType, Boolean> getSupport(Context context) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager makes both sensor flags false, so every sensor-based entry
        // reports no support.
        boolean accelerometer = sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        boolean gyroscope = sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
        boolean gps = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        // An EnumMap iterates in the enum's declaration order, not in the order of the puts below.
        Map<GallevoEventType, Boolean> support = new EnumMap<>(GallevoEventType.class);
        support.put(GallevoEventType.SPEEDING, gps);
        support.put(GallevoEventType.PHONE_USE, gyroscope);
        support.put(GallevoEventType.HARD_BRAKE, accelerometer);
        support.put(GallevoEventType.AGGRESSIVE_ACCELERATION, accelerometer);
        support.put(GallevoEventType.COLLISION, AccidentDetectionSupport.isSupported(context));
        return support;
    }
}
