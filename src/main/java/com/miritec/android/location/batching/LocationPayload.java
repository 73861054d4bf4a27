/*
 * Turns one location fix into a nested JSON object, flattens such objects into CSV rows, and wraps
 * a batch of rows into one upload JSON string. buildPayload gathers geolocation fields from the
 * Location, Wi-Fi and location-mode metadata, device state from buildDeviceInfo, a clustering flag
 * and recent activity from the dao. toCsvRow reads those same nested keys back in the column order
 * listed in payloadKeys. toUploadJson puts payloadKeyHeader's comma-joined names above the rows.
 * Rows carry no key names, so payloadKeys and toCsvRow must stay in the same order.
 */
package com.miritec.android.location.batching;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.database.LocationDao;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.utils360.Clock;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPayload {

    /**
     * CRLF ends the header line and every row in the upload text.
     */
    private static String lineBreak = "\r\n";

    /**
     * Holds the 20 CSV column names, one for each cell toCsvRow writes: 8 geolocation, 3 metadata,
     * 5 device, 1 flag and 3 activity cells.
     */
    private static String[] payloadKeys = {
            "lat",
            "lon",
            "alt",
            "accuracy",
            "heading",
            "speed",
            "timestamp",
            "age",
            "wssid",
            "reqssid",
            "lmode",
            "battery",
            "charge",
            "wifi_state",
            "build",
            "driveSDKStatus",
            "flags",
            "activity_type",
            "activity_age",
            "activity_confidence"
    };

    /**
     * Optional parts are added only when they hold data. A null location leaves out "geolocation",
     * and toCsvRow then throws because it requires that key.
     */
    public static JSONObject buildPayload(Context context, LocationDao dao, Location location,
            String locationMode, long serverOffset) throws JSONException {

        JSONObject locationPayload = new JSONObject();
        String bssid = "";
        String reqssid = "";

        if (location != null) {
            JSONObject geoPostObj = new JSONObject();
            geoPostObj.put("lat", Double.toString(location.getLatitude()));
            geoPostObj.put("lon", Double.toString(location.getLongitude()));
            geoPostObj.put("alt", Double.toString(location.getAltitude()));
            geoPostObj.put("accuracy", Float.toString(location.getAccuracy()));
            geoPostObj.put("heading", Float.toString(location.getBearing()));
            geoPostObj.put("speed", Float.toString(location.getSpeed()));
            // Milliseconds are divided down to whole seconds before serverOffset is added, so the
            // offset is in seconds. For example, a time of 12,345 ms with an offset of 2 gives
            // "14".
            geoPostObj.put("timestamp", Long.toString((location.getTime() / 1000) + serverOffset));
            geoPostObj.put("age", Long.toString(LocationUtils.getLocationAgeMs(location)));
            locationPayload.put("geolocation", geoPostObj);
        }

        JSONObject geoMetaObj = new JSONObject();
        WifiInfo wifiInfo = AndroidUtils.getWifiConnectionInfo(context);
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
            reqssid = wifiInfo.getSSID();
            // An empty BSSID or SSID is skipped, so geolocation_meta can end up empty and is then
            // left out below.
            if (!TextUtils.isEmpty(bssid)) {
                geoMetaObj.put("wssid", bssid);
            }
            if (!TextUtils.isEmpty(reqssid)) {
                geoMetaObj.put("reqssid", reqssid);
            }
        }

        if (!TextUtils.isEmpty(locationMode)) {
            geoMetaObj.put("lmode", locationMode);
        }
        if (geoMetaObj.length() != 0) {
            locationPayload.put("geolocation_meta", geoMetaObj);
        }

        JSONObject deviceInfo = buildDeviceInfo(context);
        if (deviceInfo.length() != 0) {
            locationPayload.put("device", deviceInfo);
        }

        // The flag value is whatever Features.get returns for the feature, written under
        // "clustering".
        if (Features.isEnabledForAnyCircle(context, "locationClustering")) {
            JSONObject flags = new JSONObject();
            flags.put("clustering", Features.get(context, "locationClustering"));
            locationPayload.put("flags", flags);
        }

        // Only activity recorded within the last 30 seconds is attached
        JSONObject activityInfo = dao.getHeaderAt(Clock.currentTimeMillis() - 30000L);
        // toCsvRow reads type, age and confidence from this object with get, so all three keys
        // must be present or it throws.
        if (activityInfo != null) {
            locationPayload.put("activity", activityInfo);
        }

        return locationPayload;
    }

    /**
     * Each put has its own try, so one failure drops only that field. The object may come back
     * empty, and the caller then leaves out "device".
     */
    private static JSONObject buildDeviceInfo(Context context) {
        JSONObject deviceInfo = new JSONObject();

        // The cast truncates the percentage, so 87.9 becomes 87. A negative result leaves the
        // battery key out.
        int batteryLevel = (int) AndroidUtils.getBatteryPercentageOrFull(context);
        try {
            if (batteryLevel >= 0) {
                deviceInfo.put("battery", Integer.toString(batteryLevel));
            }
        } catch (JSONException e) {
        }
        try {
            deviceInfo.put("charge", AndroidUtils.isCharging(context) ? "1" : "0");
        } catch (JSONException e) {
        }
        try {
            deviceInfo.put("wifi_state", AndroidUtils.isWifiEnabled2(context) ? "1" : "0");
        } catch (JSONException e) {
        }
        try {
            // If the version lookup throws NameNotFoundException, "build" is simply left out.
            deviceInfo.put("build", Integer.toString(AndroidUtils.getAppVersionCode(context)));
        } catch (JSONException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The key is written only when the setting exists. A stored empty string is still written
        // as an empty value.
        if (SettingsProvider.hasSetting(context, "pref_drive_analysis_state")) {
            String lastError = SettingsProvider.getString(context,
                    "pref_drive_analysis_state", "");
            try {
                deviceInfo.put("driveSDKStatus", lastError);
            } catch (JSONException e) {
            }
        }

        return deviceInfo;
    }

    /**
     * Appends a comma after each key, then cuts off the last one, so the 20 keys are joined by 19
     * commas.
     */
    private static String payloadKeyHeader() {
        StringBuilder postHeader = new StringBuilder();
        for (String key : payloadKeys) {
            postHeader.append(key);
            postHeader.append(",");
        }
        String stringHeader = postHeader.toString();
        stringHeader = stringHeader.substring(0, stringHeader.length() - ",".length());
        return stringHeader;
    }

    /**
     * Missing optional fields leave empty cells, but their commas are still written, so each
     * column keeps its position. A missing "geolocation" key makes getJSONObject throw.
     */
    public static String toCsvRow(JSONObject locationPoint) throws JSONException {
        StringBuilder payloadPoint = new StringBuilder();
        JSONObject geoPostObj = locationPoint.getJSONObject("geolocation");
        // The timestamp string is parsed and printed again. A non-numeric value throws
        // NumberFormatException instead of being copied through.
        payloadPoint.append(geoPostObj.get("lat")).append(",")
                .append(geoPostObj.get("lon")).append(",")
                .append(geoPostObj.get("alt")).append(",")
                .append(geoPostObj.get("accuracy")).append(",")
                .append(geoPostObj.get("heading")).append(",")
                .append(geoPostObj.get("speed")).append(",")
                .append(Long.toString(Long.parseLong(geoPostObj.getString("timestamp")))).append(",")
                .append(geoPostObj.get("age")).append(",");
        if (locationPoint.has("geolocation_meta")) {
            JSONObject geolocationMetaObj = locationPoint.getJSONObject("geolocation_meta");
            if (geolocationMetaObj.has("wssid")) {
                payloadPoint.append(geolocationMetaObj.get("wssid"));
            }
            payloadPoint.append(",");
            if (geolocationMetaObj.has("reqssid")) {
                payloadPoint.append(geolocationMetaObj.get("reqssid"));
            }
            payloadPoint.append(",");
            if (geolocationMetaObj.has("lmode")) {
                payloadPoint.append(geolocationMetaObj.get("lmode"));
            }
            payloadPoint.append(",");
        } else {
            // Writes three empty cells for wssid, reqssid and lmode, keeping later columns
            // aligned.
            payloadPoint.append(",").append(",").append(",");
        }
        if (locationPoint.has("device")) {
            JSONObject deviceObj = locationPoint.getJSONObject("device");
            if (deviceObj.has("battery")) {
                payloadPoint.append(deviceObj.get("battery"));
            }
            payloadPoint.append(",");
            if (deviceObj.has("charge")) {
                payloadPoint.append(deviceObj.get("charge"));
            }
            payloadPoint.append(",");
            if (deviceObj.has("wifi_state")) {
                payloadPoint.append(deviceObj.get("wifi_state"));
            }
            payloadPoint.append(",");
            if (deviceObj.has("build")) {
                payloadPoint.append(deviceObj.get("build"));
            }
            payloadPoint.append(",");
            if (deviceObj.has("driveSDKStatus")) {
                payloadPoint.append(deviceObj.get("driveSDKStatus"));
            }
            payloadPoint.append(",");
        } else {
            // Writes five empty cells for battery, charge, wifi_state, build and driveSDKStatus.
            payloadPoint.append(",").append(",").append(",").append(",").append(",");
        }
        if (locationPoint.has("flags")) {
            JSONObject flagsObj = locationPoint.getJSONObject("flags");
            if (flagsObj.has("clustering")) {
                payloadPoint.append(flagsObj.get("clustering"));
            }
        }
        // This comma is written whether or not flags exist, so the flags column always takes
        // exactly one cell.
        payloadPoint.append(",");
        if (locationPoint.has("activity")) {
            JSONObject activityObj = locationPoint.getJSONObject("activity");
            // No comma follows confidence, so the row ends on the last column.
            payloadPoint.append(activityObj.get("type")).append(",")
                    .append(activityObj.get("age")).append(",")
                    .append(activityObj.get("confidence"));
        } else {
            // Writes two commas, which produce the three empty activity cells.
            payloadPoint.append(",").append(",");
        }

        return payloadPoint.toString();
    }

    /**
     * Every row, and the header, is followed by CRLF, so the text ends in a line break. An empty
     * list yields only the header line. The text is sent under "priorPoints" next to a fixed
     * version and the user id.
     */
    public static String toUploadJson(List<String> payload, String userId) throws JSONException {
        StringBuilder pointsPayload = new StringBuilder();
        pointsPayload.append(payloadKeyHeader());
        pointsPayload.append(lineBreak);
        for (String point : payload) {
            pointsPayload.append(point).append(lineBreak);
        }

        JSONObject jsonPayload = new JSONObject();
        jsonPayload.put("version", "1");
        jsonPayload.put("priorPoints", pointsPayload.toString());
        jsonPayload.put("user", userId);
        return jsonPayload.toString();
    }
}
