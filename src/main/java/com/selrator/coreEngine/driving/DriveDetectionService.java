/*
 * Runs a drive-detection component inside an Android foreground service whose lifetime depends on
 * the engine context held by DrivingEngineManager. onCreate first promotes the service to the
 * foreground, then creates and starts the detector only when that context exists. The notification
 * comes from the engine's notification provider (its alternate notification) or is built locally
 * as "Detecting a Drive". onStartCommand stops the service when the context is missing, and
 * onDestroy stops the detector and removes the notification.
 */
package com.selrator.coreEngine.driving;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.drive.DriveDetectionManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.NotificationHelper;

/**
 * The drive detection service runs a DriveDetectionManager (i.e. "driving detector")
 */
public class DriveDetectionService extends Service {

    /**
     * Created in onCreate only when an engine context exists and null otherwise, so onDestroy
     * checks it before calling stop.
     */
    private DriveDetectionManager drivingDetector;

    private void startDetectionForeground() {
        Notification notification = null;
        // The provider is read only when the engine has a context, so getInstance is reached only
        // in that case.
        if (DrivingEngineManager.getContext() != null) {
            DrivingEngineManager.NotificationProvider notificationProvider =
                    DrivingEngineManager.getInstance().getNotificationProvider();
            if (notificationProvider != null) {
                notification = notificationProvider.getAlternateNotification();
            }
        }
        // Reached when there is no context, no provider, or the provider returns a null
        // notification.
        if (notification == null) {

            Intent launchIntent;
            PackageManager packageManager = getPackageManager();
            // getLaunchIntentForPackage may return null, so the null is swapped for an empty
            // Intent when the PendingIntent is built below.
            if (packageManager != null && !TextUtils.isEmpty(getPackageName())) {
                launchIntent = packageManager.getLaunchIntentForPackage(getPackageName());
            } else {
                launchIntent = new Intent();
            }
            // From Android 8.0 (O) notifications need a channel with an importance, so the
            // four-argument helper is used; older versions get the compat builder with only the
            // channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification =
                        new NotificationHelper(this,
                                                    "DRIVE_DETECTION_ID",
                                                    "Detection",
                                                    NotificationManager.IMPORTANCE_DEFAULT)
                                .buildNotification("Detecting a Drive",
                                        "",
                                        PendingIntent.getActivity(this, 1001,
                                                launchIntent != null ? launchIntent : new Intent(),
                                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                                        getApplicationInfo().icon)
                                .build();
            } else {
                notification =
                        new NotificationHelper(this,
                                                    "DRIVE_DETECTION_ID")
                                .buildCompatNotification(
                                        "Detecting a " + "Drive",
                                        "",
                                        PendingIntent.getActivity(this, 1001,
                                                launchIntent != null ? launchIntent : new Intent(),
                                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                                        getApplicationInfo().icon)
                                .build();
            }
        }
        // The notification is never null here, because every path above either takes the
        // provider's notification or builds one.
        startForeground(20180608, notification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        CoreLogger.logTagged("DDS", "onCreate", "DriveDetectionService onCreate called!!");
        super.onCreate();
        Context context = DrivingEngineManager.getContext();
        // The service goes foreground even without an engine context, as startForegroundService
        // requires; it then starts no detector, and onStartCommand stops it.
        startDetectionForeground();
        if (context != null) {
            drivingDetector = new DriveDetectionManager(this);
            drivingDetector.start();
        }
    }

    @Override
    public void onDestroy() {
        CoreLogger.logTagged("DDS", "onDestroy", "DriveDetectionService onDestroy called!!");
        if (drivingDetector != null) {
            drivingDetector.stop();
        }
        // Passing true also removes the notification from the shade.
        stopForeground(true);
        drivingDetector = null;
        super.onDestroy();
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        CoreLogger.logEntry(true, ApiConfig.stateLabel + "DDS", "onStartCommand",
                "StartId: " + startId);
        // The only check made on each start is whether the engine context still exists;
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        if (DrivingEngineManager.getContext() == null) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
