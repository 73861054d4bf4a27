package com.miritec.android.location.recievers;

import android.annotation.SuppressLint;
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
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.miritec.android.location.LocationModels.CellSignature;
import com.miritec.android.location.LocationModels.WifiScanInfo;
import com.miritec.android.location.LocationPrefs;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.controllers.EventController;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Polls for movement through serving-cell changes and Wi-Fi scans, re-arming an elapsed-time
 * alarm. State lives in the MovementDetectionData prefs.
 */
public class MovementDetectionReceiver extends BroadcastReceiver {
    private boolean containsBssid(List<ScanResult> list, String str) {
        for (ScanResult scanResult : list) {
            if (str.equals(scanResult.BSSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null with no telephony service, no cell data, or a SecurityException on the pre-26
     * path.
     */
    @SuppressLint({"MissingPermission"})
    private CellSignature getServingCellInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (telephonyManager == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (allCellInfo == null) {
                return null;
            }
            for (CellInfo obj : allCellInfo) {
                obj.toString();
            }
            for (CellInfo cellInfo : allCellInfo) {
                // Takes the first registered cell, so with several registered the list order
                // decides.
                if (cellInfo.isRegistered()) {
                    return new CellSignature(cellInfo);
                }
            }
            return null;
        }
        CellLocation cellLocation = null;
        try {
            cellLocation = telephonyManager.getCellLocation();
        } catch (SecurityException e) {
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Security exception thrown on getting cell location: " + e.getMessage());
        }
        if (cellLocation == null) {
            return null;
        }
        return new CellSignature(cellLocation);
    }

    private void cancelMovementAlarm(Context context) {
        Intent createAlarmIntent = createAlarmIntent(context);
        // 536870912 is FLAG_NO_CREATE: the lookup gives null when no alarm intent exists, so
        // nothing is cancelled then.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, createAlarmIntent, 536870912);
        if (broadcast != null) {
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Stoping movement detection alarm");
            ((AlarmManager) context.getSystemService("alarm")).cancel(broadcast);
            // Cancelling the PendingIntent too lets the FLAG_NO_CREATE check in
            // scheduleAlarmIfAbsent see no alarm afterwards.
            broadcast.cancel();
        }
    }

    private Intent createAlarmIntent(Context context) {
        return SharedIntents.getAppIntent(context, ".MovementDetection.ALARM_EXPIRY");
    }

    /**
     * Returns true only when the stored and current cells are both known and differ, and the
     * current one was not serving recently. A known current cell is always saved.
     */
    private boolean checkServingCellChanged(Context context, SharedPreferences sharedPreferences) {
        CellSignature fromString = CellSignature.fromString(sharedPreferences.getString("serving_cell_info", ""));
        CellSignature servingCellInfo = getServingCellInfo(context);
        boolean z = true;
        // With no stored cell, as on the first run, the new one is only saved and no movement is
        // reported.
        if (!(servingCellInfo == null || fromString == null) ? !fromString.equals(servingCellInfo) : false) {
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Serving cell changed. " + servingCellInfo.toString());
            List<CellSignature> arrayList = new ArrayList<>();
            arrayList.add(fromString);
            long currentTimeMillis = System.currentTimeMillis();
            // Keep previously serving cells from the last three hours
            for (String fromString2 : sharedPreferences.getStringSet("previous_cells_info", new HashSet<>())) {
                CellSignature fromString3 = CellSignature.fromString(fromString2);
                // Expired or unparsable entries are also left out of the rewritten history set.
                if (fromString3 == null || fromString3.getTimestamp() <= currentTimeMillis - 10800000) {
                    continue;
                } else if (fromString3.equals(servingCellInfo)) {
                    FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "New cell was serving recently. Not considering moved");
                    z = false;
                } else {
                    // A recent cell matching the new serving cell is dropped from history, since
                    // it becomes the serving cell.
                    arrayList.add(fromString3);
                }
            }
            Set<String> hashSet = new HashSet<>();
            for (CellSignature cellSignature : arrayList) {
                hashSet.add(cellSignature.toString());
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("serving_cell_info", servingCellInfo.toString()).putStringSet("previous_cells_info", hashSet).apply();
        } else {
            if (servingCellInfo != null) {
                FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "No change in serving cell");
                SharedPreferences.Editor edit2 = sharedPreferences.edit();
                edit2.putString("serving_cell_info", servingCellInfo.toString()).apply();
            }
            z = false;
        }
        return z;
    }

    /**
     * Returns the delay in ms before the next check. A tracked BSSID still in range waits 1 min
     * times its seen count, capped at 5 min from count 3 (1 → 60000, 2 → 120000, 3+ → 300000).
     */
    private long checkWifiScan(Context context, SharedPreferences sharedPreferences) {
        List<ScanResult> scanResults = ((WifiManager) context.getApplicationContext().getSystemService("wifi")).getScanResults();
        // No scan results: keep the stored AP and retry in 3 min.
        if (scanResults == null) {
            return 180000;
        }
        String string = sharedPreferences.getString("bssid_scan_info", "");
        String str = "";
        WifiScanInfo fromString = WifiScanInfo.fromString(string);
        if (fromString != null) {
            str = fromString.getBssid();
        }
        // str stays "" when nothing is stored, so a match implies fromString is not null.
        if (!str.equals("") && containsBssid(scanResults, str)) {
            fromString.setSeenCount(fromString.getSeenCount() + 1);
            sharedPreferences.edit().putString("bssid_scan_info", fromString.serialize()).apply();
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "stable bssid: " + fromString);
            if (fromString.getSeenCount() >= 3) {
                return 300000;
            }
            return 60000 * ((long) fromString.getSeenCount());
        }
        // Any other case, including the first scan with nothing stored, reports movement and
        // starts tracking the strongest AP. An empty scan stores nothing.
        ScanResult findStrongestScanResult = AndroidUtils.findStrongestScanResult(scanResults);
        if (findStrongestScanResult != null) {
            fromString = new WifiScanInfo(findStrongestScanResult.BSSID, str, findStrongestScanResult.level);
            String str2 = "tracking ssid: " + findStrongestScanResult.SSID + " " + fromString;
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "new WiFi AP detected " + fromString);
            notifyMovementDetected(context);
            sharedPreferences.edit().putString("bssid_scan_info", fromString.serialize()).apply();
        }
        return 180000;
    }

    private void notifyMovementDetected(Context context) {
        MetricsApi.trackEvent(context, "movement_triggered-v2", new String[0]);
        Intent appIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_MOVEMENT_DETECTED");
        appIntent.setClass(context, EventController.class);
        AndroidUtils.startForegroundServiceSafely("MovementDetectionReceiver", context, appIntent, EventController.class, false);
    }

    /**
     * Type 2 is ELAPSED_REALTIME_WAKEUP. FLAG_UPDATE_CURRENT with the same request code and intent
     * replaces any pending alarm, so the delay restarts from now.
     */
    private void scheduleMovementAlarm(Context context, long j) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, createAlarmIntent(context), 134217728);
        alarmManager.set(2, SystemClock.elapsedRealtime() + j, broadcast);
        FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Set movement detection alarm for " + j);
    }

    /**
     * Unlike scheduleMovementAlarm, an alarm that is already pending keeps its original time.
     */
    private void scheduleAlarmIfAbsent(Context context, long j) {
        if (PendingIntent.getBroadcast(context, 0, createAlarmIntent(context), 536870912) == null) {
            scheduleMovementAlarm(context, j);
        } else {
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "movement detection alarm already set");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Without location permission the action is ignored and only a 5 min retry is scheduled.
        if (!AndroidUtils.isLocationPermissionGranted(context)) {
            scheduleMovementAlarm(context, 300000L);
        } else if (action.endsWith(".SharedIntents.ACTION_ACTIVITY_TRANSITION")) {
            handleActivityTransitions(context, intent);
        } else if (action.endsWith(".SharedIntents.ACTION_SFW_ACTIVITY_TRANSITION")) {
            // Missing extras default to activity 4, transition 0, which handleActivityTransition
            // treats as moving.
            handleActivityTransition(context, intent.getIntExtra("activityType", 4), intent.getIntExtra("transtionType", 0));
        } else if (action.endsWith(".SharedIntents.ACTION_DRIVE_STRATEGY_END")) {
            // After a drive ends, polling resumes in 3 min only if PrefDriveActive is still set.
            if (SettingsProvider.getBoolean(context, "PrefDriveActive", false)) {
                scheduleMovementAlarm(context, 180000);
            } else {
                FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Received drive strategy end");
            }
        } else if (action.endsWith(".SharedIntents.ACTION_DRIVE_STRATEGY_START")) {
            cancelMovementAlarm(context);
        } else if (LocationPrefs.isDriveStrategyActive(context)) {
            cancelMovementAlarm(context);
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MovementDetectionData", 0);
            boolean checkServingCellChanged = checkServingCellChanged(context, sharedPreferences);
            long j = 180000L;
            // A cell change skips the Wi-Fi scan and keeps the 3 min delay.
            if (checkServingCellChanged) {
                notifyMovementDetected(context);
            } else {
                j = checkWifiScan(context, sharedPreferences);
            }
            // While the last activity is still, no alarm is re-armed; polling restarts on the next
            // moving transition.
            if (!sharedPreferences.getBoolean("last_activity_is_still", false)) {
                scheduleMovementAlarm(context, j);
            }
        }
    }

    private void handleActivityTransitions(Context context, Intent intent) {
        ActivityTransitionResult extractResult;
        if (ActivityTransitionResult.hasResult(intent) && (extractResult = ActivityTransitionResult.extractResult(intent)) != null) {
            List<ActivityTransitionEvent> transitionEvents = extractResult.getTransitionEvents();
            if (transitionEvents != null && transitionEvents.size() > 0) {
                for (ActivityTransitionEvent activityTransitionEvent : transitionEvents) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(LocationUtils.getActivityName(activityTransitionEvent.getActivityType()));
                    sb.append(activityTransitionEvent.getTransitionType() == 0 ? " enter" : " exit");
                    FileLoggerApi.logMessage(context, "MovementDetectionReceiver", sb.toString());
                }
                // Only the last event in the batch decides the state; earlier ones are just
                // logged.
                ActivityTransitionEvent activityTransitionEvent2 = transitionEvents.get(transitionEvents.size() - 1);
                handleActivityTransition(context, activityTransitionEvent2.getActivityType(), activityTransitionEvent2.getTransitionType());
            }
        }
    }

    /**
     * Activity 3 is still and transition 0 is enter. Becoming still runs one last cell or Wi-Fi
     * check, ignores its delay, and stops the alarm.
     */
    private void handleActivityTransition(Context context, int i, int i2) {
        boolean z = false;
        // Moving when entering any activity other than still, or when exiting still
        boolean z2 = i2 == 0 ? i != 3 : i == 3;
        if (z2) {
            if (LocationPrefs.isDriveStrategyActive(context)) {
                cancelMovementAlarm(context);
            } else {
                scheduleAlarmIfAbsent(context, 180000);
            }
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MovementDetectionData", 0);
            if (checkServingCellChanged(context, sharedPreferences)) {
                notifyMovementDetected(context);
            } else {
                checkWifiScan(context, sharedPreferences);
            }
            cancelMovementAlarm(context);
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("MovementDetectionData", 0).edit();
        if (!z2) {
            z = true;
        }
        // The onReceive alarm path reads this flag to decide whether to re-arm.
        edit.putBoolean("last_activity_is_still", z).apply();
    }
}
