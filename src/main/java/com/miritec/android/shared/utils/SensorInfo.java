/*
 * Describes the device's default sensor of a given type as a JSON object of its hardware
 * attributes. It adds a normalised vendor and an upper-cased name so that reports from different
 * devices can be grouped. A missing sensor service, no default sensor of that type, or a JSON
 * error each yields an empty object rather than null.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.miritec.utils360.error_handling.Preconditions;

public class SensorInfo {
    /**
     * Grab attributes of an individual sensor and return as a JSONObject.
     * Return empty JSONObject is sensor of sensorType is not found.
     */
    public static JSONObject getSensorInfo(int sensorType, Context context) {
        Preconditions.assertNotNull(context);
        // getSystemService can return null, and that case falls through to the empty object.
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            Sensor sensor = manager.getDefaultSensor(sensorType);
            if (sensor != null) {
                try {
                    JSONObject args = new JSONObject();
                    // putOpt skips null values, so a sensor that reports no name or vendor simply
                    // lacks that key.
                    args.putOpt("name", sensor.getName()).putOpt("vendor", sensor.getVendor()).putOpt("version", sensor.getVersion());
                    args.putOpt("resolution", sensor.getResolution()).putOpt("power", sensor.getPower()).putOpt("minDelay", sensor.getMinDelay());
                    // Float values go in as numbers. A NaN or infinite value makes JSONObject
                    // throw, which reaches the catch and returns the empty object.
                    args.putOpt("maxRange", sensor.getMaximumRange()).putOpt("fifoMax", sensor.getFifoMaxEventCount()).putOpt("fifoReserved", sensor.getFifoReservedEventCount());
                    args.putOpt("normalizedVendor", normalizeVendor(sensor)).putOpt("normalizedName", normalizeName(sensor));
                    // These two keys are added only on versions whose Sensor class has the getter,
                    // so older devices report fewer keys.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                        args.putOpt("stringType", sensor.getStringType());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        args.putOpt("isWakeUpSensor", sensor.isWakeUpSensor());
                    return args;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return new JSONObject();
    }

    // Map the different spellings of a sensor vendor to one vendor name.
    private static String normalizeVendor(Sensor sensor) {
        // Matching is exact and case-sensitive, so only the listed spellings are merged. Any other
        // vendor string, including an unlisted capitalisation, comes back unchanged, and a null
        // vendor stays null.
        String vendor = sensor.getVendor();
        if (vendor != null) {
            switch (vendor) {
                case "Bosch BMA222E":
                case "Bosch Corporation":
                case "BOSCH":
                case "Bosch Sensortec, GmbH":
                case "Bosch Sensortec":
                case "Bosch Sensortec GmbH":
                case "Bosch, Inc.":
                case "BOSCH, Inc.":
                case "bosch":
                case "Bosh":
                case "BST":
                case "Bosch":
                    return "Bosch";
                case "Invensense Inc.":
                case "invensense":
                case "INVENSENSE":
                case "InvenSense":
                case "TDK-Invensense":
                case "Invensense":
                    return "Invensense";
                case "STMicro":
                case "ST Micro":
                case "STMicroelectronics_mems":
                case "STMicroelectronics":
                case "ST_LIS3DH":
                case "STM":
                case "st":
                case "ST Microelectronics":
                case "ST Corporation":
                case "st digital mems sensor":
                case "STK":
                case "ST":
                    return "STMicroelectronics";
                case "akm":
                case "AKM":
                case "Asahi Kasei Microdevices":
                    return "Asahi Kasei Microdevices";
            }
        }
        return vendor;
    }

    // Upper-case the sensor name so differently-cased names of the same sensor match.
    private static String normalizeName(Sensor sensor) {
        // Locale.US keeps the result the same whatever the device locale, since some locales
        // upper-case letters such as i differently.
        String name = sensor.getName();
        return (name != null) ? name.toUpperCase(Locale.US) : null;
    }
}
