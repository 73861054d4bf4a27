/*
 * Hosts a trip detector (a KernelManager) in an Android foreground service and keeps a static
 * reference to the running instance for getInstance. When DrivingEngineManager has a context,
 * onCreate goes foreground first and then creates and starts the detector. The notification comes
 * from the engine's notification provider, or else from a title and text stored as JSON in
 * preferences, or else a default "<app name> is running" notification. Every path posts under one
 * notification id, so each call replaces the previous notification. onDestroy destroys the
 * detector, removes the notification and clears the static instance.
 */
package com.selrator.coreEngine.driving;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.model2.LegacyPair;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.NotificationHelper;
import com.selrator.coreEngine.support.PreferencesHelper;
import com.google.gson.Gson;

/**
 * Foreground service that hosts the trip detector and shows its notification.
 */

public class DrivingEngineService extends Service implements ComponentCallbacks2 {

    /**
     * Set in onCreate and cleared at the end of onDestroy, so getInstance returns null whenever no
     * service is alive.
     */
    private static DrivingEngineService instance;
    /* Manages the lifecycle of the trip detection algorithm. */
    private KernelManager tripDetector;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of binding a service
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CoreLogger.logEntry(true,
                ApiConfig.stateLabel + "DES",
                "onCreate",
                "onCreate has be" + "en called");
        Context context = DrivingEngineManager.getContext();
        // Without a context the service neither goes foreground nor starts the detector;
        // onStartCommand then stops it.
        if (context != null) {
            startForegroundFromState();
            tripDetector = new KernelManager(this);
            tripDetector.start();
        }
    }

    @Override
    public void onDestroy() {
        CoreLogger.logEntry(true,
                ApiConfig.stateLabel + "DES",
                "onDestroy",
                "onDestroy has been called");
        // tripDetector stays null when onCreate ran without a context, hence the check.
        if (tripDetector != null) {
            tripDetector.destroy();
        }
        tripDetector = null;
        stopForegroundNotification();
        super.onDestroy();
        // Cleared after super.onDestroy, so from here on getInstance returns null.
        instance = null;
    }

    /**
     * The system calls this method when the user is running low on memory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // System.gc() only asks the VM to collect garbage, and any exception is printed rather
            // than rethrown.
            System.gc();
        } catch (Exception e) { e.printStackTrace();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        CoreLogger.logTagged(ApiConfig.stateLabel + "DES", "onStartCommand",
                "StartId: " + startId);
        Context context = DrivingEngineManager.getContext();
        // Same rule as at creation: without an engine context the service stops itself, and
        // START_NOT_STICKY stops the system from restarting it.
        if (context == null) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        CoreLogger.logEntry(true, "DES", "onTaskRemoved", "onTaskRemoved called ");
    }

    /**
     * Callback for Trim memory
     * <p>
     * This gets called when the run time determines that your process should
     * try to trim its memory
     * overhead based on what's currently going on.
     *
     * @param level - Level value passed in the callback
     */
    @Override
    public void onTrimMemory(int level) {
        // Runs for every trim level; the level value is only written to the log.
        try {
            System.gc();
            CoreLogger.logEntry(true,
                    "DES",
                    "onTrimMemory",
                    "System.gc() invoked: " + level);
        } catch (Exception e) {
            String localizedMessage = e.getLocalizedMessage();
            CoreLogger.logEntry(true,
                    "DES",
                    "onTrimMemory",
                    "Exception: " + localizedMessage);
            e.printStackTrace();
        }
    }

    private String getAppName() {
        String appLabel = EngineUtils.getAppLabel(this);
        // TextUtils.isEmpty covers both null and "", so the fixed label is used in either case.
        return TextUtils.isEmpty(appLabel) ? "Driving Engine Service" : appLabel;
    }

    public static DrivingEngineService getInstance() {
        return instance;
    }

    private void showRecordingNotification(Intent intent) {
        // Same id as in startForegroundFromState and sendForegroundNotification, so this call
        // replaces whatever those methods posted.
        int notificationID = 20160107;

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper =
                    new NotificationHelper(this,
                            "TRIP_DETECTION_ID",
                            "Recording",
                            NotificationManager.IMPORTANCE_DEFAULT);

            // The title is the app name plus " is running"; for a label "Tracker" it reads
            // "Tracker is running".
            notification =
                    notificationHelper.buildNotification(getAppName().concat(
                            " is running"),
                            "Tap here " + "for more information.",
                            PendingIntent.getActivity(DrivingEngineService.this,
                                    1000,
                                    intent != null ? intent : new Intent(),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                            getApplicationInfo().icon)
                            .build();
        } else {
            // The pre-O helper is built from DrivingEngineManager.getContext() rather than from
            // the service itself.
            NotificationHelper
                    notificationHelper =
                    new NotificationHelper(DrivingEngineManager.getContext(),
                            "TRIP_DETECTION_ID");
            notification =
                    notificationHelper.buildCompatNotification((TextUtils.isEmpty(getAppName()) ?
                                    "Driving Engine Service" : getAppName()).concat(" is " + "running"),"Tap " + "here for more information.",PendingIntent.getActivity(DrivingEngineService.this,
                                    1000,
                                    intent == null ? new Intent() : intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),getApplicationInfo().icon)
                            .build();
        }
        // The intent passed in may be null when there is no launcher intent; the null is replaced
        // with an empty Intent above.
        DrivingEngineService.this.startForeground(notificationID, notification);
    }

    /**
     * Starts the service in the foreground with the notification supplied by the
     * notification provider, or falls back to sendForegroundNotification()
     */
    private void startForegroundFromState() {
        Notification notification = null;
        if (DrivingEngineManager.getContext() != null) {
            DrivingEngineManager.NotificationProvider
                    foreGroundNotification =
                    DrivingEngineManager.getInstance().getNotificationProvider();
            // Reads the provider's getNotification, unlike DriveDetectionService, which reads
            // getAlternateNotification.
            if (foreGroundNotification != null) {
                notification = foreGroundNotification.getNotification();
            }
        }
        // No context, no provider or a null notification all fall back to the stored or default
        // notification.
        if (notification == null) {
            sendForegroundNotification();
        } else {
            startForeground(20160107, notification);
        }
    }

    /**
     * Starts the foreground notification, using the stored title and text
     * when present, otherwise the default recording notification
     */
    @Deprecated
    public void sendForegroundNotification() {
        Intent launchIntent;
        PackageManager packageManager = getPackageManager();
        if (packageManager != null && !TextUtils.isEmpty(getPackageName())) {
            launchIntent = packageManager.getLaunchIntentForPackage(getPackageName());
        } else {
            launchIntent = new Intent();
        }
        try {
            // The "" default means an absent key leads straight to the default recording
            // notification in the else branch.
            String jsonResponse = PreferencesHelper.getPreference(DrivingEngineService.this,
                    "SEND_FOREGROUND_NOTIFICATION",
                    "");
            if (!TextUtils.isEmpty(jsonResponse)) {

                Gson gsonObj = new Gson();
                // The primary value is the title and the secondary value the text. On O and later,
                // an empty primary becomes the app name, and a null secondary becomes the tap
                // hint, while an empty secondary stays empty.
                LegacyPair drivingEvent = gsonObj.fromJson(jsonResponse, LegacyPair.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper notificationHelper =
                            new NotificationHelper(DrivingEngineService.this,
                                    "TRIP_DETECTION_ID",
                                    "Recording",
                                    NotificationManager.IMPORTANCE_DEFAULT);
                    startForeground(20160107,
                            notificationHelper.buildNotification(!TextUtils.isEmpty(drivingEvent.getPrimary()) ?
                                            drivingEvent.getPrimary() : getAppName(),
                                    drivingEvent.getSecondary() != null ?
                                            drivingEvent.getSecondary() : "Tap here for more " +
                                            "information.",
                                    PendingIntent.getActivity(DrivingEngineService.this,
                                            1000,
                                            launchIntent != null ? launchIntent :
                                                    new Intent(),
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                                    getApplicationInfo().icon).build());
                } else {
                    // Before O only the stored primary is used; the secondary text is ignored and
                    // the tap hint is always shown.
                    NotificationHelper notificationHelper =
                            new NotificationHelper(DrivingEngineService.this,
                                    "TRIP_DETECTION_ID");
                    startForeground(20160107,
                            notificationHelper.buildCompatNotification(
                                    !TextUtils.isEmpty(drivingEvent.getPrimary()) ?
                                            drivingEvent.getPrimary() : getAppName(),
                                    "Tap here for more information.",
                                    PendingIntent.getActivity(DrivingEngineService.this,
                                            1000,
                                            launchIntent != null ? launchIntent : new Intent(),
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                                    getApplicationInfo().icon).build());
                }
            } else {
                showRecordingNotification(launchIntent);
            }
        } catch (Exception ex) {
            // Parsing or building errors are only logged, and this call then leaves the service
            // without a foreground notification.
            String localizedMessage = ex.getLocalizedMessage();
            CoreLogger.logEntry(true,
                    "DES",
                    "sendForegroundNotification",
                    "Exception" + ": " + localizedMessage);
        }
    }

    /**
     * Starts the service in the foreground with the given notification
     *
     * @param notification - the notification to show
     */
    @Deprecated
    public void startForegroundNotification(Notification notification) {
        CoreLogger.logEntry(true,
                "DES",
                "startForegroundNotification",
                "Foreground Notification " + "is started");
        // Uses the shared id 20160107, so the given notification replaces any current one.
        startForeground(20160107, notification);
    }

    public void stopForegroundNotification() {
        CoreLogger.logEntry(true,
                "DES",
                "stopForegroundNotification",
                "Foreground Notification is " + "stopped");
        // Called from onDestroy; passing true also removes the notification.
        stopForeground(true);
    }
}
