/*
 * Error payload for a destroyed sensor: passes the DESTROYED code and the sensor's name to
 * SensorErrorData.
 */
package com.miritec.android.sensorframework.sensor_error;

import com.miritec.android.sensorframework.SensorErrorCode;
import com.miritec.android.sensorframework.SensorErrorData;

public class DestroyedErrorData extends SensorErrorData {
    public DestroyedErrorData(String sensorName) {
        super(SensorErrorCode.DESTROYED.getCode(), sensorName);
    }
}
