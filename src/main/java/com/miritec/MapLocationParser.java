/*
 * Builds a MapLocation from one JSON location object. Coordinates, accuracy and time go into a
 * platform Location passed to the MapLocation constructor, and the remaining keys are set on the
 * MapLocation afterwards.
 */
package com.miritec;

import android.location.Location;

import com.miritec.android.data.map.MapLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a platform "location" object into the older screens' MapLocation: coordinates (numbers or
 * numeric strings), accuracy, timestamp and since in seconds, addresses, name, battery, wifi and
 * transit state. Missing keys leave the MapLocation defaults.
 */
public final class MapLocationParser {

    private MapLocationParser() {
    }

    public static MapLocation parse(JSONObject json) throws JSONException {
        Location location = new Location("");
        // getDouble throws JSONException when latitude or longitude is missing or not numeric, so
        // such an object yields no MapLocation.
        location.setLatitude(json.getDouble("latitude"));
        location.setLongitude(json.getDouble("longitude"));
        if (!json.isNull("accuracy")) {
            location.setAccuracy((float) json.optDouble("accuracy", 0.0));
        }
        if (!json.isNull("timestamp")) {
            // Seconds become milliseconds: a timestamp of 1500 becomes 1500000. The since value is
            // scaled the same way.
            location.setTime(json.optLong("timestamp") * 1000L);
        }
        MapLocation mapLocation = new MapLocation(location);
        // A missing or null address line becomes an empty string.
        mapLocation.setAddress(json.isNull("address1") ? "" : json.optString("address1"),
                json.isNull("address2") ? "" : json.optString("address2"));
        if (!json.isNull("shortAddress")) {
            mapLocation.setShortAddress(json.optString("shortAddress"));
        }
        if (!json.isNull("name")) {
            mapLocation.name = json.optString("name");
        }
        if (!json.isNull("since")) {
            mapLocation.since = json.optLong("since") * 1000L;
        }
        if (!json.isNull("battery") && json.optString("battery").length() > 0) {
            // A battery value that is not a number gives -1.
            mapLocation.battery = (float) json.optDouble("battery", -1.0);
        }
        if (!json.isNull("wifiState")) {
            // Any wifiState other than "0" counts as on; inTransit is off only for "0" or "false".
            mapLocation.wifiState = !"0".equals(json.optString("wifiState"));
        }
        if (!json.isNull("inTransit")) {
            mapLocation.inTransit = !"0".equals(json.optString("inTransit")) && !"false".equals(json.optString("inTransit"));
        }
        return mapLocation;
    }
}
