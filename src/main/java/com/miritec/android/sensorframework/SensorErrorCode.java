/*
 * Kinds of sensor error, each carrying the fixed int code that getCode returns.
 */
package com.miritec.android.sensorframework;

public enum SensorErrorCode {
    UNAVAILABLE(1),
    DESTROYED(2);

    private final int code;

    SensorErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
