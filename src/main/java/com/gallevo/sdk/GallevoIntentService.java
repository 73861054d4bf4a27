package com.gallevo.sdk;

import android.app.IntentService;
import android.content.Intent;

import com.gallevo.sdk.utilities.IntentExtras;
import com.gallevo.sdk.utilities.Logger;

/**
 * Receives callbacks from the Gallevo SDK when a specific event happens during the lifetime of
 * the sdk. The class of the subclass is passed to
 * {@link Gallevo#setup(android.content.Context, GallevoConfiguration, Class, GallevoOperationCallback)}.
 * Clients are expected to extend this class to receive callback methods with information
 * about drive start, drive end, drive resume, accidents and location changes.
 */
public abstract class GallevoIntentService extends IntentService {
    /**
     * Creates an IntentService. The name is used for debugging purposes only.
     *
     * @param name Name of the IntentService.
     */
    protected GallevoIntentService(final String name) {
        super(name);
    }

    /**
     * When a drive ends, this callback is invoked with the {@link DriveInfo} received
     * by the SDK.
     *
     * @param driveInfo Drive summary.
     */
    public abstract void onDriveEnd(final DriveInfo driveInfo);

    /**
     * When a drive starts, this callback is invoked.
     *
     * @param driveStartInfo Information about the drive start.
     */
    public abstract void onDriveStart(final DriveStartInfo driveStartInfo);

    /**
     * When a drive resumes, this callback is invoked.
     *
     * @param driveResumeInfo Information about the drive resume.
     *
     */
    public abstract void onDriveResume(final DriveResumeInfo driveResumeInfo);

    /**
     * When a accident is detected, this callback is invoked.
     *
     * @param accidentInfo Accident Info
     */
    public abstract void onAccident(final AccidentInfo accidentInfo);

    /**
     * When location permissions changes, this callback is invoked
     *
     * @param locationPermissions Indicates if location permissions are enabled or disabled
     */
    public abstract void onLocationPermissionsChange(final boolean locationPermissions);

    /**
     * When location settings changes, this callback is invoked.
     *
     * @param locationSettingsResult New location settings
     */
    public abstract void onLocationSettingsChange(
            final GallevoLocationSettingsResult locationSettingsResult);

    /**
     * This method is final, so subclasses receive only the typed callbacks. IntentService runs it
     * on a worker thread, one intent at a time, so callbacks never run on the main thread and
     * never overlap.
     */
    @Override
    protected final void onHandleIntent(final Intent intent) {
        // Drive start and drive end exclude everything else: an intent matching either one gets
        // only that callback.
        if (IntentExtras.isDriveStart(intent)) {
            DriveStartInfo driveStartInfo = null;
            if (IntentExtras.isDriveStart(intent)) {
                driveStartInfo = intent.getParcelableExtra("data");
            }
            // A missing or null "data" extra skips the callback without any log line.
            if (driveStartInfo != null) {
                Logger.log("Invoking onDriveStart");
                onDriveStart(driveStartInfo);
            }
        } else if (IntentExtras.isDriveEnd(intent)) {
            DriveInfo driveInfo = null;
            if (IntentExtras.isDriveEnd(intent)) {
                driveInfo = intent.getParcelableExtra("data");
            }
            if (driveInfo != null) {
                Logger.log("Invoking onDriveEnd");
                onDriveEnd(driveInfo);
            }
        } else {
            // Resume is tested on its own, outside the chain below. An intent that is both a
            // resume and an accident or location change therefore gets both callbacks.
            if (IntentExtras.isDriveResume(intent)) {
                DriveResumeInfo driveResumeInfo = null;
                if (IntentExtras.isDriveResume(intent)) {
                    driveResumeInfo = intent.getParcelableExtra("data");
                }
                if (driveResumeInfo != null) {
                    Logger.log("Invoking onDriveResume");
                    onDriveResume(driveResumeInfo);
                }
            }

            if (IntentExtras.isAccident(intent)) {
                AccidentInfo accidentInfo = null;
                if (IntentExtras.isAccident(intent)) {
                    accidentInfo = intent.getParcelableExtra("data");
                }
                if (accidentInfo != null) {
                    Logger.log("Invoking onAccident");
                    onAccident(accidentInfo);
                }
            } else if (IntentExtras.isLocationPermissionsChange(intent)) {
                Boolean locationPermissions = null;
                // hasExtra is checked because getBooleanExtra returns the default false when the
                // extra is absent. Without the check, a missing extra would report permissions as
                // disabled.
                if (IntentExtras.isLocationPermissionsChange(intent)
                        && intent.hasExtra("data")) {
                    locationPermissions = (Boolean) intent.getBooleanExtra(
                            "data", false);
                }
                if (locationPermissions != null) {
                    Logger.log("Invoking onLocationPermissionsChange(%s)",
                            locationPermissions.toString());
                    onLocationPermissionsChange(locationPermissions);
                }
            } else if (IntentExtras.isLocationSettingsChange(intent)) {
                GallevoLocationSettingsResult settingsResult = null;
                if (IntentExtras.isLocationSettingsChange(intent) &&
                        intent.hasExtra("data")) {
                    settingsResult = intent.getParcelableExtra("data");
                }
                if (settingsResult != null) {
                    Logger.log("Invoking onLocationSettingsChange(%s)", settingsResult.isSuccess());
                    onLocationSettingsChange(settingsResult);
                }
            }
        }
    }

}
