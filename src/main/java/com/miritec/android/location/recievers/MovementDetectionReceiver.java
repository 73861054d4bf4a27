/*
 * Detects movement by comparing the serving cell and the strongest Wi-Fi access point with values
 * kept in the MovementDetectionData preferences, and starts EventController with a movement action
 * when either changes. A self-rearming alarm drives the periodic checks. Activity transitions
 * start the alarm when the user starts moving and run a final check and stop it when still.
 * Drive-strategy broadcasts stop or restart it. The last_activity_is_still flag, written by the
 * transition handler, decides whether a periodic check rearms the alarm.
 */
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

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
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

public class MovementDetectionReceiver extends BroadcastReceiver {
    /**
     * Linear search for an exact BSSID match; calling equals on the argument tolerates scan
     * results whose BSSID is null.
     */
    private boolean containsBssid(List<ScanResult> list, String bssid) {
        for (ScanResult scanResult : list) {
            if (bssid.equals(scanResult.BSSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the registered cell as a CellSignature, or null when telephony is unavailable or no
     * cell is found. On Android O and later it takes the first registered entry of getAllCellInfo.
     * On older versions it uses getCellLocation, where a SecurityException is logged and treated
     * as no cell.
     */
    @SuppressLint({"MissingPermission"})
    private CellSignature getServingCellInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (allCellInfo == null) {
                return null;
            }
            for (CellInfo cellInfo : allCellInfo) {
                cellInfo.toString();
            }
            for (CellInfo cellInfo : allCellInfo) {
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
        Intent alarmIntent = createAlarmIntent(context);
        // With FLAG_NO_CREATE the lookup gives null when no alarm intent exists, so nothing is
        // cancelled then.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (broadcast != null) {
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Stoping movement detection alarm");
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
            // Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE lookups
            // return null, so scheduleAlarmIfAbsent can schedule again.
            broadcast.cancel();
        }
    }

    private Intent createAlarmIntent(Context context) {
        return SharedIntents.getAppIntent(context, ".MovementDetection.ALARM_EXPIRY");
    }

    /**
     * Returns true only when a stored and a current serving cell both exist and differ, and the
     * new cell has not served within the last three hours. Example: stored A, history {B one hour
     * old, C four hours old}, now serving B; moved is false, B and C leave the history, and the
     * result is serving B with history {A}.
     */
    private boolean checkServingCellChanged(Context context, SharedPreferences sharedPreferences) {
        CellSignature storedCell = CellSignature.fromString(sharedPreferences.getString("serving_cell_info", ""));
        CellSignature servingCellInfo = getServingCellInfo(context);
        boolean moved = true;
        if (!(servingCellInfo == null || storedCell == null) ? !storedCell.equals(servingCellInfo) : false) {
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Serving cell changed. " + servingCellInfo.toString());
            List<CellSignature> keptCells = new ArrayList<>();
            // The cell being replaced always joins the history, whatever its age.
            keptCells.add(storedCell);
            long currentTimeMillis = System.currentTimeMillis();
            // Keep previously serving cells from the last three hours
            for (String previousCellString : sharedPreferences.getStringSet("previous_cells_info", new HashSet<>())) {
                CellSignature previousCell = CellSignature.fromString(previousCellString);
                if (previousCell == null || previousCell.getTimestamp() <= currentTimeMillis - 10800000) {
                    continue;
                } else if (previousCell.equals(servingCellInfo)) {
                    FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "New cell was serving recently. Not considering moved");
                    moved = false;
                } else {
                    keptCells.add(previousCell);
                }
            }
            Set<String> keptCellStrings = new HashSet<>();
            for (CellSignature cellSignature : keptCells) {
                keptCellStrings.add(cellSignature.toString());
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // The current cell replaces the stored one, and the rebuilt set replaces the whole old
            // history, dropping expired cells.
            edit.putString("serving_cell_info", servingCellInfo.toString()).putStringSet("previous_cells_info", keptCellStrings).apply();
        } else {
            // This branch also covers the first reading, when nothing is stored yet: the current
            // cell is saved but never counts as movement.
            if (servingCellInfo != null) {
                FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "No change in serving cell");
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("serving_cell_info", servingCellInfo.toString()).apply();
            }
            moved = false;
        }
        return moved;
    }

    /**
     * Returns the delay before the next check. While the stored access point stays visible its
     * seen count rises and the delay grows: a count of 1 gives 60000 ms, 2 gives 120000, and 3 or
     * more gives 300000. Otherwise the strongest visible access point replaces it, keeping the old
     * BSSID as its second field, and movement is notified. With no scan results, or no strongest
     * result, the delay is 180000.
     */
    private long checkWifiScan(Context context, SharedPreferences sharedPreferences) {
        List<ScanResult> scanResults = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getScanResults();
        if (scanResults == null) {
            return 180000;
        }
        String storedInfo = sharedPreferences.getString("bssid_scan_info", "");
        String storedBssid = "";
        WifiScanInfo scanInfo = WifiScanInfo.fromString(storedInfo);
        if (scanInfo != null) {
            storedBssid = scanInfo.getBssid();
        }
        // storedBssid stays "" when nothing is stored, so a match implies scanInfo is not null.
        if (!storedBssid.equals("") && containsBssid(scanResults, storedBssid)) {
            scanInfo.setSeenCount(scanInfo.getSeenCount() + 1);
            sharedPreferences.edit().putString("bssid_scan_info", scanInfo.serialize()).apply();
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "stable bssid: " + scanInfo);
            if (scanInfo.getSeenCount() >= 3) {
                return 300000;
            }
            return 60000 * ((long) scanInfo.getSeenCount());
        }
        // Also reached when nothing was stored yet, so the first access point ever recorded
        // notifies movement too.
        ScanResult strongest = AndroidUtils.findStrongestScanResult(scanResults);
        if (strongest != null) {
            scanInfo = new WifiScanInfo(strongest.BSSID, storedBssid, strongest.level);
            String trackingMessage = "tracking ssid: " + strongest.SSID + " " + scanInfo;
            FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "new WiFi AP detected " + scanInfo);
            notifyMovementDetected(context);
            sharedPreferences.edit().putString("bssid_scan_info", scanInfo.serialize()).apply();
        }
        return 180000;
    }

    /**
     * Records the movement metric and starts EventController as a foreground service with the
     * movement action; setClass makes the app intent explicit.
     */
    private void notifyMovementDetected(Context context) {
        MetricsApi.trackEvent(context, "movement_triggered-v2", new String[0]);
        Intent appIntent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_MOVEMENT_DETECTED");
        appIntent.setClass(context, EventController.class);
        AndroidUtils.startForegroundServiceSafely("MovementDetectionReceiver", context, appIntent, EventController.class, false);
    }

    /**
     * FLAG_UPDATE_CURRENT with the same request code and intent replaces any pending alarm, so the
     * delay restarts from now.
     */
    private void scheduleMovementAlarm(Context context, long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, createAlarmIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        // The elapsed-realtime wakeup alarm counts from boot, so wall-clock changes do not move
        // it, and it wakes the device; set() lets the system batch delivery rather than fire
        // exactly.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, broadcast);
        FileLoggerApi.logMessage(context, "MovementDetectionReceiver", "Set movement detection alarm for " + delayMillis);
    }

    /**
     * Unlike scheduleMovementAlarm, a pending alarm keeps its original deadline, so repeated
     * moving transitions cannot keep pushing the check back.
     */
    private void scheduleAlarmIfAbsent(Context context, long delayMillis) {
        if (PendingIntent.getBroadcast(context, 0, createAlarmIntent(context), PendingIntent.FLAG_NO_CREATE) == null) {
            scheduleMovementAlarm(context, delayMillis);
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
        // Without location permission no check runs; the alarm is just rearmed for five minutes so
        // a check is tried again later.
        if (!AndroidUtils.isLocationPermissionGranted(context)) {
            scheduleMovementAlarm(context, 300000L);
        } else if (action.endsWith(".SharedIntents.ACTION_ACTIVITY_TRANSITION")) {
            handleActivityTransitions(context, intent);
        } else if (action.endsWith(".SharedIntents.ACTION_SFW_ACTIVITY_TRANSITION")) {
            // Missing extras default to entering an unknown activity, which handleActivityTransition
            // treats as moving.
            handleActivityTransition(context, intent.getIntExtra("activityType", DetectedActivity.UNKNOWN), intent.getIntExtra("transtionType", ActivityTransition.ACTIVITY_TRANSITION_ENTER));
        } else if (action.endsWith(".SharedIntents.ACTION_DRIVE_STRATEGY_END")) {
            // A three-minute alarm follows the end of the drive strategy only while
            // PrefDriveActive is set; otherwise the end is only logged.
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
            // Every other action runs the periodic check. A cell change notifies movement at once
            // and keeps the 180000 ms delay; otherwise the Wi-Fi check may notify and also
            // supplies the delay.
            SharedPreferences sharedPreferences = context.getSharedPreferences("MovementDetectionData", Context.MODE_PRIVATE);
            boolean cellChanged = checkServingCellChanged(context, sharedPreferences);
            long delayMillis = 180000L;
            if (cellChanged) {
                notifyMovementDetected(context);
            } else {
                delayMillis = checkWifiScan(context, sharedPreferences);
            }
            // After a still transition the alarm is not rearmed, so checks pause until a moving
            // transition schedules it again.
            if (!sharedPreferences.getBoolean("last_activity_is_still", false)) {
                scheduleMovementAlarm(context, delayMillis);
            }
        }
    }

    /**
     * Logs each reported transition, but only the last event in the result sets the moving or
     * still state.
     */
    private void handleActivityTransitions(Context context, Intent intent) {
        ActivityTransitionResult result;
        if (ActivityTransitionResult.hasResult(intent) && (result = ActivityTransitionResult.extractResult(intent)) != null) {
            List<ActivityTransitionEvent> transitionEvents = result.getTransitionEvents();
            if (transitionEvents != null && transitionEvents.size() > 0) {
                for (ActivityTransitionEvent activityTransitionEvent : transitionEvents) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(LocationUtils.getActivityName(activityTransitionEvent.getActivityType()));
                    sb.append(activityTransitionEvent.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER ? " enter" : " exit");
                    FileLoggerApi.logMessage(context, "MovementDetectionReceiver", sb.toString());
                }
                ActivityTransitionEvent lastEvent = transitionEvents.get(transitionEvents.size() - 1);
                handleActivityTransition(context, lastEvent.getActivityType(), lastEvent.getTransitionType());
            }
        }
    }

    /**
     * Becoming still runs one last cell or Wi-Fi check, ignores its delay, and stops the alarm.
     */
    private void handleActivityTransition(Context context, int activityType, int transitionType) {
        boolean isStill = false;
        // Moving when entering any activity other than still, or when exiting still
        boolean moving = transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER ? activityType != DetectedActivity.STILL : activityType == DetectedActivity.STILL;
        // For example, entering WALKING or exiting STILL counts as moving, while entering STILL or
        // exiting WALKING does not.
        if (moving) {
            // During the drive strategy, moving stops the alarm; otherwise a three-minute alarm is
            // set unless one is already pending.
            if (LocationPrefs.isDriveStrategyActive(context)) {
                cancelMovementAlarm(context);
            } else {
                scheduleAlarmIfAbsent(context, 180000);
            }
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MovementDetectionData", Context.MODE_PRIVATE);
            if (checkServingCellChanged(context, sharedPreferences)) {
                notifyMovementDetected(context);
            } else {
                checkWifiScan(context, sharedPreferences);
            }
            cancelMovementAlarm(context);
        }
        // isStill ends up as the opposite of moving and is saved as last_activity_is_still, which
        // onReceive reads to decide whether to rearm the alarm.
        SharedPreferences.Editor edit = context.getSharedPreferences("MovementDetectionData", Context.MODE_PRIVATE).edit();
        if (!moving) {
            isStill = true;
        }
        edit.putBoolean("last_activity_is_still", isStill).apply();
    }
}
