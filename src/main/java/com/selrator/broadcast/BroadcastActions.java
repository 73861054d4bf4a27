/*
 * Holds broadcast action names, prefixed with the app package name so they are specific to this
 * app.
 */
package com.selrator.broadcast;

import com.selrator.coreEngine.support.EngineUtils;

public class BroadcastActions {
    public static class LocationActions {
        public static final String locationChangedAction = EngineUtils.getAppPackageName() + ".locationSensor.LOCATION_CHANGED";
    }
}
