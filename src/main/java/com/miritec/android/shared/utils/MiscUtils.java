/*
 * Stateless static helpers: drawing a drawable resource into a bitmap, a blank-string test, a
 * movement threshold between two location fixes, and a JSON string describing the access point
 * returned by AndroidUtils.getStrongestNearbyWifi.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miritec.utils360.error_handling.Life360SilentException;

import org.json.JSONException;
import org.json.JSONObject;

public class MiscUtils {

    /**
     * The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, and
     * Bitmap.createBitmap throws IllegalArgumentException for dimensions that are not positive.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableResId) {
        Drawable drawable = context.getResources().getDrawable(drawableResId);
        Canvas canvas = new Canvas();
        Bitmap bitmap =
                Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    
    public static boolean isBlank(String text) {
        return (text == null || text.trim().length() == 0);
    }

    /**
     * True only when both fixes exist, the new fix's accuracy radius is under 150 m, the
     * coordinates differ, and the fixes are over 30 m apart. A 45 m move reported at 200 m
     * accuracy still returns false.
     */
    public static boolean isSignificantlyMoved(Location newLocation, Location oldLocation) {
        if (newLocation == null || oldLocation == null) {
            return false;
        }
        if(newLocation.getAccuracy() < 150.0f) {
            if ( oldLocation.getLatitude() != newLocation.getLatitude()
                    || oldLocation.getLongitude() != newLocation.getLongitude()) {
                if (newLocation.distanceTo(oldLocation) > 30.0f) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    //JSON = {timestamp: 1318357768 , ssid: mySSID , macAddress: 00:ff:10, frequency: 2500,
    // level: -65}
    public static String getWifiScanJson(Context context) {
        ScanResult wifiScanResult = AndroidUtils.getStrongestNearbyWifi(context);
        if (wifiScanResult != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // ScanResult.timestamp is microseconds since boot, so dividing by 1000 gives
                // milliseconds, subtracting that from elapsedRealtime gives the scan's age, and
                // the age in seconds is taken from the current epoch seconds. For example, now
                // 1,000,000 s, uptime 500,000 ms and a scan at 440,000,000 µs give 999,940.
                jsonObject.put("timestamp", Long.toString(System.currentTimeMillis() / 1000 - ((SystemClock.elapsedRealtime() - ((wifiScanResult.timestamp/1000)))/1000)));
                jsonObject.put("ssid", TextUtils.isEmpty(wifiScanResult.SSID) ? "unknown" : wifiScanResult.SSID);
                jsonObject.put("macAddress", wifiScanResult.BSSID);
                jsonObject.put("frequency", Integer.toString(wifiScanResult.frequency));
                jsonObject.put("level", Integer.toString(wifiScanResult.level));
                return jsonObject.toString();
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }
        }
        // Null covers both the case with no scan result and a JSON failure, which has already been
        // reported.
        return null;
    }
}
