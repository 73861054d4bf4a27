/*
 * Keeps a rolling history of accelerometer samples and, around a collision event, combines them
 * with GPS points and an orientation reading into one JSON event. startTrip registers for sensor
 * updates. startEventCapture seeds a window with the recent history and keeps appending to it for
 * the configured window duration. A Timer thread then converts the window and marks sensor data
 * ready. addLocationData separately marks location data ready, and whichever half arrives second
 * triggers prepareEventJSONData, which sends the event to the kernel exchange receiver, may write
 * it to a file and tells the listener the event is finished.
 */
package com.selrator.coreEngine.collision2;

import android.content.Context;

import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.collision.model.AccelerationSample;
import com.selrator.coreEngine.model.GpsTimeRecord;
import com.selrator.coreEngine.model.OrientationReading;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.TripSample;
import com.selrator.coreEngine.model2.ClientDetails;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.AsyncFileWriter;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.selrator.kernel.core.KernelManager;
import com.selrator.callbacks.KernelDataExchangeReceiver;
import com.selrator.kernel.core.model.MessageHeader;
import com.selrator.kernel.core.model.SensorSample;
import com.selrator.kernel.core.payload.RawAccelData;
import com.selrator.kernel.core.payload.TripEventPayload;
import com.selrator.kernel.core.receiver.DataReceiver;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CollisionDataManager {

    /**
     * Receives the finished event; while it is unset, events are still built and cleaned up, and a
     * log line records that nothing was sent.
     */
    KernelDataExchangeReceiver kernelExchange;
    /**
     * Set by addLocationData; together with sensorReady it gates event building, and both are
     * cleared after each built event.
     */
    boolean locationReady = false;
    boolean sensorReady = false;
    /**
     * Rolling history written from the sensor callback; startTrip replaces it with a fresh list
     * and resetState empties it.
     */
    private volatile List<AccelerationSample> accelerationBuffer = new ArrayList<AccelerationSample>();
    private final Context context;
    /**
     * For background data window
     */
    private Timer timer;
    /**
     * Window for Data model
     **/
    private volatile List<AccelerationSample> windowBuffer = Collections.synchronizedList(new ArrayList<AccelerationSample>());
    /**
     * GPS points for the pending event, replaced on each addLocationData call with a non-null list
     * and cleared once an event is built.
     */
    private List<GpsTimeRecord> locationList = new ArrayList<GpsTimeRecord>();
    /**
     * Converted samples for the pending event, rebuilt when the capture window closes and cleared
     * after the event is built.
     */
    private List<RawAccelData> sensorDataList = new ArrayList<RawAccelData>();
    /**
     * While true, each incoming sample is also appended to windowBuffer; it is true from
     * startEventCapture until stopCollection.
     */
    private boolean collecting;
    /**
     * Makes repeated startEventCapture calls no-ops until the window closes, the state is reset or
     * a new trip starts.
     */
    private boolean captureStarted = false;
    /**
     * Event time passed to startEventCapture; used for the event start timestamp and the file
     * name, and zeroed after the event is built.
     */
    private long eventStartTime;
    /**
     * Non-null while a file write is in flight; writeCollisionData skips any new write until the
     * completion callback clears it.
     */
    private AsyncFileWriter writer = null;
    private AsyncFileWriter.WriteListener writerListener = null;
    private final DataManagerListener dataManagerListener;
    private String tripId;
    /**
     * Builds an AccelerationSample from axis values 0, 1 and 2 plus both timestamps of each
     * non-null SensorSample; null samples are dropped.
     */
    private DataReceiver.Listener<SensorSample> kernelListener = new DataReceiver.Listener<SensorSample>() {
        @Override
        public void onUpdate(SensorSample data) {
            if (data != null) {
                AccelerationSample lSample = new AccelerationSample(data.getAxisValues()[0], data.getAxisValues()[1], data.getAxisValues()[2], data.getSensorTime(), data.getSystemTimeStamp());
                addAccelerationSample(lSample);
            }
        }
    };
    /**
     * Orientation passed in with the GPS points; its tilt becomes the event confidence and its
     * other five values fill the event output array.
     */
    private OrientationReading mOrientation;
    private DataReceiver sensorManager;

    /**
     * Only stores its dependencies; sensor registration waits for startTrip.
     */
    public CollisionDataManager(Context context, DataManagerListener dataManagerListener) {
        this.context = context;
        sensorManager = DataReceiver.getInstance();
        this.dataManagerListener = dataManagerListener;
    }


    /**
     * Names the file from the trip id and the event time formatted to the second, so two events of
     * one trip within the same second map to one file, and the later write is skipped because the
     * file already exists.
     */
    private String getFilename(String tripId, long eventTime) {
        return DataPaths.getCollisionFile(tripId, EngineUtils.formatTime(eventTime, "yyyyMMdd_HHmmss").replace(":", ""));
    }

    /**
     * Appends to the rolling history and drops the oldest entry once the size reaches 1500, so the
     * history holds at most 1499 samples: at 1499, adding makes 1500 and index 0 is removed.
     * During a capture the sample also goes into the window, which has no cap.
     */
    private void addAccelerationSample(AccelerationSample sample) {
        accelerationBuffer.add(sample);
        // keep only the most recent samples
        if (accelerationBuffer.size() >= 1500) {
            accelerationBuffer.remove(0);
        }
        if (collecting) {
            windowBuffer.add(sample);
        }
    }

    /**
     * Writes only when the file does not exist yet and no other write is in flight; otherwise the
     * data is dropped with no log line. Completion is reported through the listener built here,
     * and any exception is logged, not thrown.
     */
    private void writeCollisionData(final String data, final String sFileName) {
        try {

            writerListener = new AsyncFileWriter.WriteListener() {
                @Override
                public void onWriteComplete(boolean success) {
                    if (dataManagerListener != null) {
                        dataManagerListener.onWriteFinished(sFileName, success);
                    } else {
                        CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "writeCollisionData", "mDataManagerListener is null");
                    }
                    // Releasing the writer lets the next event write its own file.
                    if (writer != null) {
                        writer.removeListener(writerListener);
                        writer = null;
                    }
                }
            };

            if (sFileName != null && !new File(sFileName).exists()) {
                if (writer == null) {
                    writer = AsyncFileWriter.getWriter(sFileName, ExecutorRegistry.getCollisionDataExecutor());
                    writer.addListener(writerListener);
                    writer.writeAsync(data, false);
                }
            }
        } catch (Exception l_args) {
            CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "writeCollisionData", "Exception : " + l_args.getLocalizedMessage());
        }
    }

    /**
     * Builds a new RawAccelData list, passing each axis through EngineUtils.roundTo with 2 and
     * casting it to float while keeping both timestamps; null samples are skipped. A null input
     * only logs and leaves sensorReady unchanged, so no event is built from it.
     */
    private void prepareSensorData(List<AccelerationSample> accelerationDataList) {
        if (accelerationDataList != null) {

            sensorDataList = new ArrayList<RawAccelData>();
            sensorDataList.clear();

            for (AccelerationSample sample : accelerationDataList) {
                if (sample != null) {
                    RawAccelData single_record = new RawAccelData();
                    single_record.setAxisX((float) EngineUtils.roundTo(sample.getAccelX(), 2));

                    single_record.setAxisY((float) EngineUtils.roundTo(sample.getAccelY(), 2));
                    single_record.setAxisZ((float) EngineUtils.roundTo(sample.getAccelZ(), 2));
                    single_record.setSensorTime(sample.getSensorTime());
                    single_record.setSystemTimeStamp(sample.getSystemTimeStamp());
                    sensorDataList.add(single_record);
                }
            }
            // The sensor half counts as ready even if every sample was null; prepareEventJSONData
            // then finds an empty list and builds nothing.
            sensorReady = true;
            prepareEventJSONData(tripId);
        } else {
            CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "prepareSensorData", "accelerationDataList is null");
        }
    }

    /**
     * Schedules a single run whose delay is the configured window duration multiplied by 1000 into
     * milliseconds, so 2.5 gives 2500 ms. The task runs on the Timer's own thread.
     */
    private void scheduleWindowTask() {
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The copy is taken first because stopCollection below empties windowBuffer.
                List<AccelerationSample> accList = new ArrayList<>();
                accList.addAll(windowBuffer);
                prepareSensorData(accList);
                // Ends the capture after the event attempt, cancelling this Timer from inside its
                // own task so no run is left pending.
                stopCollection();
            }
        }, (long) (CollisionConfigurationManager.getCollisionConfiguration(context).getMemsWindowDuration() * 1000.0));

    }

    /**
     * Synchronized because the Timer thread and the addLocationData caller can both arrive here.
     * Building needs both ready flags, non-empty GPS and sensor lists, and collision detection
     * enabled; if a list is empty or detection is off, nothing is sent and the ready flags stay
     * set.
     */
    private synchronized void prepareEventJSONData(String tripId) {
        // both location and sensor data must be ready before the event is built
        if (!locationReady || !sensorReady) {
            return;
        }

        if (sensorDataList != null && locationList != null) {

            if ((sensorDataList.size()) > 0 && (locationList.size()) > 0 && InternalConfigurationManager.getInternalConfiguration(context).isCollisionDetectionEnabled()) {
                try {
                    // A null summary is tolerated; the two trip fields below are then left unset
                    // and the case is only logged.
                    TripSample tripSummary = KernelManager.getInstance(context).engine.getCurrentTripSummary();
                    TripEventPayload eventSpecificData = new TripEventPayload();
                    eventSpecificData.setTripId(tripId);
                    eventSpecificData.setGpsData(locationList);
                    eventSpecificData.setRawAccelData(sensorDataList);
                    eventSpecificData.setEventConfidence(mOrientation.getTilt());
                    ClientDetails referenceDetails = DrivingEngineManager.ClientDetailsProvider.getClientDetails();
                    if (referenceDetails != null) {
                        eventSpecificData.setReferenceData(referenceDetails.getAccessToken());
                    }
                    eventSpecificData.setEventType(201);
                    eventSpecificData.setLocale(DataStore.getDeviceLocale(context));
                    eventSpecificData.setEventStartTs(EngineUtils.formatTimeInZone(eventStartTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ", DataStore.getPrefTimeZone(context)));
                    eventSpecificData.setDemVersion(EngineUtils.getVersionName());
                    eventSpecificData.setEventOutput(new float[]{
                            mOrientation.getPitch(),                    //pitch
                            mOrientation.getRoll(),                   //roll
                            mOrientation.getYaw(),                   //yaw
                            mOrientation.getSpeed(),                  //speed
                            mOrientation.getHeading()                  //heading
                    });
                    eventSpecificData.setMobileAppDevice(EngineUtils.getDeviceModel());
                    eventSpecificData.setMobileOsVersion(EngineUtils.removeUnderscores(EngineUtils.getOsVersion()));
                    eventSpecificData.setProgramId(1);

                    if(tripSummary != null ){
                        eventSpecificData.setDistanceDriven(tripSummary.getPeakSpeed());
                        eventSpecificData.setTripStartTs(EngineUtils.formatTimeInZone(tripSummary.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", DataStore.getPrefTimeZone(context)));
                    }else {
                        CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "prepareEventJSONData", " tripSummary is null");
                    }

                    // If serialization fails, eventSummary stays null and the append below writes
                    // the text null in its place.
                    String eventSummary = null;
                    try {
                        eventSummary = new Gson().toJson(eventSpecificData);
                    } catch (Exception ex) {
                        CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "prepareEventJSONData", " Exception = " + ex.getLocalizedMessage());
                    }


                    //building metadata
                    ClientDetails clientDetails = DrivingEngineManager.ClientDetailsProvider.getClientDetails();
                    MessageHeader messageHeader;
                    // Without client details the header carries empty ids but still has the
                    // current time and the same message code.
                    if (clientDetails != null) {
                        messageHeader = new MessageHeader(clientDetails.getCachedUserId(),
                                clientDetails.getUserId(),
                                String.valueOf(System.currentTimeMillis()),
                                "MB-CD-MSG0001");
                    } else {
                        messageHeader = new MessageHeader("",
                                "",
                                String.valueOf(System.currentTimeMillis()),
                                "MB-CD-MSG0001");
                    }

                    String json_packetMetaData = new Gson().toJson(messageHeader);

                    // Wraps the header and the summary under the keys packetMetaData and
                    // eventSummary. Parsing this into a JSONObject below throws on malformed text,
                    // and the outer catch logs it.
                    StringBuilder l_json_final = new StringBuilder();
                    l_json_final.append("{");
                    l_json_final.append("\"packetMetaData\":");
                    l_json_final.append(json_packetMetaData);
                    l_json_final.append(",");
                    l_json_final.append("\"eventSummary\":");
                    l_json_final.append(eventSummary);
                    l_json_final.append("}");

                    if (kernelExchange != null) {
                        kernelExchange.onData(new JSONObject(l_json_final.toString()), tripId, 2, eventSpecificData.getEventConfidence());
                        CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "prepareEventJSONData ", "CollisionEventJsonData sent to app layer");
                    } else {
                        CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "prepareEventJSONData", "mIKernelDataExchange is null");
                    }

                    // The raw event file is written only when both developer mode and raw data
                    // collection are enabled.
                    if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() && ConfigValidator.getActiveConfiguration().isEnableRawDataCollection()) {
                        writeCollisionData(l_json_final.toString(), getFilename(tripId, eventStartTime));
                    }

                } catch (Exception e) {
                    CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "prepareEventJSONData", "Exception : " + e.getLocalizedMessage());
                }

                // Cleanup sits outside the try, so it runs even when building or sending threw,
                // and the next event starts from empty lists and cleared flags.
                if (locationList != null) {
                    locationList.clear();
                }
                if (sensorDataList != null) {
                    sensorDataList.clear();
                }
                eventStartTime = 0;
                locationReady = false;
                sensorReady = false;

                // Reported as finished with true whether or not the event reached the kernel
                // exchange.
                if (dataManagerListener != null) {
                    dataManagerListener.onEventFinished(true);
                } else {
                    CoreLogger.logEntry(true, "CollisionTag  CD_MGR", "prepareEventJSONData", "mDataManagerListener is null");
                }

            }
        } else {
            CoreLogger.logTagged("CollisionTag  CD_MGR", "prepareEventJSONData", " Something null or blank mFinalSensorData:" + sensorDataList + ", mFinalLocationList:" + locationList);
        }
    }

    /**
     * Ends the capture window only; the rolling history keeps filling, so the next event still has
     * samples from before it.
     */
    private void stopCollection() {
        collecting = false;
        captureStarted = false;

        if (windowBuffer != null) {
            windowBuffer.clear();
        }


        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }

    /**
     * Cancels any pending window task so it cannot fire after the trip ends, then clears the trip
     * id, all flags and the rolling history. The GPS and sensor lists and eventStartTime are left
     * as they are.
     */
    private void resetState() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        tripId = null;
        collecting = false;
        locationReady = false;
        sensorReady = false;
        captureStarted = false;

        if (accelerationBuffer != null) {
            accelerationBuffer.clear();
        }

    }

    /**
     * Clean up
     */
    public void stopListening() {
        // Unregistering first means no new sample is added after the history is cleared.
        sensorManager.unregisterFromAccelerometerUpdates(kernelListener);
        resetState();
    }

    /**
     * Capture event start
     */
    public void startEventCapture(long time) {
        // The new window is seeded with a copy of the current rolling history, so the event covers
        // up to 1499 samples from before the event plus every sample that arrives until the timer
        // fires.
        if (captureStarted == false) {
            captureStarted = true;
            windowBuffer = Collections.synchronizedList(new ArrayList<AccelerationSample>());
            windowBuffer.addAll(accelerationBuffer);

            collecting = true;
            eventStartTime = time;

            scheduleWindowTask();
        }
    }

    public void setKernelExchange(KernelDataExchangeReceiver kernelExchange) {
        this.kernelExchange = kernelExchange;
    }

    /**
     * Clears the readiness and capture flags and starts a fresh rolling history for the new trip
     * id before registering, so samples from an earlier trip are not carried over.
     */
    public void startTrip(String tripId) {
        locationReady = false;
        sensorReady = false;
        captureStarted = false;
        this.tripId = tripId;
        accelerationBuffer = new ArrayList<>();
        sensorManager.registerForAccelerometerUpdates(kernelListener);
    }

    /**
     * Stores the gps points and orientation for the pending event
     **/
    public void addLocationData(List<GpsTimeRecord> locations, OrientationReading mOrientation) {
        // A null list is ignored entirely, including the orientation. An empty list still marks
        // location data ready, but building then stops at the empty list.
        if (locations != null) {
            locationList = new ArrayList<GpsTimeRecord>();
            locationList.clear();
            locationList.addAll(locations);
            this.mOrientation = mOrientation;
            locationReady = true;
            prepareEventJSONData(tripId);
        }
    }

    /**
     * Callbacks to the owner: onWriteFinished when a file write completes, and onEventFinished
     * after each built event.
     */
    public interface DataManagerListener {
        void onWriteFinished(String file, boolean success);

        void onEventFinished(boolean success);
    }

}
