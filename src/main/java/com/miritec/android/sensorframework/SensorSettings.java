package com.miritec.android.sensorframework;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One user's settings of a sensor (a "sensor component"): the options it wants, whether it is
 * running, and the listeners that get its events.
 *
 * @param <T> the type of the event data the sensor delivers.
 */
public abstract class SensorSettings<T extends SensorEventData> {
    private static Handler mainHandler;

    private final SensorHost host;
    private final int componentId;
    private final List<SensorEventListener2<T>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean active;

    @SuppressWarnings("unchecked")
    protected SensorSettings(SensorHost<? extends SensorSettings<T>> host) {
        this.host = host;
        this.componentId = ((SensorHost) host).addComponent(this);
    }

    public int getComponentId() {
        return componentId;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public void addListener(SensorEventListener2<T> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SensorEventListener2<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the sensor's updates for these settings.
     *
     * @return true if the settings are running.
     */
    @SuppressWarnings("unchecked")
    public boolean start() {
        if (!active) {
            host.startComponent(this);
        }
        return active;
    }

    /**
     * Stops the sensor's updates for these settings.
     */
    @SuppressWarnings("unchecked")
    public void stop() {
        host.stopComponent(this);
    }

    /**
     * Hands one event to every listener.
     */
    public void dispatchData(T data) {
        for (SensorEventListener2<T> listener : listeners) {
            listener.onEvent(data);
        }
    }

    /**
     * Called by a setter before it stores a new value.
     *
     * @return true if the value changed, so the setter stores it. While the settings run, the host
     * hears of the change once the setter has stored it.
     */
    @SuppressWarnings("unchecked")
    protected boolean updateProperty(final String propertyName, final Object newValue, Object oldValue) {
        if (newValue == null ? oldValue == null : newValue.equals(oldValue)) {
            return false;
        }

        if (active) {
            postToMain(() -> host.componentPropertyChanged(SensorSettings.this, propertyName, newValue));
        }
        return true;
    }

    private static synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
