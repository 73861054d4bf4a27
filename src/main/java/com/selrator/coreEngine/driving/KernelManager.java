/*
 * Connects the kernel's trip callbacks to the driving engine and runs the per-trip processors.
 * start() registers this object with the kernel singleton as its event and data-exchange listener.
 * It then starts a trip and subscribes location callbacks, plus motion callbacks when research is
 * enabled, that forward samples to the kernel. Most kernel callbacks pass their TripSummary or
 * EventDetails to the engine's listener only when the matching flag is enabled, and any listener
 * exception is logged and swallowed. onSample and onMessage build and start the processors;
 * onSampleEnd and onStop tear everything down through stopDriving, and getTrips and getTripData
 * drain what the processors collected.
 */
package com.selrator.coreEngine.driving;

import android.content.Context;
import android.content.Intent;

import com.selrator.callbacks.KernelDataExchangeReceiver;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.events.BatteryEventProcessor;
import com.selrator.coreEngine.driving.events.DrivingEventProcessor;
import com.selrator.coreEngine.driving.events.PhoneMovementBenchmarkProcessor;
import com.selrator.coreEngine.driving.events.PhoneMovementEventProcessor;
import com.selrator.coreEngine.driving.events.PhoneUsageProcessor;
import com.selrator.coreEngine.driving.events.ScreenEventProcessor;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.BatteryInfo;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.mock.ReplayConfig;
import com.selrator.coreEngine.sensors.LocationDataManager;
import com.selrator.coreEngine.sensors.MotionSensorManager;
import com.selrator.coreEngine.sensors.SensorListenerType;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.model.SensorSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements both kernel callback interfaces, so a single instance receives the trip lifecycle
 * callbacks and the data-exchange requests that start() registers it for.
 */
public class KernelManager implements com.selrator.kernel.core.KernelManager.EventListener, KernelDataExchangeReceiver {

    private static final String TAG = "KM";

    private Context context;
    /**
     * Raw UTC offset in milliseconds read from preferences in start(); zero turns the time zone
     * filter in locationCallback off, and destroy() sets it back to zero.
     */
    private int timeZoneOffset;
    /**
     * Engine taken from the DrivingEngineManager singleton at construction; it supplies the
     * enabled flags, the event listener and the data listener.
     */
    private DrivingEngine drivingConfig;
    /**
     * Filled lazily by getListener() and never refreshed once non-null; callbacks call
     * getListener() first and then use this field directly.
     */
    private DrivingEngineManager.DrivingEventListener listener;

    /**
     * Slots 0 to 4 are filled by createProcessors, and getTrips and getTripData cast entries by
     * those keys, so the key-to-type mapping must stay the same in all three places.
     */
    private final Map<Integer, DrivingEventProcessor> processors = new HashMap<>();

    KernelManager(Context context) {
        this.context = context;
        this.drivingConfig = DrivingEngineManager.getInstance().engine;
    }

    /**
     * Bitmask test delegated to the engine; the callbacks below use flags 1, 2, 4, 8, 1024 and
     * 2048.
     */
    private boolean isEnabled(int flag) {
        return drivingConfig.isEnabled(flag);
    }

    /**
     * put replaces any entries from an earlier trip with new processors bound to tripId, and the
     * shared field map itself is returned.
     */
    private Map<Integer, DrivingEventProcessor> createProcessors(String tripId) {
        processors.put(0, new ScreenEventProcessor(drivingConfig, tripId, context));
        processors.put(1, new BatteryEventProcessor(drivingConfig, tripId, context));
        processors.put(2, new PhoneUsageProcessor(drivingConfig, tripId, context));
        processors.put(3, new PhoneMovementEventProcessor(drivingConfig, tripId, context));
        processors.put(4, new PhoneMovementBenchmarkProcessor(drivingConfig, tripId, context));
        return processors;
    }

    /**
     * Runs when a trip starts (onSample) and when one resumes (onMessage).
     */
    private void startProcessors(String tripId) {
        CoreLogger.logTagged(TAG, "startOSEventProcessors", "tripID :" + tripId);
        Map<Integer, DrivingEventProcessor> currentProcessors = createProcessors(tripId);
        for (DrivingEventProcessor processor : currentProcessors.values()) {
            processor.start();
        }
    }

    /**
     * With a stored offset, locations are forwarded only while the device's current raw offset
     * still equals it; for example, stored 3600000 with a device now at 0 gives a logged drop. A
     * stored 0 forwards every location unchecked.
     */
    private LocationDataManager.LocationListener locationCallback = new LocationDataManager.LocationListener() {
        @Override
        public void onLocation(LocationPoint location) {
            if (timeZoneOffset != 0) {
                if (TimeZone.getDefault().getRawOffset() == timeZoneOffset) {
                    com.selrator.kernel.core.KernelManager.getInstance(context).sendLocation(location);
                } else {
                    CoreLogger.logTagged(TAG, "onReceive", "Timezone changed, ignoring location updates "
                            + " " + location.getLocation().getLatitude() + "," + location.getLocation().getLongitude());
                }
            } else {
                com.selrator.kernel.core.KernelManager.getInstance(context).sendLocation(location);
            }
        }
    };

    /**
     * Sends every motion sample through the kernel's sendLocation overload; it is registered only
     * when research is enabled.
     */
    private MotionSensorManager.SensorListener<SensorSample> motionCallback = new MotionSensorManager.SensorListener<SensorSample>() {
        @Override public void onSample(SensorSample sample) {
            com.selrator.kernel.core.KernelManager.getInstance(context).sendLocation(sample);
        }
    };

    /**
     * Returns null when the engine has no listener, and callers skip forwarding in that case.
     */
    private DrivingEngineManager.DrivingEventListener getListener() {
        if (listener == null) {
            listener = drivingConfig.getEventListener();
        }
        return listener;
    }

    /**
     * Unregisters both sample sources before stopping the processors and the service, so no
     * further samples reach the kernel during teardown.
     */
    private void stopDriving(){
        CoreLogger.logEntry(true, TAG, "onStop", "");

        LocationDataManager.getInstance(context).unregisterListener(locationCallback, SensorListenerType.CALLBACK);
        MotionSensorManager.getInstance(context).unregisterFromMotionSensorUpdate(motionCallback, 1);

        // Clears any pending replay stop request on every teardown.
        ReplayConfig.getInstance().setStopRequested(false);

        stopProcessors();
        Intent intent = new Intent(context, DrivingEngineService.class);
        context.stopService(intent);
    }

    private void stopProcessors() {
        CoreLogger.logTagged(TAG, "stopOSEventProcessors", "Stopping OS event Processors");
        for (DrivingEventProcessor processor : processors.values()) {
            processor.stop();
        }
    }

    /*
        Implementation of kernel callback
     */
    @Override
    public String getDeviceId() {
        // Returns the listener's session id only when flag 1 is enabled; it stays null when there
        // is no listener, the flag is off, or the listener throws.
        CoreLogger.logDetail(TAG, "onTripRecordingStarted");
        String session = null;
        if (getListener() != null && isEnabled(1)) {
            try {
                session = listener.getSessionId();
            } catch (Exception e) {
                CoreLogger.logEntry(true, TAG, "onTripRecordingStarted", "Exception : " + e.getLocalizedMessage());
            }
        }
        return session;
    }

    @Override
    public void onEvent(EventDetails eventDetails) {
        CoreLogger.logDetail(TAG, "onBrakingDetected");
        // Only resolves and caches the listener; the event details are not passed on, and the same
        // holds for onEventStart, onEventUpdate and onEventEnd.
        getListener();
    }

    @Override
    public void onEventStart(EventDetails eventDetails) {
        CoreLogger.logDetail(TAG, "onStartOfSpeedingDetected");
        getListener();
    }

    @Override
    public void onSampleStart(TripSummary tripSummary) {
        CoreLogger.logDetail(TAG, "onInterruptedTripFound!!!");
        // Flag 2048 gates forwarding this summary to onTripUpdated.
        if (getListener() != null && isEnabled(2048)){
            try{
                listener.onTripUpdated(tripSummary);
            }
            catch (Exception exception){
                CoreLogger.logTagged(TAG, "onInterruptedTripFound", "Exception : " + exception.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onEventUpdate(EventDetails eventDetails) {
        CoreLogger.logDetail(TAG, "onEndOfSpeedingDetected");
        getListener();
    }

    @Override
    public void onEventFinish(EventDetails eventDetails) {
        CoreLogger.logDetail(TAG, "onCollisionDetected");
        // Flag 1024 gates passing the event details to the listener's onEvent.
        if (getListener() != null && isEnabled(1024)) {
            try {
                listener.onEvent(eventDetails);
            }
            catch (Exception exception){
                CoreLogger.logTagged(TAG, "onCollisionDetected", "Exception : " + exception.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onEventEnd(EventDetails eventDetails) {
        CoreLogger.logDetail(TAG, "onAccelerationDetected");
        getListener();
    }

    @Override
    public void onSample(TripSummary tripSummary) {
        CoreLogger.logDetail(TAG, "onTripRecordingStarted with data.");
        // Flag 1 is the same flag that gates getDeviceId.
        if (getListener() != null && isEnabled(1)) {
            try {
                listener.onTripStarted(tripSummary);
            } catch (Exception e) {
                CoreLogger.logEntry(true, TAG, "onTripRecordingStarted with data", "Exception : " + e.getLocalizedMessage());
            }
        }
        // Processors start whether or not the listener was present, enabled or threw.
        startProcessors(tripSummary.getTripId());
    }

    @Override
    public void onSampleEnd(TripSummary tripSummary) {
        CoreLogger.logDetail(TAG, "onInvalidTripRecordingStopped");
        // Flag 8 gates onTripFinalized; the teardown below runs in every case.
        if (getListener() != null && isEnabled(8)) {
            try {
                listener.onTripFinalized(tripSummary);
            } catch (Exception e) {
                CoreLogger.logEntry(true, TAG, "onInvalidTripRecordingStopped", "Exception : " + e.getLocalizedMessage());
            }
        }
        stopDriving();
    }

    @Override
    public void onSampleWithFlag(TripSummary tripSummary, boolean validity) {
        CoreLogger.logDetail(TAG, "onTripInformationSaved");
        // Flag 4 gates onTripEnded; unlike onSampleEnd and onStop, this callback does not tear
        // anything down.
        if (getListener() != null && isEnabled(4)) {
            try {
                listener.onTripEnded(tripSummary, validity);
            } catch (Exception e) {
                CoreLogger.logEntry(true, TAG, "onTripInformationSaved", "Exception : " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onStop() {
        CoreLogger.logDetail(TAG, "onTripRecordingStopped");
        // Flag 2 gates onEngineStopped, and stopDriving follows regardless.
        if (getListener() != null && isEnabled(2)) {
            try{
                listener.onEngineStopped();
            }
            catch (Exception exception){
                CoreLogger.logEntry(true, TAG, "onTripRecordingStopped", "Exception : " + exception.getLocalizedMessage());
            }
        }
        stopDriving();
    }

    @Override
    public void onMessage(String tripId) {
        CoreLogger.logDetail(TAG, "onTripRecordingResumed : tripId :" + tripId);
        // No flag check here: onStatusChanged is attempted whenever a listener exists.
        if (getListener() != null) {
            try{
                listener.onStatusChanged(tripId);
            }
            catch (Exception exception){
                CoreLogger.logEntry(true, TAG, "onTripRecordingResumed", "Exception : " + exception.getLocalizedMessage());
            }
        }
        // Restarts processors for the resumed tripId, replacing the map entries.
        startProcessors(tripId);
    }

    @Override public String getVersion() {
        CoreLogger.logDetail(TAG, "onRequestMetaData");
        // Returns the listener's getDeviceId value, or an empty string when there is no listener
        // or it throws; getDeviceId above returns null in those cases instead.
        if (getListener() != null) {
            try{
                return listener.getDeviceId();
            }
            catch (Exception exception){
                CoreLogger.logEntry(true, TAG, "onRequestMetaData", "Exception : " + exception.getLocalizedMessage());
            }
        }
        return "";
    }

    @Override
    public void onData(JSONObject payload, String dataType, int dataVersion, float distCharged) {
        try {
            // Uses a separate data listener, fetched on every call rather than cached; the outer
            // catch covers failures outside the inner delivery call.
            DrivingDataListener mDrivingEngineDataExchangeReceiver = this.drivingConfig.getListener();
            if (mDrivingEngineDataExchangeReceiver != null) {
                // A null payload is logged with its dataType and dropped.
                if (payload != null) {
                    CoreLogger.logEntry(true, TAG, "onReceiveDataExchange: " + dataType + ",con:" + distCharged,
                            "mDrivingEngineDataExchangeReceiver:" + mDrivingEngineDataExchangeReceiver);
                    try {
                        mDrivingEngineDataExchangeReceiver.onDrivingData(payload, dataType, dataVersion, distCharged);
                    }catch (Exception e){
                        CoreLogger.logEntry(true, TAG, "onReceiveDataExchange", "Exception : " + e.getLocalizedMessage());
                    }
                } else {
                    CoreLogger.logEntry(true, TAG, "onReceiveDataExchange", "jsonDataPath null, tripId: " + dataType);
                }
            } else {
                CoreLogger.logEntry(true, TAG, "onReceiveDataExchange", "mDrivingEngineDataExchangeReceiver null");
            }
        } catch (Exception ex) {
            CoreLogger.logEntry(true, TAG, "onReceiveDataExchange", "Exception = " + ex.getLocalizedMessage());
        }
    }

    @Override
    public List<DrivingEvent> getTrips() {
        // Gathers events from slots 0, 2, 3 and 4 in that order and skips slot 1 (battery, served
        // by getTripData). It returns an empty list, not null, before any processor exists.
        List<DrivingEvent> drivingEventList = new ArrayList<>();
        if (processors.containsKey(0)) {
            ScreenEventProcessor processor = (ScreenEventProcessor) processors.get(0);
            if (processor != null) {
                List<DrivingEvent> events = processor.getListeners();
                // A list is copied and then cleared only when it is not empty, so the next call
                // returns only events collected after this one.
                if (!EngineUtils.isEmptyList(events)) {
                    drivingEventList.addAll(events);
                    processor.clearListeners();
                }
            }
        }
        if (processors.containsKey(2)) {
            PhoneUsageProcessor processor = (PhoneUsageProcessor) processors.get(2);
            if (processor != null) {
                List<DrivingEvent> events = processor.getListeners();
                if (!EngineUtils.isEmptyList(events)) {
                    drivingEventList.addAll(events);
                    processor.clearListeners();
                }
            }
        }
        if (processors.containsKey(3)) {
            PhoneMovementEventProcessor processor = (PhoneMovementEventProcessor) processors.get(3);
            if (processor != null) {
                List<DrivingEvent> events = processor.getListeners();
                if (!EngineUtils.isEmptyList(events)) {
                    drivingEventList.addAll(events);
                    processor.clearListeners();
                }
            }
        }
        if (processors.containsKey(4)) {
            PhoneMovementBenchmarkProcessor processor = (PhoneMovementBenchmarkProcessor) processors.get(4);
            if (processor != null) {
                List<DrivingEvent> events = processor.getListeners();
                if (!EngineUtils.isEmptyList(events)) {
                    drivingEventList.addAll(events);
                    processor.clearListeners();
                }
            }
        }
        return drivingEventList;
    }

    @Override
    public List<BatteryInfo> getTripData(String reqId) {
        // Returns null until createProcessors has run; after that it returns whatever the battery
        // processor drains.
        if (processors.containsKey(1)) {
            BatteryEventProcessor processor = (BatteryEventProcessor) processors.get(1);
            if (processor != null) {
                return processor.drainBatteryEvents();
            }
        }
        return null;
    }

    /**
     * Both listeners are set before registerForEventCapture and startTrip. The time zone offset is
     * read before the location callback is registered, so the filter applies from the first
     * forwarded location.
     */
    void start() {
        CoreLogger.logTagged(ApiConfig.stateLabel + TAG, "onStart", "KernelManager onStart called!");

        com.selrator.kernel.core.KernelManager.getInstance(context).setEventListener((com.selrator.kernel.core.KernelManager.EventListener) this);
        com.selrator.kernel.core.KernelManager.getInstance(context).setKernelDataExchangeListener((KernelDataExchangeReceiver) this);
        // 4095 has bits 0 to 11 set, which covers every flag value checked in this class (1 to
        // 2048).
        com.selrator.kernel.core.KernelManager.getInstance(context).registerForEventCapture(4095);

        com.selrator.kernel.core.KernelManager.getInstance(context).startTrip();
        timeZoneOffset = DataStore.getPrefTimeZoneRawOffset(context);
        LocationDataManager.getInstance(context).registerListener(locationCallback, SensorListenerType.CALLBACK);

        if (InternalConfigurationManager.getInternalConfiguration(context).isResearchEnabled()) {
            // The trailing argument 1 matches the one stopDriving passes when unregistering this
            // callback.
            MotionSensorManager.getInstance(context).registerForMotionSensorUpdate(motionCallback, 40000, 1);
        }
    }

    /**
     * Only clears the offset, which turns off time zone filtering; callbacks and processors stay
     * registered until stopDriving runs.
     */
    void destroy() {
        CoreLogger.logEntry(true, TAG, "onDestroy", "OnDestroy Called !!!!!");
        timeZoneOffset = 0;
    }
}
