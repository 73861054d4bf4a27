package com.miritec.android.sensorframework;

import com.miritec.android.sensorframework.logging.LogEvent;
import com.miritec.android.sensorframework.logging.SensorEventLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs one sensor for all of its settings ("components"): starts and stops the sensor's updates
 * for each component through the sensor's {@link UpdateRequester}, and restarts them when a
 * running component's options change.
 *
 * @param <S> the settings type of this sensor.
 * @param <E> the event data type of this sensor.
 * @param <R> the callback type of its update requester.
 */
public abstract class SensorController<S extends SensorSettings<E>, E extends SensorEventData, R>
        implements SensorHost<S> {

    private final SensorComponentManager manager;
    private final UpdateRequester<R> updateRequester;
    private final Class<S> sensorClass;
    private final List<S> components = new ArrayList<>();

    protected SensorController(SensorComponentManager manager, UpdateRequester<R> updateRequester,
                               Class<S> sensorClass) {
        this.manager = manager;
        this.updateRequester = updateRequester;
        this.sensorClass = sensorClass;
        if (manager != null) {
            manager.addController(this);
        }
        log(LogEvent.SENSOR_COMPONENT_FACTORY_INITIALIZE);
    }

    /**
     * The settings class this sensor runs.
     */
    public Class<S> getSensorClass() {
        return sensorClass;
    }

    /**
     * @return true if the sensor exists on this device and the app may use it.
     */
    public boolean isAvailable() {
        return updateRequester != null && updateRequester.isAvailable() && updateRequester.hasPermission();
    }

    /**
     * Creates new settings for this sensor; they are not started yet.
     */
    public S createSettings() {
        log(LogEvent.SENSOR_COMPONENT_FACTORY_NEW_SENSOR_COMPONENT);
        return newSettings();
    }

    /**
     * Stops every component and lets go of the sensor's resources.
     */
    public void release() {
        for (S component : new ArrayList<>(getComponents())) {
            stopComponent(component);
        }
        log(LogEvent.SENSOR_COMPONENT_FACTORY_DEALLOC);
    }

    protected abstract S newSettings();

    protected abstract boolean startSensor(S component);

    protected abstract boolean stopSensor(S component);

    /**
     * Called on the main thread when an option of a running component has changed.
     */
    protected void onPropertyChanged(S component, String propertyName, Object propertyValue) {
    }

    protected UpdateRequester<R> getUpdateRequester() {
        return updateRequester;
    }

    protected SensorComponentManager getManager() {
        return manager;
    }

    /**
     * The components; lock on the collection while iterating it.
     */
    protected Collection<S> getComponents() {
        return components;
    }

    protected S getComponent(int componentId) {
        synchronized (components) {
            for (S component : components) {
                if (component.getComponentId() == componentId) {
                    return component;
                }
            }
        }
        return null;
    }

    /**
     * @return the number of running components.
     */
    protected int getActiveCount() {
        int count = 0;
        synchronized (components) {
            for (S component : components) {
                if (component.isActive()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Stops and starts the updates of a running component again, so that they use its new options.
     */
    protected void restartSensor(S component) {
        synchronized (component) {
            if (component.isActive() && stopSensor(component)) {
                component.setActive(false);
                component.setActive(startSensor(component));
            }
        }
    }

    @Override
    public int addComponent(S settings) {
        int componentId = manager != null ? manager.nextComponentId() : SensorComponentManager.newComponentId();
        synchronized (components) {
            components.add(settings);
        }
        log(LogEvent.SENSOR_COMPONENT_FACTORY_ADD_SENSOR_COMPONENT, componentId);
        return componentId;
    }

    @Override
    public boolean startComponent(S settings) {
        log(LogEvent.SENSOR_COMPONENT_FACTORY_START_REQUESTED_BY_COMPONENT, settings.getComponentId());
        synchronized (settings) {
            if (settings.isActive()) {
                return true;
            }
            synchronized (components) {
                if (!components.contains(settings)) {
                    components.add(settings);
                }
            }
            if (isAvailable() && startSensor(settings)) {
                settings.setActive(true);
                logComponent(LogEvent.SENSOR_COMPONENT_START, settings);
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean stopComponent(S settings) {
        log(LogEvent.SENSOR_COMPONENT_FACTORY_STOP_REQUESTED_BY_COMPONENT, settings.getComponentId());
        boolean stopped = true;
        synchronized (settings) {
            if (settings.isActive()) {
                stopped = stopSensor(settings);
                settings.setActive(false);
                logComponent(LogEvent.SENSOR_COMPONENT_STOP, settings);
            }
        }
        boolean removed;
        synchronized (components) {
            removed = components.remove(settings);
        }
        if (removed) {
            log(LogEvent.SENSOR_COMPONENT_FACTORY_REMOVE_SENSOR_COMPONENT, settings.getComponentId());
        }
        return stopped;
    }

    @Override
    public void componentPropertyChanged(S settings, String propertyName, Object propertyValue) {
        log(LogEvent.SENSOR_COMPONENT_FACTORY_SENSOR_COMPONENT_PROPERTY_CHANGED,
                settings.getComponentId(), propertyName, propertyValue);
        onPropertyChanged(settings, propertyName, propertyValue);
    }

    private void log(LogEvent event, Object... args) {
        SensorEventLogger logger = manager != null ? manager.getLogger() : null;
        if (logger != null) {
            logger.log(event, this, args);
        }
    }

    private void logComponent(LogEvent event, S settings) {
        SensorEventLogger logger = manager != null ? manager.getLogger() : null;
        if (logger != null) {
            logger.log(event, settings);
        }
    }
}
