/*
 * Runs a drive detection phase: the drive detection service runs while the code waits for one of
 * three broadcast actions, whose names are prefixed with the app package name. startDriveDetection
 * registers a receiver for the actions, starts the service and schedules a false-activity alarm;
 * stopDriveDetection undoes all three. The receiver calls stopDriveDetection before dispatching,
 * so the phase ends on whichever action arrives first, which is then mapped to one listener
 * callback. The started flag keeps start and stop from running twice in a row.
 */
package com.selrator.coreEngine.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.driving.DriveDetectionService;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class DriveDetectionHelper {
    /**
     * Built once, when the class loads, from the package name; the receiver's filter and the alarm
     * intent both use these exact strings.
     */
    public static final String DRIVE_DETECTION_ACTION = EngineUtils.getAppPackageName() + ".driving.ACTION_DRIVE_DETECTION_TRIGGER";
    public static final String AEROPLANE_SPEED_ACTION = EngineUtils.getAppPackageName() + ".driving.ACTION_AEROPLANE_SPEED_TRIGGER";
    public static final String FALSE_ACTIVITY_ACTION = EngineUtils.getAppPackageName() + ".driving.ACTION_FALSE_ACTIVITY_RECOGNITION";
    private final Context context;
    private final DriveDetectionListener listener;
    private boolean started;

    public DriveDetectionHelper(Context context, DriveDetectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stopping first unregisters this receiver, stops the service and cancels the alarm
            // before any callback runs.
            DriveDetectionHelper.this.stopDriveDetection();
            String action = intent.getAction();
            if (action != null && listener != null) {
                if (DRIVE_DETECTION_ACTION.equals(action)) {
                    listener.onDriveDetectionTrigger();
                } else if (FALSE_ACTIVITY_ACTION.equals(action)) {
                    // The false activity alarm fired: record the reason unless one is already set
                    Context helperContext = DriveDetectionHelper.this.context;
                    // "TO" is stored only when no reason is set yet, so a reason recorded earlier
                    // is kept.
                    if (helperContext != null && TextUtils.isEmpty(DataStore.getFalseDriveDetectionReason(helperContext))) {
                        DataStore.setFalseDriveDetectionReason(helperContext, "TO");
                    }
                    listener.onFalseActivity();
                } else if (AEROPLANE_SPEED_ACTION.equals(action)) {
                    listener.onAeroplaneSpeed();
                }
            } else {
                CoreLogger.logTagged("DD_H", "driveDetectionBroadcastReceiver", "Intent action or listener is null");
            }
        }
    };

    /**
     * Start a false ActivityRecognition alarm.
     * The interval is 20 seconds if max speed has been reached, otherwise the configured minimum speed window.
     */
    private void startAlarm() {
        try {
            if (context != null) {
                // If max speed was reached the interval is 20000 ms; otherwise the configured
                // window in seconds is multiplied by 1000, so a window of 60 gives 60000 ms.
                int interval = DataStore.getMaxSpeedReached(context) ?
                        20000 :
                        TripConfig.getCurrent().getMinSpeedWindow() * 1000;
                // Request code 1008 and the same action are used when cancelling, so the two calls
                // address the same alarm.
                AlarmHelper.scheduleAlarm(context, 1008, interval,
                        new Intent(FALSE_ACTIVITY_ACTION));
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so startDriveDetection still completes.
            CoreLogger.logEntry(true, "DD_H", "startAlarm - Exception : ", e.getLocalizedMessage());
        }
    }

    private void stopAlarm() {
        try {
            if (context != null) {
                AlarmHelper.cancelAlarm(context, 1008,
                        new Intent(FALSE_ACTIVITY_ACTION));
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "DD_H", "stopAlarm - Exception : ", e.getLocalizedMessage());
        }
    }

    public void startDriveDetection() {
        CoreLogger.logTagged("DD_H", "startDriveDetection", "startDriveDetection called");
        if (!started) {
            started = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(DRIVE_DETECTION_ACTION);
            filter.addAction(AEROPLANE_SPEED_ACTION);
            filter.addAction(FALSE_ACTIVITY_ACTION);
            // From Android 13 the export flag is passed, so the receiver takes only broadcasts
            // from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(actionReceiver, filter);
            }
            Intent driveDetectionIntent = new Intent(context, DriveDetectionService.class);
            // From Android O a background app must use startForegroundService to launch a service.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(driveDetectionIntent);
            } else {
                context.getApplicationContext().startService(driveDetectionIntent);
            }
            startAlarm();
        } else {
            CoreLogger.logEntry(true, "DD_H", "startDriveDetection", "Drive Detection already Started!!");
        }
    }

    public void stopDriveDetection() {
        if (started) {
            started = false;
            try {
                // unregisterReceiver throws if the receiver is not registered; the exception is
                // logged so the service and alarm are still stopped.
                context.unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                CoreLogger.logTagged("DD_H", "stopDriveDetection", e.getLocalizedMessage());
            }

            CoreLogger.logTagged("DD_H", "stopDriveDetection", "Stopping DriveDetectionService !!");
            context.stopService(new Intent(context, DriveDetectionService.class));
            stopAlarm();
        } else {
            CoreLogger.logEntry(true, "DD_H", "stopDriveDetection", "LOOK - Drive Detection NOT running, not stopping!!");
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Each method matches one of the three actions handled in actionReceiver.
     */
    public interface DriveDetectionListener {
        public void onDriveDetectionTrigger();

        public void onFalseActivity();

        public void onAeroplaneSpeed();

    }

}
