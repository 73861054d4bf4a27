/*
 * setAppContext must run before getInstance lazily builds the single instance. That instance owns
 * an evaluator, a corroborator and a data manager, and all three call back into it.
 * startCollisionDetection resets the per-trip state and starts all three. After a spike, the
 * evaluator is resumed only at the end of onCorroborated, on both the ski and the reported path.
 * Found collisions go into two lists guarded by the instance lock: getCollisionEvents drains one,
 * while the other keeps every detail until the next trip starts.
 */
package com.selrator.coreEngine.collision;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrator.callbacks.KernelDataExchangeReceiver;
import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.classification.SkiTripClassifier;
import com.selrator.coreEngine.collision2.CollisionDataManager;
import com.selrator.coreEngine.collision3.MemsEvaluator;
import com.selrator.coreEngine.collision3.TrailCorroborator;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.model.GpsTimeRecord;
import com.selrator.coreEngine.model.OrientationReading;
import com.selrator.coreEngine.model.TelemetrySample;
import com.selrator.coreEngine.model.TripMetrics;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.KernelManager;
import com.selrator.kernel.core.model.ProcessedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs collision detection for the trip being recorded. MemsEvaluator finds an acceleration
 * spike, TrailCorroborator then follows the GPS trail after it, and CollisionDataManager sends the
 * event with its raw accelerometer window to the data exchange receiver. Each corroborated
 * collision becomes a driving event of type 201 for the trip and is reported to the listener,
 * unless the configuration's ski filter (ifSki) finds its GPS trail a ski trip: then nothing of it
 * is added, reported or sent.
 */
public class CollisionManager implements MemsEvaluator.CollisionListener,
        TrailCorroborator.CorroborationListener, CollisionDataManager.DataManagerListener {

    /**
     * Set in setAppContext. getInstance and onCorroborated use it for the configuration, the ski
     * classifier and the preferred time zone.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static CollisionManager instance;

    private final MemsEvaluator memsEvaluator;
    private final TrailCorroborator corroborator;
    private final CollisionDataManager dataManager;
    /**
     * Emptied each time getCollisionEvents is called.
     */
    private final List<DrivingEvent> collisionEvents = new ArrayList<>();
    /**
     * Its getter returns a copy and does not clear it; it is cleared only when a new trip starts.
     */
    private final List<ProcessedEvent> collisionEventExList = new ArrayList<>();
    private KernelManager.EventListener eventListener;
    private String tripId;
    /**
     * Volatile because isCollisionInProgress reads it without the lock, and the listener callbacks
     * write it outside the lock too.
     */
    private volatile boolean collisionInProgress;

    private CollisionManager(Context context) {
        memsEvaluator = new MemsEvaluator(context, this);
        corroborator = new TrailCorroborator(context, this);
        dataManager = new CollisionDataManager(context, this);
    }

    /**
     * Must be called before the first getInstance.
     */
    public static void setAppContext(Context context) {
        // Keeps the application context, so an activity passed in is not held by the static field.
        appContext = context.getApplicationContext();
    }

    public static synchronized CollisionManager getInstance() {
        if (instance == null) {
            // Built once; later calls return this same instance.
            instance = new CollisionManager(appContext);
        }
        return instance;
    }

    public void setEventListener(KernelManager.EventListener listener) {
        eventListener = listener;
    }

    public void setTripInfo(KernelDataExchangeReceiver receiver) {
        dataManager.setKernelExchange(receiver);
    }

    public synchronized void startCollisionDetection(String tripId) {
        CoreLogger.logEntry(true, "CollisionTag C_MGR", "startCollisionDetection", "tripId: " + tripId);
        // Clearing both lists here drops everything from the previous trip, including collisions
        // that getCollisionEvents never fetched.
        this.tripId = tripId;
        collisionInProgress = false;
        collisionEvents.clear();
        collisionEventExList.clear();
        // The capture and location parts start before the evaluator, so both are running by the
        // time a spike can reach onCollisionDetected.
        dataManager.startTrip(tripId);
        corroborator.startLocationUpdates();
        memsEvaluator.start();
    }

    public synchronized void stopCollisionDetection() {
        CoreLogger.logEntry(true, "CollisionTag C_MGR", "stopCollisionDetection", "tripId: " + tripId);
        // The evaluator stops first, so no new spike can start a capture while the other parts
        // shut down.
        memsEvaluator.stop();
        corroborator.stopLocationUpdates();
        dataManager.stopListening();
        collisionInProgress = false;
    }

    /**
     * True from a detected spike until its trail has been corroborated.
     */
    public boolean isCollisionInProgress() {
        return collisionInProgress;
    }

    /**
     * Returns the collision events found since the last call and forgets them, so each is added to
     * the trip once.
     */
    public synchronized List<DrivingEvent> getCollisionEvents() {
        // Copy and clear happen under the lock that onCorroborated also takes. A new event
        // therefore lands in this result or the next one, never in both.
        List<DrivingEvent> events = new ArrayList<>(collisionEvents);
        collisionEvents.clear();
        return events;
    }

    /**
     * The detailed form of every collision of the current trip, for the trip payload.
     */
    public synchronized List<ProcessedEvent> getCollisionEventExList() {
        return new ArrayList<>(collisionEventExList);
    }

    @Override
    public void onCollisionDetected(TelemetrySample sample) {
        CoreLogger.logEntry(true, "CollisionTag C_MGR", "onCollisionDetected", "MEMS event at " + sample.getWallTime());
        collisionInProgress = true;
        // Capture is keyed on the spike's wall-clock time, and the corroborator follows the trail
        // from the same sample.
        dataManager.startEventCapture(sample.getWallTime());
        corroborator.startCorroboration(sample);
    }

    @Override
    public void onCorroborated(TelemetrySample event, TripMetrics tripMetrics, List<GpsTimeRecord> locData) {
        // The ski classifier runs only when the configuration enables it, and it judges the GPS
        // trail the corroborator collected.
        if (CollisionConfigurationManager.getCollisionConfiguration(appContext).isIfSki()
                && new SkiTripClassifier().classifySkiTrip(locData, appContext)) {
            CoreLogger.logEntry(true, "CollisionTag C_MGR", "onCorroborated", "ski trip, collision dropped");
            // The flag is cleared and the evaluator resumed here as well. A dropped collision
            // therefore leaves detection in the same state as a reported one.
            collisionInProgress = false;
            memsEvaluator.resume();
            return;
        }
        OrientationReading orientation = new OrientationReading();
        // The speed field of the orientation reading carries the spike's peak acceleration.
        orientation.setSpeed(event.getMaxAccel());
        dataManager.addLocationData(locData, orientation);

        DrivingEvent collision = new DrivingEvent();
        collision.setTripId(tripId);
        collision.setEventType(201);
        collision.setStartTime(event.getEventTime());
        // Falls back to the event time when there are no metrics or their end time is not
        // positive. Example: metrics with end time 0 give start = end = event time.
        collision.setEndTime(tripMetrics != null && tripMetrics.getEndTime() > 0 ? tripMetrics.getEndTime() : event.getEventTime());
        collision.setLocation(event.getLabel());
        collision.setTag(event.getLabel());
        // The maxSpeed field holds the Y-axis acceleration here, not a speed.
        collision.setMaxSpeed(event.getAccelY());
        if (tripMetrics != null) {
            collision.setDistance(tripMetrics.getDistance());
            collision.setAverageSpeed(tripMetrics.getAverageSpeed());
        }

        ProcessedEvent detail = new ProcessedEvent();
        detail.setType(201);
        // Both timestamps are formatted in the user's preferred time zone, not the device zone.
        detail.setStartTimestamp(EngineUtils.formatTimeInZone(collision.getStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", DataStore.getPrefTimeZone(appContext)));
        detail.setEndTimestamp(EngineUtils.formatTimeInZone(collision.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", DataStore.getPrefTimeZone(appContext)));
        detail.setStartLocation(event.getLabel());
        detail.setEndLocation(event.getLabel());
        detail.setConfidence(collision.getConfidence());
        // The output order is: Y-axis acceleration, speed in km/h, peak acceleration, average
        // acceleration.
        detail.setEventOutput(new float[]{event.getAccelY(), event.getSpeedKmh(), event.getMaxAccel(), event.getAvgAccel()});

        // Only the list updates take the lock; both events are built outside it.
        synchronized (this) {
            collisionEvents.add(collision);
            collisionEventExList.add(detail);
        }
        collisionInProgress = false;
        memsEvaluator.resume();
        // The listener is called after the event is stored, so a call to getCollisionEvents from
        // onEventFinish already sees it.
        if (eventListener != null) {
            eventListener.onEventFinish(detail);
        }
    }

    @Override
    public void onWriteFinished(String file, boolean success) {
        // Write and send results from the data manager are only logged; no state changes.
        CoreLogger.logTagged("CollisionTag C_MGR", "onWriteFinished", file + " : " + success);
    }

    @Override
    public void onEventFinished(boolean success) {
        CoreLogger.logTagged("CollisionTag C_MGR", "onEventFinished", String.valueOf(success));
    }
}
