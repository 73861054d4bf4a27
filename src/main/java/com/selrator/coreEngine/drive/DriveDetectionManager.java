/*
 * Watches location and activity updates while drive detection runs and, when a stop rule fires,
 * broadcasts that rule's name as an intent action limited to this app's package. start builds the
 * rules and registers both listeners with the CALLBACK type; stop unregisters them and clears the
 * location rules. Every raw location and activity result is recorded when the engine is ready,
 * before any filtering. Points rejected by the zero-speed filter never reach the location rules,
 * and broadcasting stops the manager first.
 */
package com.selrator.coreEngine.drive;

import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.stoprule.ActivityStopRule;
import com.selrator.coreEngine.stoprule.DriveDetectedRule;
import com.selrator.coreEngine.stoprule.FalseDriveStopRule;
import com.selrator.coreEngine.stoprule.OverSpeedStopRule;
import com.selrator.coreEngine.stoprule.StopRule;
import com.selrator.coreEngine.driving.filter.ZeroSpeedFilter;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.mock.RecordingWriter;
import com.selrator.coreEngine.sensors.ActivityDataManager;
import com.selrator.coreEngine.sensors.LocationDataManager;
import com.selrator.coreEngine.sensors.SensorListenerType;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.ArrayList;
import java.util.List;

public class DriveDetectionManager {

    private Context context;
    private ActivityStopRule activityFilter;
    private ZeroSpeedFilter zeroSpeedFilter;
    private boolean  started;

    /**
     * Checked in insertion order: DriveDetectedRule, FalseDriveStopRule, then OverSpeedStopRule.
     * Filled on each start and cleared on stop, so rules do not pile up across restarts.
     */
    private List<StopRule<LocationPoint>> filters = new ArrayList<>();

    private final LocationDataManager locationManager;

    private LocationDataManager.LocationListener locationListener = new LocationDataManager.LocationListener() {
        @Override
        public void onLocation(LocationPoint point) {
            if(EngineUtils.isEngineReady()) {
                RecordingWriter.appendLocationData(point);
            }

            // let it filter but should record raw
            if(zeroSpeedFilter.shouldFilter(point))
            {
                CoreLogger.logTagged("DDI", "onLocationUpdate", "mZeroGpsSpeedFilter filtered point");
                return;
            }

            // The first rule that returns true decides the action; later rules are not evaluated
            // for that point.
            for(StopRule<LocationPoint> eventSelector : filters) {
                if (eventSelector.shouldStopDrive(point)) {
                    broadcastAction(eventSelector.getName());
                    return;
                }
            }
        }
    };

    private ActivityDataManager.ActivityListener activityListener = new ActivityDataManager.ActivityListener() {

        @Override
        public void onActivityResult(ActivityRecognitionResult result) {
            if(EngineUtils.isEngineReady()) {
                RecordingWriter.appendMotionData(result);
            }

            // activityFilter is assigned in start before this listener is registered.
            if(activityFilter.shouldStopDrive(result)) {
                broadcastAction(activityFilter.getName());
            }
        }
    };


    public DriveDetectionManager(Context context) {
        this.context = context;
        this.locationManager = LocationDataManager.getInstance(context);
        this.zeroSpeedFilter = new ZeroSpeedFilter();
    }

    private void broadcastAction(String action) {
        // Stopping before sending unregisters both listeners, so updates that come after this
        // point are not evaluated again.
        stop();
        Intent intent = new Intent(action);
        // Restricting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void addFilters() {
        filters.add(new DriveDetectedRule(context));
        filters.add(new FalseDriveStopRule(context));
        filters.add(new OverSpeedStopRule(context));
    }


    public void start() {
        if(!started) {
            started = true;
            addFilters();
            // A new ActivityStopRule is created on every start.
            activityFilter = new ActivityStopRule(context);
            CoreLogger.logEntry(true,"DDI","startDriveDetection","Drive Detection not yet Started!!");
            this.locationManager.registerListener(locationListener, SensorListenerType.CALLBACK);
            ActivityDataManager.getInstance(context).registerListener(activityListener, SensorListenerType.CALLBACK);

        }
    }

    public void stop() {
        // Calling stop when not started does nothing.
        if(started) {
            started = false;
            filters.clear();
            this.locationManager.unregisterListener(locationListener, SensorListenerType.CALLBACK);
            ActivityDataManager.getInstance(context).unregisterListener(activityListener, SensorListenerType.CALLBACK);
            CoreLogger.logEntry(true,"DDI","stopDriveDetection","Drive Detection Stopped!!");
        }
    }
}
