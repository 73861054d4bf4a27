/*
 * Ends drive detection when a single point's speed is strictly above the maximum permitted speed
 * in the current TripConfig; a speed equal to the maximum does not trigger it.
 */
package com.selrator.coreEngine.stoprule;

import android.content.Context;

import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.drive.DriveDetectionHelper;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;

public class OverSpeedStopRule extends StopRule<LocationPoint> {
    public OverSpeedStopRule(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return DriveDetectionHelper.AEROPLANE_SPEED_ACTION;
    }

    @Override
    public boolean shouldStopDrive(LocationPoint data) {
        if(data.getSpeed()>TripConfig.getCurrent().getMaxPermittedSpeed()){
            CoreLogger.logTagged("ASP","shouldStopDriveDetection","Drive Speed above MaximumPermittedSpeed : "+ data.getSpeed());
            return true;
        }
        return false;
    }
}
