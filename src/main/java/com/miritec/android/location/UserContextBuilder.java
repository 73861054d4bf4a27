/*
 * Builds a JSON user context from a caller's location snapshot plus live device state, and returns
 * it either as Base64 text or as an X-UserContext header. Both public entry points start from a
 * new object and fill it through addLocationFields, which collects four sections (geolocation,
 * geolocation_meta, device, flags) and attaches each only when non-empty. JSON errors in the
 * device and flag helpers are reported and swallowed, while those in the location section reach
 * the caller.
 */
package com.miritec.android.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Base64Encoder;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserContextBuilder {

    /**
     * Snapshot passed in by the caller; its fields and constructor have package access, so only
     * classes in this package can build or read one.
     */
    public static class UserContextInput {
        Location location;
        String locationMode;
        String wifiSsid;
        String fenceViolation;
        boolean shuttingDown;

        UserContextInput(Location location,String locationMode,String wifiSsid,String fenceViolation,boolean shuttingDown){
            this.location = location;
            this.locationMode = locationMode;
            this.wifiSsid = wifiSsid;
            this.fenceViolation = fenceViolation;
            this.shuttingDown = shuttingDown;
        }
    }

    private static void addLocationFields(JSONObject userContext, UserContextInput locFields, Context context) throws JSONException {

       // A null input or null location adds no section at all, not even device or flags, so the
       // context stays an empty object.
       if (locFields== null || locFields.location==null){
           return;
       }

        JSONObject geoJSON = new JSONObject();
        JSONObject miscJSON = new JSONObject();
        JSONObject context_info = new JSONObject();
        JSONObject flagsJSON = new JSONObject();

        Location location = locFields.location;

        if (location !=null) {
            // Age is measured against the device clock: a fix 120000 ms old is written with age
            // 120000, while one 300001 ms old leaves geolocation empty so that section is dropped.
            // A timestamp ahead of the clock gives a negative age, which still passes.
            long age = System.currentTimeMillis() - location.getTime();
            //ignore locations older than 300 seconds
            if(age <= 300000 ) {
                geoJSON.put("lat", Double.toString(location.getLatitude()));
                geoJSON.put("lon", Double.toString(location.getLongitude()));
                geoJSON.put("alt", Double.toString(location.getAltitude()));
                geoJSON.put("accuracy", Float.toString(location.getAccuracy()));
                geoJSON.put("heading", Float.toString(location.getBearing()));
                geoJSON.put("speed", Float.toString(location.getSpeed()));
                geoJSON.put("timestamp", Long.toString(location.getTime()));
                geoJSON.put("age", Long.toString(age));
            }
        }

        // The caller's SSID is sent as wssid, while reqssid below is read from the system at build
        // time, so the two can differ.
        String wifiSSID = locFields.wifiSsid;
        if (!TextUtils.isEmpty(wifiSSID)) {
            miscJSON.put("wssid", wifiSSID);
        }

        String locationMode = locFields.locationMode;
        if (!TextUtils.isEmpty(locationMode)) {
            miscJSON.put("lmode", locationMode);
        }

        String requestSSID = getWifiSsid(context);
        if (!TextUtils.isEmpty(requestSSID)) {
            miscJSON.put("reqssid", requestSSID);
        }

        String fenceViolation = locFields.fenceViolation;
        if (!TextUtils.isEmpty(fenceViolation)) {
            miscJSON.put("fence_violation", fenceViolation);
        }

        // Device and flag fields are only gathered once a location is present, because the early
        // return above skips them.
        addBatteryAndDeviceInfo(context_info, locFields,context);
        addClustering(flagsJSON, context);

        if (geoJSON.length() !=0) {
            userContext.put("geolocation", geoJSON);
        }
        if (miscJSON.length() !=0) {
            userContext.put("geolocation_meta", miscJSON);
        }
        if (context_info.length() != 0) {
            userContext.put("device", context_info);
        }
        if (flagsJSON.length() != 0) {
            userContext.put("flags", flagsJSON);
        }
    }

    /**
     * Returns the SSID only when the active network is Wi-Fi; a missing service, no active
     * network, another network type or an empty SSID all give an empty string.
     */
    private static String getWifiSsid(Context context) {
        String id = "";
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (conn != null) {
            NetworkInfo info = conn.getActiveNetworkInfo();
            if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
                WifiInfo wifi = wifiMgr.getConnectionInfo();
                if (wifi != null) {
                    id = wifi.getSSID();
                }
            }
        }
        return !TextUtils.isEmpty(id) ? id : "";
    }

    /**
     * Adds the locationClustering feature value under clustering when that feature is on for any
     * circle; a JSON error is reported and the field is skipped.
     */
    private static void addClustering(JSONObject json, Context context) {
        if (json == null) {
            return;
        }
        if (Features.isEnabledForAnyCircle(context, "locationClustering")) {
            try {
                json.put("clustering", Features.get(context, "locationClustering"));
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }
        }
    }

    /**
     * Writes battery, charge, wifi_state and build when they can be read, then shuttingDown and
     * the drive status only for a non-null input. Each put has its own catch, so one failure does
     * not stop the rest.
     */
    public static void addBatteryAndDeviceInfo(JSONObject body, UserContextInput locFields ,Context context) {

        int batteryLevel = -1;
        //register to get receiver or current updates.
        Intent batteryStatus  = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Registering a null receiver for the sticky battery broadcast returns the last status
        // without subscribing; with no level extra, no battery field is written.
        if (batteryStatus != null && batteryStatus.hasExtra(BatteryManager.EXTRA_LEVEL)) {
            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if (batteryStatus.hasExtra(BatteryManager.EXTRA_SCALE)) {
                int batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is turned into a percentage unless the scale is already 100, or is 0,
                // which would divide by zero: level 150 on scale 200 gives 75.
                if (batteryScale != 100 && batteryScale != 0) {
                    batteryLevel = (int) (((float) batteryLevel / (float) batteryScale) * 100d);
                }
            }

            // A negative level, such as the -1 default, is not sent.
            if (batteryLevel >=0) {
                try {
                    body.put("battery", Integer.toString(batteryLevel));
                } catch (JSONException e) {
                    Life360SilentException.report(e);
                }
            }
        }

        try {
            body.put("charge", AndroidUtils.isCharging(context) ? "1" : "0");
        } catch (JSONException e) {
            Life360SilentException.report(e);
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                body.put("wifi_state", wifiManager.isWifiEnabled() ? "1" : "0");
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }
        }

        try {
            body.put("build", Integer.toString(193250));
        } catch (JSONException e) {
            Life360SilentException.report(e);
        }

        if (locFields == null) {
            return;
        }

        // shuttingDown is sent only when true, and as a JSON boolean rather than a string.
        try {
            boolean shuttingDown = locFields.shuttingDown;
            if (shuttingDown) {
                body.put("shuttingDown", shuttingDown);
            }
        } catch (JSONException e) {
            Life360SilentException.report(e);
        }

        if (DriverBehaviorService.isDriveAnalysisEnabled(context)) {
            try {
                body.put("driveSDKStatus", DriverBehaviorService.getAnalysisState(context));
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }
        }

    }

    public static String encodeContext(UserContextInput locFields, Context context) throws JSONException {
        JSONObject userContext = new JSONObject();
        addLocationFields(userContext, locFields,context);
        // The JSON text is turned into bytes with the platform default charset before encoding; a
        // null input or null location still encodes the empty object.
        return Base64Encoder.encodeToString(userContext.toString().getBytes(), 2);
    }

    /**
     * Returns a one-entry map; since JSONObject.toString yields at least {}, the header is present
     * even when no section was added.
     */
    public static HashMap<String, String> buildUserContextHeader(Context context, UserContextInput locationFields) throws JSONException {
        JSONObject userContext = new JSONObject();
        addLocationFields(userContext, locationFields, context);
        HashMap<String, String> headers = new HashMap<String, String>();

        String ucAsJson = userContext.toString();
        if (!TextUtils.isEmpty(ucAsJson)) {
            headers.put("X-UserContext", ucAsJson);
        }

        return headers;
    }

}
