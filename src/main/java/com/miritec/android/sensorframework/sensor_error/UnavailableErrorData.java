/*
 * Error payload for an unavailable sensor: passes the UNAVAILABLE code and the sensor's name to
 * SensorErrorData.
 */
package com.miritec.android.sensorframework.sensor_error;

import com.miritec.android.sensorframework.SensorErrorCode;
import com.miritec.android.sensorframework.SensorErrorData;

public class UnavailableErrorData extends SensorErrorData {
    public UnavailableErrorData(String sensorName) {
        super(SensorErrorCode.UNAVAILABLE.getCode(), sensorName);
    }
}
