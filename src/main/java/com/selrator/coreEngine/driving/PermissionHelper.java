/*
 * Checks the fine location permission and, when it is missing, can stop trip recording and publish
 * an error. Also handles low storage by stopping a trip in engine mode 1, publishing an error and
 * shutting the engine down.
 */
package com.selrator.coreEngine.driving;

import android.Manifest;

import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;

public class PermissionHelper {

    /**
     * Returns true when permission is missing, and always stops recording in that case.
     */
    public static boolean checkPermission() {
        return enforcePermission(true);
    }

    /**
     * The return value only reports whether the permission was missing. After stopping, it checks
     * again and publishes the error only if the permission is still missing.
     */
    public static boolean enforcePermission(boolean stopDriving) {
        ErrorInfo errorInfo = getPermissionError();
        if (errorInfo != null) {
            if (stopDriving) {
                DrivingEngineManager.getInstance().stopTripRecording();
                errorInfo = getPermissionError();
                if (errorInfo != null) {
                    ErrorManager.getInstance().publishError(errorInfo);
                }
            }
            return true;
        }
        return false;
    }

    public static ErrorInfo getPermissionError() {
        if (!EngineUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, DrivingEngineManager.getContext())) {
            CoreLogger.logEntry(true, "PH", "getPermissionError" , "Location access permission pending");
            return new ErrorInfo("ErrorObtainingPermission", 70001, "Location access permission pending");
        }
        return null;
    }

    public static void handleOutOfStorage() {
        // The trip is stopped only in engine mode 1; the error is published and the engine shut
        // down in every mode.
        if (DrivingEngineManager.getInstance().getEngineMode() == 1) {
            DrivingEngineManager.getInstance().engine.stopTrip(2, 41, 0);
        }
        ErrorManager.getInstance().publishError(new ErrorInfo("ErrorOutOfExternalMemory", 90001, "Device is running low on storage"));
        DrivingEngineManager.getInstance().shutdownEngine();
    }
}
