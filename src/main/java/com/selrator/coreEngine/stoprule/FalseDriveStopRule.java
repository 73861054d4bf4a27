/*
 * Judges a possible drive false from the first ten location points it receives. After those ten it
 * never returns true again.
 */
package com.selrator.coreEngine.stoprule;

import android.content.Context;

import com.selrator.coreEngine.drive.DriveDetectionHelper;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;

import java.util.ArrayList;
import java.util.List;

public class FalseDriveStopRule extends StopRule<LocationPoint> {
    private List<LocationPoint> results = new ArrayList<>();
    /**
     * Set to false on the tenth point, so every later call skips collection and returns false.
     */
    private boolean collecting = true;

    public FalseDriveStopRule(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return DriveDetectionHelper.FALSE_ACTIVITY_ACTION;
    }

    @Override
    public boolean shouldStopDrive(LocationPoint data) {
        // Only the first 10 locations are checked; fewer than 3 of them at speed >= 5 is a false drive
        if(collecting && results.size() <= 10) {
            results.add(data);

            // Example: if only two of the ten points reach speed 5, metric is 2, so the drive is
            // marked false and MWP is stored as the reason. With three or more such points the
            // rule returns false and stops collecting.
            if (results.size() == 10) {
                collecting = false;
                int metric = 0;

                for(LocationPoint location : results)
                    if(location.getSpeed() >= 5)
                        metric++;

                if(metric < 3) {
                    CoreLogger.logTagged("DDMWP", "shouldStopDriveDetectionInternal", "False Drive Detected!!");

                    if(context != null)
                        DataStore.setFalseDriveDetectionReason(context, "MWP");

                    return true;
                }
            }
        }
        return false;
    }
}
