/*
 * Makes the activity recognition requests in Google Play Services match the saved setup. start
 * reads the setup state and the drive detection mode from SettingsStore, so callers must save
 * those first. start then either requests updates or falls through to stop. A single process-wide
 * instance remembers whether a request is outstanding, so stop only removes updates this instance
 * requested. Both calls are synchronized on that instance.
 */
package com.gallevo.sdk.detection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.services.UserActivityService;
import com.gallevo.sdk.storage.SettingsStore;
import com.gallevo.sdk.utilities.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;

/**
 * Starts and stops automatic drive detection: activity recognition updates from Google Play
 * Services, delivered to {@link UserActivityService}. Detection runs only while the SDK is set up
 * with drive detection mode AUTO_ON.
 */
public class ServiceStarter {
    private static final long ACTIVITY_UPDATE_INTERVAL_MILLIS = 30 * 1000;
    /**
     * Start and stop both build their PendingIntent from this request code and the same service
     * intent. That lets removeActivityUpdates match the intent the earlier request registered.
     */
    private static final int REQUEST_CODE = 7301;

    private static ServiceStarter instance;

    /**
     * Set only after a request has been sent, and cleared by stop. If Play Services is unavailable
     * during start, start returns early and this flag keeps its previous value.
     */
    private boolean detectionRequested;

    private ServiceStarter() {
    }

    public static synchronized ServiceStarter getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceStarter();
        }
        return instance;
    }

    /**
     * Starts detection when the saved setup asks for it, and stops it otherwise.
     */
    public synchronized void start(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        GallevoConfiguration configuration = settings.getConfiguration();
        // Stops detection when any of these holds: setup is not done, there is no saved
        // configuration, or the mode is anything other than AUTO_ON.
        if (settings.getSetupState() != SettingsStore.SETUP_STATE_DONE || configuration == null
                || configuration.getGallevoDriveDetectionMode() != GallevoDriveDetectionMode.AUTO_ON) {
            stop(context);
            return;
        }
        if (!isPlayServicesAvailable(context)) {
            Logger.log("Google Play Services unavailable: automatic drive detection is off");
            return;
        }
        Logger.log("Requesting activity recognition updates");
        // The same PendingIntent is passed again on each call, so repeated starts refresh one
        // registration instead of adding new ones.
        ActivityRecognition.getClient(context)
                .requestActivityUpdates(ACTIVITY_UPDATE_INTERVAL_MILLIS, pendingIntent(context));
        detectionRequested = true;
    }

    public synchronized void stop(Context context) {
        // Removal also needs Play Services. If it has become unavailable since the request, only
        // the flag is cleared.
        if (detectionRequested && isPlayServicesAvailable(context)) {
            Logger.log("Removing activity recognition updates");
            ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent(context));
        }
        detectionRequested = false;
    }

    private static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    private static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, UserActivityService.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 (API 31) and later require an explicit mutability flag. The intent is made
        // mutable so that Play Services can attach the recognition result to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getService(context, REQUEST_CODE, intent, flags);
    }
}
