/*
 * Manages one accelerometer sample stream shared by many listeners. The stream is fed either live
 * by the sensor provider or in simulation by a MockSensorFileReader replaying a file. Both sources
 * end in processAccelerometerData, which passes each sample through an IntervalGate to the
 * listeners and, once the engine is ready, appends it to a CSV log. The listener list, gate,
 * logger and rate are shared by both paths, and the register methods guard them with the instance
 * monitor. The first registration starts the source, and removing the last listener stops it and
 * flushes the log.
 */
package com.selrator.coreEngine.sensors;

import android.content.Context;
import android.hardware.SensorEvent;

import com.selrator.coreEngine.driving.filter.IntervalGate;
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

public class AccelerometerSensorManager extends BaseSensorManager<SensorSample> {

    /**
     * Replays samples from file in simulation mode; created by startAccelerometerSimulation, then
     * stopped and dropped when the last simulation listener leaves.
     */
    private MockSensorFileReader simulationSensor;
    /**
     * Gate consulted before listeners are notified; it is null until a start method runs and set
     * back to null on stop, and while null, samples skip listeners but are still logged.
     */
    private IntervalGate motionFilter;
    /**
     * Plain ArrayList, so duplicates are kept: a listener added twice is called twice per sample,
     * and each remove drops one copy.
     */
    private List<SensorListener<SensorSample>> listeners = new ArrayList<>();
    /**
     * Created lazily on the first sample seen while the engine is ready; the last unregister
     * flushes it but keeps it, so later samples go through the same writer.
     */
    private BufferedCsvWriter dataLogger;
    /**
     * Rate last handed to the provider; it is never reset when listeners leave, so a first
     * listener after an empty list restarts updates through the size check regardless of this
     * value.
     */
    private int updateRate;


    /**
     * Package-private: instances come from MotionSensorManager, which passes its current sensor
     * provider.
     */
    AccelerometerSensorManager(Context context, SensorTransitionSource source) {
        super(context, source);
    }

    /**
     * Builds a fresh gate and starts a reader over ReplayConfig's output path with type 1, whose
     * callbacks enter processAccelerometerData through AccelerometerSimulationListener; with no
     * provider nothing starts.
     */
    private void startAccelerometerSimulation() {
        if (provider != null) {
            motionFilter = new IntervalGate(2E07);
            CoreLogger.logEntry(true, "ACC_D_MGR", "startAccelerometerSensorUpdatesInSimulation", "Accelerometer " + (provider instanceof SensorController));
            simulationSensor = new MockSensorFileReader(this.context, new AccelerometerSimulationListener(), ReplayConfig.getInstance().getOutputPath(), 1);
            simulationSensor.start();
        } else {
            CoreLogger.logEntry(true, "ACC_D_MGR", "startAccelerometerSensorUpdatesInSimulation", "Sensor Provider instance is NULL !!");
        }
    }


    /**
     * Replaces the gate and registers a new AccelerometerSensorListener with the provider at the
     * given rate; this runs again each time a lower rate is requested.
     */
    private void startAccelerometerUpdates(int sampleRate) {
        if (provider != null) {
            motionFilter = new IntervalGate(2E07);
            CoreLogger.logEntry(true, "ACC_D_MGR", "startAccelerometerSensorUpdates", "Accelerometer " + (provider instanceof SensorController));
            provider.registerSensorListener(new AccelerometerSensorListener(), sampleRate);
        } else {
            CoreLogger.logEntry(true, "ACC_D_MGR", "startAccelerometerSensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * Iterates under the same monitor the register methods hold, so another thread cannot change
     * the list mid-loop; listener callbacks run while that lock is held.
     */
    private void notifyListeners(SensorSample sample) {
        synchronized (this) {
            if (listeners.size() > 0) {
                for (int supplierCount = 0; supplierCount < listeners.size(); supplierCount++) {
                    listeners.get(supplierCount).onSample(sample);
                }
            }
        }
    }

    private void stopAccelerometerUpdates() {
        if (provider != null) {
            CoreLogger.logEntry(true, "ACC_D_MGR", "stopAccelerometerSensorUpdates", "");
            provider.resume();
            // With the gate gone, any sample still arriving goes only to the log, not to
            // listeners.
            motionFilter = null;
        } else {
            CoreLogger.logEntry(true, "ACC_D_MGR", "stopAccelerometerSensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * A sample reaches listeners only when a gate exists and its accept call returns false;
     * logging does not depend on the gate, and nothing is logged before
     * EngineUtils.isEngineReady() is true.
     */
    private void processAccelerometerData(SensorSample sample) {
        if (motionFilter != null) {
            if (!motionFilter.accept(sample)) {
                notifyListeners(sample);
            }
        }

        if (EngineUtils.isEngineReady()) {
            if (dataLogger == null) {
                dataLogger = new BufferedCsvWriter(DataPaths.getAccelerometerFile(), ExecutorRegistry.getAccelerometerExecutor());
            }
            dataLogger.append2(sample.toString());
        }
    }

    private class AccelerometerSensorListener implements TransitionListener {

        public void onSensorEvent(SensorEvent event) {
            if (event != null) {
                try {
                    // Maps the sensor type code and keeps both the event timestamp and wall-clock
                    // time; any exception here or in processing is caught and printed, so it does
                    // not reach the provider.
                    SensorSample sample = new SensorSample(EngineUtils.mapActivityCode(event.sensor.getType()), event.values, event.timestamp, System.currentTimeMillis());
                    processAccelerometerData(sample);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                CoreLogger.logEntry(true, "ACC_D_MGR", "AccelerometerSensorListener", "SensorEvent is null");
            }
        }

        @Override
        public void onError(ErrorInfo error) {
            if (error != null) {
                CoreLogger.logEntry(true, "ACC_D_MGR", "onSensorError", String.valueOf(error.getCode()));
                // Republishes the provider error through ErrorManager, using the
                // LocalizedDescription entry of the additional info, cast to String, as the
                // message.
                ErrorManager.getInstance().publishError(new com.selrator.coreEngine.model2.ErrorInfo(
                        error.getCategory(),
                        error.getCode(),
                        (String) error.getAdditionalInfo().get("LocalizedDescription")));
            } else {
                CoreLogger.logEntry(true, "ACC_D_MGR", "AccelerometerSensorListener", "SensorError is null");
            }
        }

        @Override
        public void onResult(Object update) {
            onSensorEvent((SensorEvent) update);
        }
    }

    private class AccelerometerSimulationListener implements TransitionListener {

        /**
         * Called by the replay reader; null samples are logged and dropped.
         */
        public void onResult(SensorSample sample) {
            if (sample != null) {
                processAccelerometerData(sample);
            } else {
                CoreLogger.logEntry(true, "ACC_D_MGR", "SimulationAccelerometerSensorListener", "SensorData is null");
            }
        }

        @Override
        public void onError(ErrorInfo error) {
            CoreLogger.logEntry(true, "ACC_D_MGR", "onSensorError", String.valueOf(error.getCode()));
            ErrorManager.getInstance().publishError(new com.selrator.coreEngine.model2.ErrorInfo(
                    error.getCategory(),
                    error.getCode(),
                    (String) error.getAdditionalInfo().get("LocalizedDescription")));
        }

        @Override
        public void onResult(Object update) {
            // The cast makes this call resolve to the SensorSample overload rather than back to
            // this method.
            onResult((SensorSample) update);
        }
    }

    /**
     * Restarts live updates when no rate is stored, the list was empty, or the new rate is lower.
     * Example: A registers at 50 and updates start at 50; B at 20 gives 20 < 50, so they restart
     * at 20; C at 100 triggers no restart and shares the 20 stream.
     */
    public void registerForSensorUpdates(SensorListener<SensorSample> listener, int sampleRate) {
        CoreLogger.logTagged("ACC_D_MGR", "registerForSensorUpdates", "Listener size : " + listeners.size());
        synchronized (this) {
            listeners.add(listener);
            if (this.updateRate == 0 || ((sampleRate < this.updateRate) || listeners.size() == 1)) {
                this.updateRate = sampleRate;
                startAccelerometerUpdates(this.updateRate);
            }
        }
    }

    /**
     * Returns true only when the list ends empty, after stopping the provider and flushing the
     * log; MotionSensorManager then drops this manager. Removing an unknown listener from an
     * already empty list also takes the stop path.
     */
    public boolean unRegisterFromSensorUpdates(SensorListener<SensorSample> listener) {
        CoreLogger.logEntry(true, "ACC_D_MGR", "unRegisterFromSensorUpdates", "Listener size : " + listeners.size());
        synchronized (this) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                stopAccelerometerUpdates();
                if (dataLogger != null)
                    dataLogger.flush();
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first simulation listener starts the reader, and no rate applies here, so later
     * listeners simply join the running replay.
     */
    public void registerForSensorUpdatesInSimulation(SensorListener<SensorSample> listenerOutput) {
        CoreLogger.logEntry(true, "ACC_D_MGR", "registerForAccelerometerSensorUpdatesInSimulation", "Listener size : " + listeners.size());
        synchronized (this) {
            listeners.add(listenerOutput);
            if (listeners.size() == 1)
                startAccelerometerSimulation();
        }
    }

    /**
     * On the last removal, drops the gate, stops and discards the reader, flushes the log,
     * overwrites ReplayConfig's output path and returns true.
     */
    public boolean unRegisterFromSensorUpdatesInSimulation(SensorListener<SensorSample> listenerOutput) {
        CoreLogger.logEntry(true, "ACC_D_MGR", "unRegisterFromSensorUpdatesInSimulation", "Listener size : " + listeners.size());
        synchronized (this) {
            // Cleared only when the last listener leaves, so listeners still registered keep
            // receiving samples.
            listeners.remove(listenerOutput);
            if (listeners.size() == 0) {
                motionFilter = null;
                if (simulationSensor != null)
                    simulationSensor.stop();
                simulationSensor = null;
                if (dataLogger != null)
                    dataLogger.flush();
                ReplayConfig.getInstance().setOutputPath("");
                return true;
            }
        }
        return false;
    }
}
