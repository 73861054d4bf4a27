/*
 * Runs a periodic WiFi check that decides whether the device has moved, driven by three broadcast
 * actions told apart by their suffix. Scan results are compared with one access point tracked in
 * the "WiFiScanData" preferences. Seeing that access point again raises its count and lengthens
 * the wait before the next check. Not seeing it makes the strongest access point the new one
 * tracked and reports movement to LocationInfoCollector. A 30-second timeout alarm covers scans
 * that produce no results, and scanning is switched on and off by enabling or disabling
 * WifiScanReceiver and cancelling the pending alarms.
 */
package com.miritec.android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;

import java.util.List;

public class WifiConnectionReceiver extends BroadcastReceiver {

    /**
     * Public entry point that does the same as cancelScanning.
     */
    public static void stopScanning(Context context) {
        // stop all pending scans
        cancelScanning(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       
        String action = intent.getAction();
        String msg = "action: " + action;
        
        // Matching on the suffix works because the intents built below put the package name in
        // front of these fixed endings.
        if(action.endsWith(".location.SCAN_RESULTS")) {
            // Armed before processing. If the tracked access point is seen, rescheduleScanStable
            // cancels it again; otherwise it stays pending and later fires SCAN_TIMEOUT.
            scheduleScanTimeout(context);
            processScanResults(context);

        } else if(action.endsWith(".location.SCAN_TIMEOUT")) {
            boolean success = false;
            // On API 26 and above, the cached results are checked once more before giving up; on
            // older versions a timeout always leads to rescheduleAfterTimeout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                success = processScanResults(context);
            }
            if (!success)
                rescheduleAfterTimeout(context);

        } else if(action.endsWith(".location.SCAN_ALARM")) {
            onScanAlarm(context);
        }
    }

    private void onScanAlarm(Context context) {
        // Enabling WifiScanReceiver lets it forward the next broadcast it gets to this receiver as
        // SCAN_RESULTS.
        AndroidUtils.setReceiverEnabled(context, WifiScanReceiver.class, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleScanTimeout(context);
        }
    }
    
    /**
     * Uses the same request codes as the scheduling code, 1 for the scan alarm and 2 for the
     * timeout, so these lookups find the alarms set there.
     */
    public static void cancelScanning(Context context) {
        AndroidUtils.setReceiverEnabled(context, WifiScanReceiver.class, false);
        cancelScanAlarm(context);
        cancelScanTimeout(context);
    }

    private void rescheduleScanStable(Context context, int seenCount) {
        // rescheduleScanStable is called when the cached bssid is seen again in the scan results
        long interval = seenCount>=3 ? 5*60*1000 : 1*60*1000;  // 5min or 1min

        // Disabling WifiScanReceiver stops further results from reaching this receiver until
        // onScanAlarm enables it again.
        AndroidUtils.setReceiverEnabled(context, WifiScanReceiver.class, false);
        String msg = "scanStable: re-scan in " + interval + "ms";
        scheduleScanAlarm(context, interval);
        cancelScanTimeout(context);
    }
    
    private void rescheduleAfterTimeout(Context context) {
        // 150000 ms, used whatever the current seenCount is.
        long interval = 150*1000;  // 2.5m

        AndroidUtils.setReceiverEnabled(context, WifiScanReceiver.class, false);
        scheduleScanAlarm(context, interval);
        String msg = "scanTimeout: re-scan in " + interval + "ms";
        cancelScanTimeout(context);

    }
    
    private static void scheduleScanTimeout(Context context) {
        Intent timeoutIntent = createScanTimeoutIntent(context);

        // is there already a timeout alarm set up?
        PendingIntent existingIntent = PendingIntent.getBroadcast(
                context, 2, timeoutIntent, PendingIntent.FLAG_NO_CREATE);
        if(existingIntent != null) {
            return;
        }

        PendingIntent timeoutOp = PendingIntent.getBroadcast(
                context, 2, timeoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device,
        // so the timeout fires 30000 ms later even while the device sleeps.
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()
                        + 30*1000, timeoutOp);
    }
    
    private static void cancelScanTimeout(Context context) {
        Intent timeoutIntent = createScanTimeoutIntent(context);
        PendingIntent existingIntent = PendingIntent.getBroadcast(
                context, 2, timeoutIntent, PendingIntent.FLAG_NO_CREATE);
        cancelAlarm(context, existingIntent);
    }

    private static void cancelScanAlarm(Context context) {
        Intent alarmIntent = createScanAlarmIntent(context);
        PendingIntent existingIntent = PendingIntent.getBroadcast(
                context, 1, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        cancelAlarm(context, existingIntent);
    }
    
    private void scheduleScanAlarm(Context context, long intervalMsec) {

        // When the feature flag is on for any circle, this logs a message and returns.
        if (Features.isEnabledForAnyCircle(context, "disableWiFiScanAnalysis"))
        {
            FileLoggerApi.logMessage(context, WifiConnectionReceiver.class.getSimpleName(), "Not setting scan alarm as Wifi scan analysis is disabled");
            return;
        }
        
    }

    private static void cancelAlarm(Context context, PendingIntent existingIntent) {
        if(existingIntent == null)
            return;
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // make sure we kill any active alarms
        alarmManager.cancel(existingIntent);
        // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups return null,
        // which scheduleScanTimeout relies on to arm a fresh timeout.
        existingIntent.cancel();
    }

    /**
     * Exact, case-sensitive comparison against each result's BSSID; bssid must not be null.
     */
    private boolean containsBssid(List<ScanResult> scanResults, String bssid) {
        for(ScanResult r : scanResults) {
            if(bssid.equals(r.BSSID))
                return true;
        }
        return false;
    }
    
    private static Intent createScanAlarmIntent(Context context) {
        String pkg = context.getPackageName();
        Intent alarmIntent = new Intent(pkg + ".location.SCAN_ALARM");
        alarmIntent.setPackage(pkg);
        return alarmIntent;
    }

    private static Intent createScanTimeoutIntent(Context context) {
        String pkg = context.getPackageName();
        Intent timeoutIntent = new Intent(pkg + ".location.SCAN_TIMEOUT");
        timeoutIntent.setPackage(pkg);
        return timeoutIntent;
    }

    /**
     * One tracked access point as stored in preferences: its BSSID, the one tracked before it,
     * when tracking began, how many later scans saw it, and its signal level at first sighting.
     */
    private static class ScanInfo {
        public final String bssid;
        public String prevBssid = "";
        public long firstTimestamp = 0;
        public int seenCount = 0;

        public int level = 0;
        
        public ScanInfo(String bssid, String prevBssid, int level) {
            super();
            this.bssid = bssid;
            this.prevBssid = prevBssid;
            this.level = level;
            // Wall-clock time of the first sighting; seenCount starts at 0.
            this.firstTimestamp = System.currentTimeMillis();
        }

        public ScanInfo(String bssid, String prevBssid, long firstTimestamp, int seenCount, int level) {
            super();
            this.bssid = bssid;
            this.prevBssid = prevBssid;
            this.firstTimestamp = firstTimestamp;
            this.seenCount = seenCount;
            this.level = level;
        }

        /**
         * Inverse of serialize. Example: "A<=>B<=>1000<=>2<=>-60" gives bssid A, prevBssid B,
         * firstTimestamp 1000, seenCount 2 and level -60.
         */
        public static ScanInfo parse(String scanInfoStr) {
            if(scanInfoStr == null)
                throw new IllegalArgumentException("scan info is null");

            String[] parts = scanInfoStr.split("<=>");
            // A string without the separator, such as the empty default read from preferences,
            // gives an empty ScanInfo, which processScanResults treats as nothing tracked.
            if(parts.length <= 1)
                return new ScanInfo("", "", 0);
            // Any other field count, or a non-numeric value in the last three fields, throws.
            if(parts.length != 5)
                throw new IllegalArgumentException("scan info is " + scanInfoStr); 
            String bssid = parts[0];
            String prevBssid = parts[1];
            long firstTimestamp = Long.parseLong(parts[2]);
            int seenCount = Integer.parseInt(parts[3]);
            int level = Integer.parseInt(parts[4]);
            return new ScanInfo(bssid, prevBssid, firstTimestamp, seenCount, level);
        }

        @Override
        public String toString() {
            return "ScanInfo{" +
                    "bssid='" + bssid + '\'' +
                    ", prevBssid='" + prevBssid + '\'' +
                    ", firstTimestamp=" + firstTimestamp +
                    ", seenCount=" + seenCount +
                    ", level=" + level +
                    '}';
        }

        public String serialize() {
            // Field order must match parse; an empty bssid or prevBssid still yields five fields,
            // because String.split keeps empty fields that are not at the end.
            return String.format("%s<=>%s<=>%d<=>%d<=>%d",
                    bssid, prevBssid, firstTimestamp, seenCount, level);

        }
        
    }

    /**
     * @return true if the tracked bssid was seen again in the scan results, false otherwise
     */
    private boolean processScanResults(Context context) {

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = null;
        // With location tracking off, the results are never read and the method returns false.
        if (LocationUtils.isLocationTrackingEnabled(context)) {
            try {
                scanResults = wifiManager.getScanResults();
            } catch (SecurityException se) {
                // scan results are not accessible
            }
        }
        // A SecurityException also leaves the results null, so it ends here the same way as having
        // no results.
        if (scanResults == null)
            return false;
        String msg = "num results: " + scanResults.size();
        
        SharedPreferences prefs =
            context.getSharedPreferences("WiFiScanData", Context.MODE_PRIVATE);

        ScanInfo scanInfo =
            ScanInfo.parse(prefs.getString("bssid_scan_info", ""));
        
        // An empty bssid means nothing is tracked yet, so the first scan always falls through to
        // picking the strongest access point.
        if(!scanInfo.bssid.equals("") &&
                containsBssid(scanResults, scanInfo.bssid)) {
            // The count is incremented and persisted before rescheduling, so the next sighting
            // builds on the new count.
            scanInfo.seenCount++;
            prefs.edit().
                putString("bssid_scan_info", scanInfo.serialize()).
                apply();
            msg = "stable bssid: " + scanInfo;
            FileLoggerApi.logMessage(context, WifiConnectionReceiver.class.getSimpleName(), msg);
            rescheduleScanStable(context, scanInfo.seenCount);
            
            return true;
        }
        
        ScanResult scanResult = AndroidUtils.findStrongestScanResult(scanResults);
        // When no strongest result is found, the stored state is left unchanged.
        if(scanResult == null)
            return false;
        String ssid = scanResult.SSID;
        
        // The new entry records the previously tracked BSSID as prevBssid and restarts seenCount
        // at 0.
        scanInfo = new ScanInfo(scanResult.BSSID, scanInfo.bssid, scanResult.level);
        msg = "tracking ssid: " + ssid + " " + scanInfo;
        
        prefs.edit().
            putString("bssid_scan_info", scanInfo.serialize()).
            apply();

        msg = "WiFi access point scan completed. Notifying policies " + scanInfo;

        // Reached whenever the tracked access point is missing or none was tracked, which this
        // code treats as the device having moved.
        LocationInfoCollector.notifyMovementDetected(context);

        return false;
    }

}
