/*
 * Receives driving events from the Gallevo SDK base service and routes each one by kind. Drive
 * start and drive end go first to DriveEventHandler and then out as a broadcast through
 * SharedIntents. An accident goes only to DriveEventHandler, with no broadcast. A drive resume is
 * only logged. The two location callbacks pass nothing on to the rest of the app.
 */
package com.miritec.android.driver_behavior;

import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AppLog;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.GallevoIntentService;
import com.gallevo.sdk.GallevoLocationSettingsResult;

/**
 * Receives Gallevo SDK callbacks for drive start, resume and end and for accidents, and passes
 * them to DriveEventHandler.
 */
public class Life360GalleVoIntentService extends GallevoIntentService {
    public Life360GalleVoIntentService() {
        // The string passed up is the service name given to the SDK base class.
        super("Life360ZenDriveIntentService");
    }

    @Override
    public void onDriveStart(DriveStartInfo driveStartInfo) {
        AppLog.debug("Life360ZenDriveIntentService", "onDriveStart");
        // The handler runs before the broadcast, so its work on the drive has started by the time
        // listeners hear of it.
        DriveEventHandler.handleDriveStart(this, driveStartInfo);
        SharedIntents.sendDriveStart(this);
    }

    @Override
    public void onLocationPermissionsChange(boolean hasPermissions) {
    }

    @Override
    public void onLocationSettingsChange(GallevoLocationSettingsResult
                                                 result) {
        result.isSuccess();
    }

    @Override
    public void onDriveResume(DriveResumeInfo driveResumeInfo) {
        // Unlike start and end, a resume reaches no handler and sends no broadcast.
        AppLog.debug("Life360ZenDriveIntentService", "onDriveResume");
    }

    @Override
    public void onDriveEnd(DriveInfo driveInfo) {
        AppLog.debug("Life360ZenDriveIntentService", "onDriveEnd");
        DriveEventHandler.handleDriveEnd(this, driveInfo);
        SharedIntents.sendDriveEnd(this);
    }

    @Override
    public void onAccident(AccidentInfo accidentInfo) {
        AppLog.debug("Life360ZenDriveIntentService", "onAccident");
        // Accidents get no SharedIntents broadcast, unlike drive start and end.
        DriveEventHandler.handleAccident(this, accidentInfo);
    }
}
