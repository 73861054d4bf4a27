/*
 * Manages one gravity sample stream shared by many listeners, fed either through the sensor
 * provider or by a MockSensorFileReader replaying a file with type 4. Both paths end in
 * processGravityData, which hands every sample to all listeners with no gate and, once the engine
 * is ready, appends it to a CSV log. The first registration starts the source, and the last
 * removal stops it and flushes the log. The instance monitor guards the list and rate.
 */
package com.selrator.coreEngine.sensors;

import android.content.Context;
import android.hardware.SensorEvent;

import com.selrator.coreEngine.mock.BufferedCsvWriter;
import com.selrator.coreEngine.mock.MockSensorFileReader;
import com.selrator.coreEngine.mock.ReplayConfig;
import com.selrator.coreEngine.sensors.MotionSensorManager.SensorListener;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.selrator.kernel.core.model.SensorSample;
import com.selrator.sensors.SensorController;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.sensors.listener.TransitionListener;

import java.util.ArrayList;
import java.util.List;

public class GravitySensorManager extends BaseSensorManager<SensorSample> {

    /**
     * Replay reader for simulation; started by the first simulation listener, then stopped and
     * dropped by the last.
     */
    private MockSensorFileReader simulationSensor;
    /**
     * Duplicates are kept, so a listener registered twice gets each sample twice.
     */
    private List<SensorListener<SensorSample>> listeners = new ArrayList<>();
    /**
     * Created on the first sample seen while the engine is ready and reused afterwards; the last
     * unregister only flushes it.
     */
    private BufferedCsvWriter dataLogger;
    /**
     * Never reset when listeners leave; a first listener after an empty list always restarts
     * updates because of the size check.
     */
    private int updateRate;

    GravitySensorManager(Context context, SensorTransitionSource source) {
        super(context, source);
    }

    /**
     * Reads from ReplayConfig's log path, whereas the accelerometer reads the output path; starts
     * nothing when there is no provider.
     */
    private void startGravitySimulation() {
        if (provider != null) {
            CoreLogger.logEntry(true, "GSD_MGR", "startGravitySensorUpdatesInSimulation", "Gravity " + (provider instanceof SensorController));

            simulationSensor = new MockSensorFileReader(context, new GravitySimulationListener(), ReplayConfig.getInstance().getLogPath(), 4);
            simulationSensor.start();
        } else {
            CoreLogger.logEntry(true, "GSD_MGR", "startGravitySensorUpdatesInSimulation", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * Creates a new GravitySensorListener and hands it with the rate to the provider; this runs
     * again for each lower rate request.
     */
    private void startGravityUpdates(int sampleRate) {
        if (provider != null) {
            CoreLogger.logEntry(true, "GSD_MGR", "startGravitySensorUpdates", "Gravity " + (provider instanceof SensorController));


            provider.unregisterSensorListener(new GravitySensorListener(), sampleRate);
        } else {
            CoreLogger.logEntry(true, "GSD_MGR", "startGravitySensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * Returns whether any listener was present, though processGravityData ignores the result;
     * delivery runs under the monitor the register methods use.
     */
    private boolean notifyListeners(SensorSample sample) {
        synchronized (this) {
            if (listeners.size() > 0) {
                for (int supplierCount = 0; supplierCount < listeners.size(); supplierCount++) {
                    listeners.get(supplierCount).onSample(sample);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the provider; the caller handles the listener list and the log.
     */
    private void stopGravityUpdates() {
        if (provider != null) {
            CoreLogger.logEntry(true, "GSD_MGR", "stopGravitySensorUpdates", "");
            provider.release();
        } else {
            CoreLogger.logEntry(true, "GSD_MGR", "stopGravitySensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * No gate sits before the listeners here: each sample is delivered first, then logged while
     * the engine is ready.
     */
    private void processGravityData(SensorSample sample) {
        notifyListeners(sample);
        if (EngineUtils.isEngineReady()) {
            if (dataLogger == null) {
                dataLogger = new BufferedCsvWriter(DataPaths.getGravityFile(), ExecutorRegistry.getGravityExecutor());
            }
            dataLogger.append2(sample.toString());
        }
    }

    private class GravitySensorListener implements TransitionListener {

        public void onSensorEvent(SensorEvent event) {
            if (event != null) {
                try {
                    // Builds the sample from the mapped sensor type, the values, the event
                    // timestamp and wall-clock time; exceptions are printed and swallowed.
                    SensorSample sample = new SensorSample(EngineUtils.mapActivityCode(event.sensor.getType()), event.values, event.timestamp, System.currentTimeMillis());
                    processGravityData(sample);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                CoreLogger.logEntry(true, "GSD_MGR", "GravitySensorListener", "SensorEvent is null");
            }
        }

        @Override
        public void onError(ErrorInfo error) {
            if (error != null) {
                CoreLogger.logEntry(true, "GSD_MGR", "onSensorError", String.valueOf(error.getCode()));
                // Forwards the error to ErrorManager, with the LocalizedDescription entry of the
                // additional info as its message.
                ErrorManager.getInstance().publishError(new com.selrator.coreEngine.model2.ErrorInfo(
                        error.getCategory(),
                        error.getCode(),
                        (String) error.getAdditionalInfo().get("LocalizedDescription")));
            } else {
                CoreLogger.logEntry(true, "GSD_MGR", "GravitySensorListener", "SensorError is null");
            }
        }

        @Override
        public void onResult(Object update) {
            onSensorEvent((SensorEvent) update);
        }
    }

    private class GravitySimulationListener implements TransitionListener {
        /**
         * Null replay samples are logged and skipped.
         */
        public void onResult(SensorSample sample) {
            if (sample != null)
                processGravityData(sample);
            else
                CoreLogger.logEntry(true, "GSD_MGR", "SimulationGravitySensorListener", "SensorEvent is null");
        }

        @Override
        public void onError(ErrorInfo error) {
            CoreLogger.logEntry(true, "GSD_MGR", "onSensorError", String.valueOf(error.getCode()));
            ErrorManager.getInstance().publishError(new com.selrator.coreEngine.model2.ErrorInfo(
                    error.getCategory(),
                    error.getCode(),
                    (String) error.getAdditionalInfo().get("LocalizedDescription")));
        }

        @Override
        public void onResult(Object update) {
            // The cast selects the SensorSample overload above instead of recursing.
            onResult((SensorSample) update);
        }
    }

    /**
     * Restarts live updates when no rate is stored, the list was empty, or the new rate is lower.
     * Example: the first listener at 60 starts updates at 60; a second at 40 restarts them at 40;
     * a third at 80 joins without a restart.
     */
    public void registerForSensorUpdates(SensorListener<SensorSample> listener, int sampleRate) {
        CoreLogger.logEntry(true, "GSD_MGR", "registerForSensorUpdates", "Listener size : " + listeners.size());
        synchronized (this) {
            listeners.add(listener);
            if (this.updateRate == 0 || ((sampleRate < this.updateRate) || listeners.size() == 1)) {
                this.updateRate = sampleRate;
                startGravityUpdates(this.updateRate);
            }
        }
    }

    /**
     * Returns true only when the list ends empty, after releasing the provider and flushing the
     * log; the caller then discards this manager.
     */
    public boolean unRegisterFromSensorUpdates(SensorListener<SensorSample> listener) {
        CoreLogger.logEntry(true, "GSD_MGR", "unRegisterFromSensorUpdates", "Listener size : " + listeners.size());
        synchronized (this) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                stopGravityUpdates();
                if (dataLogger != null)
                    dataLogger.flush();
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first simulation listener starts the reader; later ones join the same replay.
     */
    public void registerForSensorUpdatesInSimulation(SensorListener<SensorSample> listenerOutput) {
        CoreLogger.logEntry(true, "GSD_MGR", "registerForSensorUpdateInSimulation", "Listener size : " + listeners.size());
        synchronized (this) {
            listeners.add(listenerOutput);
            if (listeners.size() == 1)
                startGravitySimulation();
        }
    }

    /**
     * On the last removal, stops and discards the reader, flushes the log, overwrites
     * ReplayConfig's log path and returns true; otherwise returns false and the replay continues.
     */
    public boolean unRegisterFromSensorUpdatesInSimulation(SensorListener<SensorSample> listenerOutput) {
        CoreLogger.logEntry(true, "GSD_MGR", "unRegisterFromSensorUpdatesInSimulation", "Listener size : " + listeners.size());
        synchronized (this) {
            listeners.remove(listenerOutput);
            if (listeners.size() == 0) {
                if (simulationSensor != null)
                    simulationSensor.stop();
                simulationSensor = null;
                if (dataLogger != null)
                    dataLogger.flush();
                ReplayConfig.getInstance().setLogPath("");
                return true;
            }
        }
        return false;
    }
}
