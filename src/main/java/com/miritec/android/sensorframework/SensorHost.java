package com.miritec.android.sensorframework;

/**
 * The controller that a {@link SensorSettings} belongs to.
 */
public interface SensorHost<S extends SensorSettings> {
    /**
     * Adds new settings to the host; returns their component id.
     */
    int addComponent(S settings);

    boolean startComponent(S settings);

    boolean stopComponent(S settings);

    void componentPropertyChanged(S settings, String propertyName, Object propertyValue);
}
