/*
 * Passes location fixes to registered LocationListener objects through one process-wide instance,
 * wrapping each fix in a LocationPoint paired with the previous fix. The first registration starts
 * a source and removing the last stops it. When ReplayConfig reports a stop request the source is
 * a MockLocationProvider. Otherwise it is the motion sensor provider, reached either through
 * LocationBroadcastReceiver (BROADCAST type with a SensorController provider) or by registering
 * locationCallback directly. Every source ends in pushLocationUpdate, which notifies under the
 * instance lock and then remembers the fix.
 */
package com.selrator.coreEngine.sensors;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.PermissionHelper;
import com.selrator.coreEngine.mock.MockLocationProvider;
import com.selrator.coreEngine.mock.ReplayConfig;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.sensors.SensorController;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.sensors.listener.TransitionListener;

import java.util.ArrayList;
import java.util.List;

public class LocationDataManager {
    private static final String START_ACTION = EngineUtils.getAppPackageName() + ".location.START_LOCATION";
    private static final String STOP_ACTION = EngineUtils.getAppPackageName() + ".location.STOP_LOCATION";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LocationDataManager instance;
    private final Context context;
    private List<LocationListener> listeners = new ArrayList<>();
    /**
     * The previous pushed fix, paired with the next one in LocationPoint; null means the next
     * point has no predecessor.
     */
    private Location lastLocation;
    /**
     * Non-null only between startMockLocationFetch and stopMockLocationFetch.
     */
    private MockLocationProvider mockFetcher;
    /**
     * Shared by the direct provider route and the mock provider; onResult ignores the boolean that
     * pushLocationUpdate returns.
     */
    private TransitionListener<Location> locationCallback = new TransitionListener<Location>() {
        @Override
        public void onResult(Location result) {
            pushLocationUpdate(result);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            CoreLogger.logTagged("LD_MGR", "onSensorError", String.valueOf(errorInfo.getCode()));
            // String.valueOf turns a missing description into the text null rather than failing on
            // a cast.
            ErrorManager.getInstance().publishError(
                    new com.selrator.coreEngine.model2.ErrorInfo(errorInfo.getCategory(), errorInfo.getCode(),
                            String.valueOf(errorInfo.getAdditionalInfo().get("LocalizedDescription"))));
        }
    };


    private LocationDataManager(Context context) {
        this.context = context;
    }

    public static LocationDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationDataManager.class) {
                if (instance == null) {
                    instance = new LocationDataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starting happens only when the size becomes exactly 1. The choice between mock and real
     * source uses the ReplayConfig flag at this moment; unregisterListener reads the flag again
     * when it picks what to stop.
     */
    public void registerListener(LocationListener listener, SensorListenerType sensorListenerType) {
        synchronized (this) {
            listeners.add(listener);
            if (listeners.size() == 1) {
                // Cleared before the source starts, so the first fix of this session gets no
                // predecessor.
                lastLocation = null;
                if (!ReplayConfig.getInstance().isStopRequested()) {
                    startLocationFetch(sensorListenerType);
                } else {
                    startMockLocationFetch();
                }
            }

        }
        CoreLogger.logEntry(true, ApiConfig.stateLabel + "LD_MGR", "registerForLocationUpdates", "Listener Size :" + listeners.size());
    }

    private void startLocationFetch(SensorListenerType listenerType) {
        CoreLogger.logTagged(ApiConfig.stateLabel + "LD_MGR", "startLocationFetch", "sensorListenerType : " + listenerType.name());
        SensorTransitionSource sensorProvider = MotionSensorManager.getInstance(context).getSensorProvider();
        if (sensorProvider != null) {
            //Conditions : default sensor provider & listener should be broadcast then get the data from broadcast.
            boolean haveDefaultProvider = sensorProvider instanceof SensorController;
            CoreLogger.logTagged(ApiConfig.stateLabel + "LD_MGR", "startLocationFetch", "Default sensor Provider " + haveDefaultProvider);
            // Example: BROADCAST with a SensorController provider sends START_ACTION to the
            // receiver. Any other combination registers locationCallback with 1000L and 0F, the
            // same arguments the receiver passes to SensorController.
            if (SensorListenerType.BROADCAST.equals(listenerType) && haveDefaultProvider) {
                context.sendBroadcast(new Intent(context, LocationBroadcastReceiver.class).setAction(START_ACTION));
            } else {
                CoreLogger.logTagged(ApiConfig.stateLabel + "LD_MGR", "startLocationFetch", "Using External Sensor Provider");
                sensorProvider.registerLocationUpdates(locationCallback, 1000L, 0F);
            }
        } else {
            CoreLogger.logTagged("LD_MGR", "startLocationFetch", "Sensor Provider instance is NULL");
        }
    }

    private void startMockLocationFetch() {
        CoreLogger.logDetail("LD_MGR", "startMockLocationFetch");
        // Each start builds a new MockLocationProvider that feeds locationCallback, and keeps the
        // reference so the stop can reach it.
        mockFetcher = new MockLocationProvider(context);
        mockFetcher.start(locationCallback);
    }

    /**
     * Only the first matching entry is removed. The stop runs whenever the list ends up empty,
     * including when it was already empty.
     */
    public void unregisterListener(LocationListener listener, SensorListenerType sensorListenerType) {
        synchronized (this) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                if (!ReplayConfig.getInstance().isStopRequested()) {
                    stopLocationFetch(sensorListenerType);
                } else {
                    stopMockLocationFetch();
                }
                // Cleared after the source has been stopped, whichever path stopped it, so a later
                // session starts without a predecessor.
                lastLocation = null;
            }
        }
        CoreLogger.logEntry(true, ApiConfig.stateLabel + "LD_MGR", "unRegisterFromLocationUpdates", "Listener Size :" + listeners.size());
    }

    private void stopLocationFetch(SensorListenerType listenerType) {
        CoreLogger.logTagged(ApiConfig.stateLabel + "LD_MGR", "stopLocationFetch", "sensorListenerType : " + listenerType.name());
        SensorTransitionSource sensorProvider = MotionSensorManager.getInstance(context).getSensorProvider();
        if (sensorProvider != null) {
            //Conditions : default sensor provider & listener should be broadcast then stop the data from broadcast.
            boolean haveDefaultProvider = sensorProvider instanceof SensorController;
            if (SensorListenerType.BROADCAST.equals(listenerType) && haveDefaultProvider) {
                context.sendBroadcast(new Intent(context, LocationBroadcastReceiver.class).setAction(STOP_ACTION));
            } else {
                sensorProvider.connect();
            }
        } else {
            CoreLogger.logTagged("LD_MGR", "stopLocationFetch", "Sensor Provider instance is NULL");
        }
    }

    private void stopMockLocationFetch() {
        CoreLogger.logDetail("LD_MGR", "stopMockLocationFetch");
        // The null check makes a stop without a running mock provider do nothing.
        if (mockFetcher != null) {
            mockFetcher.stop();
            mockFetcher = null;
        }
    }

    /**
     * Pushes only when PermissionHelper.checkPermission() returns false and at least one listener
     * exists; otherwise it logs and returns false. Example: fixes A then B with one listener give
     * LocationPoint(A, null) then LocationPoint(B, A). lastLocation advances only when a push
     * happens, so a fix dropped for lack of listeners never becomes a predecessor.
     */
    private boolean pushLocationUpdate(Location location) {
        if (!PermissionHelper.checkPermission()) {
            synchronized (this) {
                if (listeners.size() > 0) {
                    LocationPoint oPoint = new LocationPoint(location, lastLocation);
                    // Every listener receives the same LocationPoint object.
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onLocation(oPoint);
                    }
                    // Updated only after all listeners return, so each of them sees the same
                    // predecessor.
                    lastLocation = location;
                    return true;
                } else {
                    CoreLogger.logTagged("LD_MGR", "pushLocationUpdateInternal", "Not pushing, listener size :" + listeners.size());
                }
            }
        } else {
            CoreLogger.logEntry(true, "LD_MGR", "pushLocationUpdateInternal", "Not pushing, permission declined");
        }
        return false;
    }

    public interface LocationListener {
        void onLocation(LocationPoint point);
    }

    /**
     * Extracts and pushes the {@link Location} from the {@link Intent} that started this receiver
     */
    public static class LocationBroadcastReceiver extends com.selrator.sensors.request.ActivityTransitionReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A fix is taken only when the intent has extras and a location entry; otherwise the
            // intent is checked against the control actions.
            boolean hasLocationExtra = bundle != null && intent.hasExtra("location");
            if (hasLocationExtra) {
                Location mostRecentLocation = (Location) bundle.get("location");
                // An unconsumed fix is acted on only if the engine context is set and
                // getEngineMode() is 3. Otherwise it is dropped.
                if (!LocationDataManager.getInstance(context).pushLocationUpdate(mostRecentLocation) && DrivingEngineManager.getContext() != null
                        && DrivingEngineManager.getInstance().getEngineMode() == 3) {
                    //No listener took the location: stop location updates and start the engine.
                    stopLocationUpdates(context);
                    DrivingEngineManager.getInstance().startEngine2();
                }
            } else if (START_ACTION.equals(intent.getAction())) {
                startLocationUpdates(context);
            } else if (STOP_ACTION.equals(intent.getAction())) {
                stopLocationUpdates(context);
            }
        }

        /**
         * Passes this receiver to SensorController, so fixes arrive as intents with a location
         * extra, which onReceive handles.
         */
        private void startLocationUpdates(Context context) {
            CoreLogger.logDetail("LD_MGR", "Start Location Updates");
            SensorController.getInstance(context).startLocationUpdates(this, 1000L, 0F);
        }

        private void stopLocationUpdates(Context context) {
            CoreLogger.logDetail("LD_MGR", "Stop Location Updates");
            // Also used by the fallback in onReceive before the engine is started.
            SensorController.getInstance(context).stopLocationUpdatesAlt();
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            // Publishes the converted error without logging first, unlike the other error paths in
            // this file.
            ErrorManager.getInstance().publishError(
                    new com.selrator.coreEngine.model2.ErrorInfo(errorInfo.getCategory(), errorInfo.getCode(),
                            String.valueOf(errorInfo.getAdditionalInfo().get("LocalizedDescription"))));
        }
    }


}
