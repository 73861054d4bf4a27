/*
 * Extends GpsPoint with the time a GPS fix was received, which Gson serializes under the key
 * gpsTimeReceived.
 */
package com.selrator.coreEngine.model;

import com.selrator.coreEngine.model2.GpsPoint;
import com.google.gson.annotations.SerializedName;

public class GpsTimeRecord extends GpsPoint {

    @SerializedName("gpsTimeReceived")
    private long gpsTimeReceived;

    public long getGpsTimeReceived() {
        return gpsTimeReceived;
    }

    public void setGpsTimeReceived(long gpsTimeReceived) {
        this.gpsTimeReceived = gpsTimeReceived;
    }
}
