package com.selrator.coreEngine.driving;

import org.json.JSONObject;

/**
 * Receives data exchanged by the driving engine.
 */
public interface DrivingDataListener {


    /**
     * @param json      data
     * @param tripid    trip id
     * @param range     range
     * @param gForceMax max g-force
     */
    void onDrivingData(JSONObject json, String tripid, int range, float gForceMax);
}
