package com.miritec.falx.monitor_store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The aggregate of one event since the last report: its name and the summed values ("count",
 * "duration" in seconds, and each recorded dimension).
 */
public class FalxEvent {

    private final String name;
    private final String params;

    public FalxEvent(String name, String params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() throws JSONException {
        return new JSONObject(params);
    }
}
