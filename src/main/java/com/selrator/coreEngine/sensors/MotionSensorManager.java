/*
 * Process-wide entry point that routes motion sensor registrations by type code to lazily created
 * accelerometer and gravity managers. A call takes the live path when ReplayConfig reports no stop
 * request. It takes the simulation path only when a stop is requested and replay is neither
 * enabled nor active; in any other state it does nothing. A sub-manager is discarded once its last
 * listener leaves, so the next registration builds a new one with fresh state. Set the provider
 * before registering: each sub-manager copies the reference when built, and one built with null
 * starts nothing.
 */
package com.selrator.coreEngine.sensors;

import android.content.Context;

import com.selrator.coreEngine.mock.ReplayConfig;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.kernel.core.model.SensorSample;

public class MotionSensorManager {
    /**
     * Called once per delivered sample while the sub-manager's lock is held.
     */
    public interface SensorListener<T> {
        void onSample(T sample);
    }

    /**
     * Lazily created singleton; the context from the first getInstance call is kept and later
     * contexts are ignored.
     */
    private static MotionSensorManager instance;
    private Context context;

    private SensorTransitionSource sensorProvider;
    private GravitySensorManager gravityManager;
    private AccelerometerSensorManager accelerometerManager;

    private MotionSensorManager(Context cxt){
        this.context = cxt;
    }

    public static MotionSensorManager getInstance(Context context){
        if (instance == null) {
            synchronized (MotionSensorManager.class) {
                if (instance == null)
                    instance = new MotionSensorManager(context);

            }
        }
        return instance;
    }

    public SensorTransitionSource getSensorProvider(){
        return sensorProvider;
    }

    /**
     * Affects only sub-managers created after this call; existing ones keep the provider they were
     * built with.
     */
    public void setSensorProvider(SensorTransitionSource motionSensorProvider){
        this.sensorProvider = motionSensorProvider;
    }

    // sensorType: 1 = accelerometer, 4 = gravity
    public void unregisterFromMotionSensorUpdate(SensorListener<SensorSample> listener, int sensorType){
        // When a stop is requested but replay is enabled or active, nothing is removed and the
        // listener stays registered.
        switch (sensorType){
            case 4:
                if(gravityManager != null) {
                    if (!ReplayConfig.getInstance().isStopRequested()) {
                        if (gravityManager.unRegisterFromSensorUpdates(listener)) {
                            // Dropped so the next registration starts with an empty list and no
                            // stored rate.
                            gravityManager = null;
                        }
                    } else {
                        if (!ReplayConfig.getInstance().isReplayEnabled() && !ReplayConfig.getInstance().isActive()) {
                            if (gravityManager.unRegisterFromSensorUpdatesInSimulation(listener)) {
                                gravityManager = null;
                            }
                        }
                    }
                }
                break;
            case 1:
                if(accelerometerManager != null) {
                    if (!ReplayConfig.getInstance().isStopRequested()) {
                        if (accelerometerManager.unRegisterFromSensorUpdates(listener)) {
                            accelerometerManager = null;
                        }
                    } else {
                        if (!ReplayConfig.getInstance().isReplayEnabled() && !ReplayConfig.getInstance().isActive()) {
                            if (accelerometerManager.unRegisterFromSensorUpdatesInSimulation(listener)) {
                                accelerometerManager = null;
                            }
                        }
                    }
                }
                break;
            default:
                CoreLogger.logTagged("SEN_MGR", "unregisterFromMotionSensorUpdate", "default case");
        }
    }

    /**
     * The live path uses the rate and the simulation path ignores it; a manager is created even
     * when neither path applies, and it then holds no listeners.
     */
    public void registerForMotionSensorUpdate(SensorListener<SensorSample> listener, int sampleRate, int sensorType) {
        switch (sensorType) {
            case 4:
                if (gravityManager == null) {
                    gravityManager = new GravitySensorManager(context, sensorProvider);
                }
                if (!ReplayConfig.getInstance().isStopRequested()) {
                    gravityManager.registerForSensorUpdates(listener, sampleRate);
                } else {
                    if (!ReplayConfig.getInstance().isReplayEnabled() && !ReplayConfig.getInstance().isActive()) {
                        gravityManager.registerForSensorUpdatesInSimulation(listener);
                    }
                }
                break;
            case 1:
                if (accelerometerManager == null) {
                    accelerometerManager = new AccelerometerSensorManager(context, sensorProvider);
                }
                if (!ReplayConfig.getInstance().isStopRequested()) {
                    accelerometerManager.registerForSensorUpdates(listener, sampleRate);
                } else {
                    if (!ReplayConfig.getInstance().isReplayEnabled() && !ReplayConfig.getInstance().isActive()) {
                        accelerometerManager.registerForSensorUpdatesInSimulation(listener);
                    }
                }
                break;
            default:
                CoreLogger.logTagged("SEN_MGR", "registerForMotionSensorUpdate", "default case");
        }
    }
}
