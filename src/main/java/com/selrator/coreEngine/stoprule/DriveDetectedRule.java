/*
 * Ends drive detection because a drive has been found, once a valid location shows a speed at or
 * above the configured minimum speed to begin a trip.
 */
package com.selrator.coreEngine.stoprule;

import android.content.Context;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.drive.DriveDetectionHelper;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class DriveDetectedRule extends StopRule<LocationPoint> {
    public DriveDetectedRule(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return DriveDetectionHelper.DRIVE_DETECTION_ACTION;
    }

    @Override
    public boolean shouldStopDrive(LocationPoint data) {
        // Both checks must pass, so a fast point whose isValid() is false is ignored. The locale
        // is saved from the point that triggered detection.
        if (data.isValid() && data.getSpeed() >= ConfigValidator.getActiveConfiguration().getMinSpeedToBeginTrip()) {
            EngineUtils.saveDeviceLocale(context, data);

            CoreLogger.logTagged("DDP", "shouldStopDriveDetectionInternal", "Drive Detected!! - Speed : " + data.getSpeed());
            return true;
        }
        return false;
    }
}
