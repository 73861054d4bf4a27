package com.miritec.android.sensorframework;

/**
 * An error of a sensor: a code with the sensor's name, or a message with its cause.
 */
public class SensorErrorData {
    private final int code;
    private final String message;
    private final Throwable cause;

    public SensorErrorData(int code, String sensorName) {
        this.code = code;
        this.message = sensorName;
        this.cause = null;
    }

    public SensorErrorData(String message, Throwable cause) {
        this.code = 0;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
