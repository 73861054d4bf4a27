/*
 * Gives the app one shared entry point that forwards trip start and stop, the event mask and
 * listener registration to a single KernelDrivingEngine built from the first Context passed in.
 * Sensor samples and location points sent here go to the DataReceiver singleton, which passes them
 * on to its registered listeners. A sensor sample that arrives while the engine reports recording
 * state 1 and its collisionActive flag is false also switches on the engine's collision module.
 * Null listeners are logged and dropped rather than handed to the engine.
 */
package com.selrator.kernel.core;

import android.content.Context;

import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.BatteryInfo;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.kernel.core.callback.KernelDrivingEngine;
import com.selrator.callbacks.KernelDataExchangeReceiver;
import com.selrator.kernel.core.model.SensorSample;
import com.selrator.kernel.core.receiver.DataReceiver;

import java.util.List;

public class KernelManager {
    /**
     * Created lazily by getInstance; nothing shown here resets it.
     */
    private static KernelManager instance;
    /**
     * Public so callers can read and set engine state directly, as sendLocation does with
     * collisionActive.
     */
    public KernelDrivingEngine engine;

    private KernelManager(Context context) {
        CoreLogger.logEntry(true, "DEK_K_MGR", "Constructor", "Creating new DEKKernelManager instance");
        engine = new KernelDrivingEngine(context);
    }

    /**
     * Builds the manager on the first call only; later Contexts are ignored, so the first caller's
     * Context is the one the engine is built with.
     */
    public static KernelManager getInstance(Context context) {
        if (instance == null) {
            instance = new KernelManager(context);
        }
        return instance;
    }

    public void startTrip() {
        CoreLogger.logEntry(true, "DEK_K_MGR", "startTrip", "");
        engine.startTripRecording2();
    }

    /**
     * The mask is passed to the engine unchanged; its bits are interpreted there.
     */
    public void registerForEventCapture(int eventCaptureMask) {
        CoreLogger.logEntry(true, "DEK_K_MGR", "registerForEventCapture", "registerForEventCapture is called. eventCaptureMask is :" + eventCaptureMask);
        engine.setEventMask(eventCaptureMask);
    }

    public void stopTrip(int terminationId, int terminationType, int objection) {
        CoreLogger.logEntry(true, "DEK_K_MGR", "stopTrip", "");
        engine.stopTrip2(terminationId, terminationType, objection);
    }

    public void setEventListener(EventListener eventListener) {
        // A null listener is only logged, so whatever listener the engine already holds stays in
        // place.
        if (eventListener != null) {
            CoreLogger.logEntry(true, "DEK_K_MGR", "setEventListener", "EventListener is set");
            engine.setEventListener(eventListener);
        } else {
            CoreLogger.logEntry(true, "DEK_K_MGR", "setEventListener", "listener == null");
        }
    }

    public void setKernelDataExchangeListener(KernelDataExchangeReceiver kernelDataExchangeReceiver) {
        // Same rule as setEventListener: null is logged and the engine's current receiver is left
        // unchanged.
        if (kernelDataExchangeReceiver != null) {
            CoreLogger.logEntry(true, "DEK_K_MGR", "setKernelDataExchangeListener", "kernelDataExchangeReceiver is set");
            engine.setDataExchangeReceiver(kernelDataExchangeReceiver);
        } else {
            CoreLogger.logEntry(true, "DEK_K_MGR", "setKernelDataExchangeListener", "kernelDataExchangeReceiver == null");
        }
    }

    public void sendLocation(SensorSample location) {

        // Collision detection starts lazily, only when a sample arrives while the flag is false
        // and the recording state is 1. The flag is set before enabling, so a second sample during
        // the same recording skips this block.
        if (!engine.collisionActive && getStatus() == 1) {
            engine.collisionActive = true;
            engine.enableCollisionModule();
        }
        // Each sample is forwarded whether or not recording is active; DataReceiver routes
        // SensorSample values to its accelerometer listeners.
        DataReceiver.getInstance().notifyLocation(location);
    }

    public void sendLocation(LocationPoint location) {
        // Location points skip the collision check and go straight to DataReceiver's location
        // listeners.
        DataReceiver.getInstance().notifyLocation(location);
    }

    /**
     * sendLocation treats the value 1 as the state in which collision detection may be switched
     * on.
     */
    public int getStatus() {
        return engine.getTripRecordingState();
    }

    /**
     * Besides notifications for events, samples, stop and messages, the listener must answer
     * queries for a device id, a version, a trip list and per-trip data.
     */
    public interface EventListener {
        void onEvent(EventDetails eventData);

        void onEventStart(EventDetails eventData);

        void onEventUpdate(EventDetails eventData);

        void onEventEnd(EventDetails eventData);

        void onEventFinish(EventDetails eventData);

        void onStop();

        void onSample(TripSummary sampleData);

        void onSampleStart(TripSummary sampleData);

        void onSampleEnd(TripSummary sampleData);

        void onSampleWithFlag(TripSummary sampleData, boolean isMatched);

        String getDeviceId();

        String getVersion();

        void onMessage(String string);

        List<DrivingEvent> getTrips();

        List<BatteryInfo> getTripData(String tripId);
    }
}
