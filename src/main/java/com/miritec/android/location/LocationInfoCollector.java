/*
 * Gathers device and location details to send to a server. putDeviceInfo writes string values into
 * a caller's JSONObject from telephony, power, battery, connectivity, Wi-Fi, package and
 * location-provider state, then from the most recent fix and its extras. getDeviceParams builds a
 * separate map of carrier, app version, device identifiers, advertising ID and messaging token.
 * The remaining static helpers compare locations, choose the current location from the "me" family
 * member or the system's last known fixes, and hand a movement event to EventController as a
 * service intent. No method keeps state between calls.
 */
package com.miritec.android.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.L360FirebaseInstanceIDService;
import com.miritec.android.location.controllers.EventController;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.PhoneUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects data that provide info about the device and the current location
 *
 */
public class LocationInfoCollector {

    /**
     * Puts device details to pass on the server for getting more context.
     * It also includes details of the most recent location.
     *
     * @param context
     * @param params
     * @throws JSONException
     */
    public static void putDeviceInfo(Context context, Location mostRecentLocation, JSONObject params, String currentWirelessNetwork) throws JSONException {

        // Every value is stored as a string, numbers included; for example, an API level of 29 is
        // sent as "29".
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("androidApi", Integer.toString(android.os.Build.VERSION.SDK_INT));

        // Cell information
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only CDMA and GSM cell locations add a "cell" key, and any other type or null leaves it
        // out. CDMA joins the system, network and base station IDs with dots, and GSM joins LAC
        // and cell ID, for example "1234.5678".
        if (telephonyManager != null) {
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
                params.put("cell", cdmaLocation.getSystemId() + "." + cdmaLocation.getNetworkId() + "." + cdmaLocation.getBaseStationId());
            }
            else if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
                params.put("cell", gsmLocation.getLac() + "." + gsmLocation.getCid());
            }
        }

        // Screen awake state
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Above KitKat, isInteractive is used, and older releases fall back to isScreenOn; either
        // result is sent as "1" or "0".
        boolean isAwake = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? powerManager.isInteractive() : powerManager.isScreenOn();
        params.put("awake", isAwake ? "1" : "0");

        // Battery charge level
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // convert the level to a percentage when the scale is not 100
        if (batteryStatus != null) {
            // batteryStatus is the last sticky ACTION_BATTERY_CHANGED broadcast, obtained by
            // registering a null receiver, so nothing stays registered.
            if (batteryStatus.hasExtra(BatteryManager.EXTRA_LEVEL)) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                if (batteryStatus.hasExtra(BatteryManager.EXTRA_SCALE)) {
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    if (scale != 100) {
                        // Scales the raw level to a percentage; for example, level 45 on scale 50
                        // gives 0.9 × 100 = 90. A scale of 100 is already a percentage and is left
                        // unchanged.
                        level = (int) ((double) ((float) level / scale) * 100.0);
                    }
                }

                // Skips the value when the level extra came back as the -1 default, which stays
                // negative after scaling.
                if (level >= 0)
                    params.put("battery", Integer.toString(level));
            }

            if (batteryStatus.hasExtra(BatteryManager.EXTRA_STATUS)) {
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Only BATTERY_STATUS_CHARGING counts, so a full or discharging battery reports
                // "0".
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
                params.put("charge", isCharging ? "1" : "0");
            }
        }

        // Network connectivity
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                String netType = activeNetworkInfo.getTypeName();
                if (!TextUtils.isEmpty(netType)) {
                    params.put("netType", netType);
                }
                // The access point's BSSID is sent as "reqssid" only when the active network is
                // Wi-Fi.
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        String bestBssid = wifiInfo.getBSSID();
                        if (!TextUtils.isEmpty(bestBssid)) {
                            params.put("reqssid", bestBssid);
                        }
                    }
                }
            }
        }

        // The caller's network name is sent whenever it is non-empty, independent of the active
        // network type checked above.
        if (!TextUtils.isEmpty(currentWirelessNetwork)) {
            params.put("wssid", currentWirelessNetwork);
        }
        if (wifiManager != null) {
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            params.put("wifiOn", isWifiEnabled ? "1" : "0");
        }

        // App version build
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number of the installed package.
            params.put("build", Integer.toString(packageInfo.versionCode));
        }
        catch (PackageManager.NameNotFoundException e) {
            // Should not ever happen, we're giving it our own package name after all.
        }

        // GPS availability
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are reported by whether they are enabled in settings, not by whether they
        // currently have a fix.
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        params.put("gpsOn", isGpsEnabled ? "1" : "0");

        boolean isNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        params.put("netLocOn", isNetEnabled ? "1" : "0");

        // Location
        if (mostRecentLocation != null) {
            String locProvider = mostRecentLocation.getProvider();
            // Maps the provider to "gps", "net", "unknown" for null or empty, or to the provider's
            // own name for anything else.
            if (LocationManager.GPS_PROVIDER.equals(locProvider))
                params.put("locType", "gps");
            else if (LocationManager.NETWORK_PROVIDER.equals(locProvider))
                params.put("locType", "net");
            else if (locProvider == null || locProvider.length() == 0)
                params.put("locType", "unknown");
            else
                params.put("locType", locProvider);

            // Age in milliseconds from the fix time to now; a fix stamped 1,000 ms before this
            // call gives "1000".
            params.put("locAge", Long.toString(System.currentTimeMillis() - mostRecentLocation.getTime()));
            params.put("locTime", Long.toString(mostRecentLocation.getTime()));

            // Attach all of location's "extras".
            Bundle extras = mostRecentLocation.getExtras();
            if (extras != null) {
                Set<String> extraKeys = extras.keySet();
                // Each extra goes in under its own key as its toString, skipping empty strings.
                // Since JSONObject.put replaces, an extra with the same name as an earlier key,
                // such as "battery", overwrites that value.
                for (String key : extraKeys) {
                    String value = extras.get(key).toString();
                    if (!TextUtils.isEmpty(value))
                        params.put(key, value);
                }
            }
        }

    }


    /**
     * Builds a fresh map on each call, and its keys depend on what is available. "adUdid" and
     * "adLimit" appear only when the advertising ID lookup succeeds, "deviceExtras" only when a
     * messaging token exists, and "appVersion" is absent if the package lookup fails.
     */
    public static Map<String, String> getDeviceParams(Context context) {

        Map<String, String> deviceInfo = new HashMap<>();

        // Find carrier
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(carrier)) {
            // An empty operator name falls back to "cdma" on CDMA networks and to "unknown"
            // otherwise.
            if (TelephonyManager.NETWORK_TYPE_CDMA == telephonyManager.getNetworkType())
                carrier = "cdma";
            else
                carrier = "unknown";
        }

        deviceInfo.put("carrier", carrier);

        // A missing phone number is stored as an empty string under "deviceToken" rather than
        // being left out.
        String deviceToken = PhoneUtils.getPhoneNumber(context);
        if (deviceToken == null)
            deviceToken = "";

        // App id
        String appName = context.getPackageName();
        deviceInfo.put("appId", appName);

        // App version build
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            boolean isKoko = Features.isEnabledForAnyCircle(context, "koko");
            // For example, versionName "5.2" with build 910 gives "5.2K build 910" when the "koko"
            // feature is on for any circle, and "5.2SM build 910" otherwise. Locale.US keeps the
            // build number in ASCII digits.
            deviceInfo.put("appVersion", String.format(Locale.US, "%s%s build %d", packageInfo.versionName, isKoko ? "K" : "SM", packageInfo.versionCode));
        }
        catch (PackageManager.NameNotFoundException e) {
            // Should not ever happen, we're giving it our own package name after all.
        }

        // Android UDID.
        String deviceUdid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AdvertisingIdClient.Info adInfo = null;
        // Play services errors and I/O failures leave adInfo null, so the advertising keys are
        // simply left out.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        }
        catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            adInfo = null;
        }

        if (adInfo != null) {
            deviceInfo.put("adUdid", adInfo.getId());
            deviceInfo.put("adLimit", Boolean.toString(adInfo.isLimitAdTrackingEnabled()));
        }
        deviceInfo.put("deviceUdid", deviceUdid);
        deviceInfo.put("deviceToken", deviceToken);
        deviceInfo.put("deviceType", "android");
        deviceInfo.put("deviceName", Build.DEVICE);
        deviceInfo.put("deviceModel", Build.MODEL);
        deviceInfo.put("deviceVersion", Build.VERSION.RELEASE);
        String deviceExtras = L360FirebaseInstanceIDService.getCurrentToken();
        if (!TextUtils.isEmpty(deviceExtras)) {
            deviceInfo.put("deviceExtras", "fcm:" + deviceExtras);
        }

        return deviceInfo;

    }


    /**
     * True when both references are the same object, including both null, or when latitude,
     * longitude and accuracy match exactly and the names are equal. TextUtils.equals treats two
     * null names as equal. Unlike isLocationChanged, no tolerance is applied.
     */
    public static boolean isSameLocation(MapLocation loc1, MapLocation loc2) {
        return loc1 == loc2 ||
                (loc1 != null
                        && loc2 != null
                        && loc1.getLatitude() == loc2.getLatitude()
                        && loc1.getLongitude() == loc2.getLongitude()
                        && loc1.getAccuracy() == loc2.getAccuracy()
                        && TextUtils.equals(loc1.name, loc2.name));
    }

    /**
     * Reports a change when either coordinate differs by more than 0.0001 degree, roughly 11 m of
     * latitude; for example, 37.00000 against 37.00015 differs by 0.00015 and counts as changed.
     * The threshold is a float literal widened to double, so it is very slightly below 0.0001.
     */
    public static boolean isPositionChanged(double lat1, double lon1, double lat2, double lon2) {
        return Math.abs(lat1 - lat2) > 0.0001f
                || Math.abs(lon1 - lon2) > 0.0001f;
    }

    /**
     * A null on only one side counts as a change, but two nulls do not. Otherwise, latitude,
     * longitude or accuracy moving by more than 0.0001 counts; accuracy is in meters, so nearly
     * any accuracy update is a change.
     */
    public static boolean isLocationChanged(Location loc1, Location loc2) {
        if (loc1 == null && loc2 == null)
            return false;
        else if (loc1 == null || loc2 == null)
            return true;

        return Math.abs(loc1.getLatitude() - loc2.getLatitude()) > 0.0001f
                || Math.abs(loc1.getLongitude() - loc2.getLongitude()) > 0.0001f
                || Math.abs(loc1.getAccuracy() - loc2.getAccuracy()) > 0.0001f;
    }

    /**
     * Gets the current location of the logged in user. It first uses the location of the "me"
     * family member object and, if that is missing, the "last known location" from the
     * Android APIs.
     *
     * @param context context to use
     * @return the current location of the logged in user, or an empty location if none is known
     */
    public static MapLocation getCurrentMapLocation(Context context) {
        FamilyMember me = CirclesManager.getInstance(context).getMeFamilyMember();
        // The member's stored location wins over any device fix, even a newer one.
        if (me != null && me.getLocation() != null) {
            return me.getLocation();
        }

        Location lastLocation = getLastKnownLocation(context);
        // With no permission or no fix, a blank Location is wrapped so that this method never
        // returns null.
        lastLocation = (lastLocation == null) ? new Location("") : lastLocation;

        return new MapLocation(lastLocation);
    }

    /**
     * Returns null without location permission; the lint suppression relies on that check coming
     * first.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        if (!AndroidUtils.isLocationPermissionGranted(context)) {
            return null;
        }

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last1 = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location last2 = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // When both fixes exist, the one with the later getTime wins and a tie goes to GPS. When
        // only one exists it is returned, and when neither exists the result is null.
        if (last1 != null && last2 != null)
            return (last1.getTime() > last2.getTime()) ? last1 : last2;
        return (last2 == null) ? last1 : last2;
    }

    @SuppressLint("NewApi")
    public static void notifyMovementDetected(Context context) {

        // log when movement is detected
        MetricsApi.trackAnswersEvent(context, "movement_triggered-v2");

        // The explicit setClass makes EventController the intent's target, and the intent is then
        // passed to AndroidUtils.startForegroundServiceSafely with "LocationUtils" as its first
        // argument.
        Intent serviceIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_MOVEMENT_DETECTED");
        serviceIntent.setClass(context, EventController.class);
        AndroidUtils.startForegroundServiceSafely("LocationUtils", context, serviceIntent, EventController.class, false);
    }
}
