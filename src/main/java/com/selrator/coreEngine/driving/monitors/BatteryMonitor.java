/*
 * Keeps the engine's battery objection, code 2, in step with battery state while the receiver is
 * registered. start() registers batteryReceiver for battery changes, power connect and disconnect,
 * a custom BATTERY_CONFIGURATION_CHANGED action and, from Lollipop on, power-save mode changes.
 * Power-save broadcasts are only logged. Every other broadcast is judged by EngineUtils: when the
 * battery is safe, objection 2 is removed; when it is unsafe, the trip is stopped with stopTrip(1,
 * 0, 2) if the engine mode is 1, and otherwise objection 2 is added once. The started flag makes
 * repeated start() and stop() calls do nothing.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class BatteryMonitor extends DrivingMonitor {

    private boolean started;
    /**
     * Level last acted on; because it starts at 0, a first broadcast reporting 0 percent is
     * skipped, while any other first level is handled.
     */
    private int lastBatteryLevel = 0;
    /**
     * Fetched lazily on the first power-save broadcast and reused after that.
     */
    private PowerManager powerManager;

    public BatteryMonitor(Context context, EngineController engineController) {
        super(context, engineController);
    }

    @Override
    public void start() {
        if (!started) {
            if (context != null) {
                CoreLogger.logEntry(true, "BL_MNTR", "start", "Started");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                intentFilter.addAction("BATTERY_CONFIGURATION_CHANGED");
                // PowerManager.ACTION_POWER_SAVE_MODE_CHANGED exists only from API 21, the
                // Lollipop level checked here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                }
                context.registerReceiver(batteryReceiver, intentFilter);
                // Set only after registering, so a null context leaves the monitor able to start
                // again.
                started = true;
            } else {
                CoreLogger.logEntry(true, "BL_MNTR", "start", "Unable to registerReceiver as context is null");
            }
        }
    }


    @Override
    public void stop() {
        if (started) {
            if (batteryReceiver != null && context != null) {
                CoreLogger.logTagged("BL_MNTR", "stop", "Stopped");
                context.unregisterReceiver(batteryReceiver);
                // started stays true if either check fails, so a later stop() tries again.
                started = false;
            } else {
                CoreLogger.logEntry(true, "BL_MNTR", "stop", "Unable to stop batteryChangedBroadcastReceiver is null");
            }
        }
    }
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }
            // Power-save changes return early and never touch objection 2 or the trip.
            if (action.equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
                if (powerManager == null) {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final String message;
                    if (powerManager.isPowerSaveMode()) {
                        CoreLogger.logEntry(true, "BL_MNTR", "batteryChangedBroadcastReceiver", "Battery saver mode turned On");
                        message = "Battery saver mode turned on\n";
                    } else {
                        CoreLogger.logEntry(true, "BL_MNTR", "batteryChangedBroadcastReceiver", "Battery saver mode turned Off");
                        message = "Battery saver mode turned off\n";
                    }
                    EngineUtils.logUserFriendly(message, BatteryMonitor.this.context);
                }
                return;
            }

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // The level is a percentage of scale, truncated: raw 45 of scale 50 gives 90, and
                // 999 of 1000 gives 99. If both extras are missing, -1 / -1 gives 100.
                int batteryLevel = (int) (((float) rawLevel / (float) scale) * 100f);
                // Levels are whole numbers, so this skips only a repeat of the last level; a
                // change from 90 to 89 is handled.
                if (Math.abs(batteryLevel - lastBatteryLevel) < 1){
                    return;
                }else{
                    lastBatteryLevel = batteryLevel;
                }
                CoreLogger.logTagged("BL_MNTR", "batteryChangedBroadcastReceiver", "battery:" + batteryLevel + " timestamp : " + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
                if (EngineUtils.isBatterySafe(context, batteryLevel)) {
                    engine.removeObjection(2);
                } else {
                    // Mode 1 stops the trip outright; in other modes the hasObjection check keeps
                    // objection 2 from being added, and logged, twice.
                    if(engine.getEngineMode()==1){
                        engine.stopTrip(1, 0, 2);
                    }
                    else {
                        if(engine.hasObjection(2)){
                            return;
                        }
                        CoreLogger.logEntry(true, "BL_MNTR", "batteryChangedBroadcastReceiver", "Adding BATTERY_UNSAFE_OBJECTION");
                        engine.addObjection(2);
                    }
                }
            } else {
                    // For power connect, disconnect and the custom action the intent's extras are
                    // not read; isBatterySafeNow(context) judges the current state, and
                    // lastBatteryLevel is left unchanged on this path.
                    if (EngineUtils.isBatterySafeNow(context)) {
                        engine.removeObjection(2);
                    } else {
                    CoreLogger.logTagged("BL_MNTR", "batteryChangedBroadcastReceiver", "BATTERY NOT SAFE: Action : " + action + ", batteryLevel: " + EngineUtils.getBatteryLevel(context));
                    if(engine.getEngineMode()==1){
                        engine.stopTrip(1, 0, 2);
                    }
                    else {
                        if(engine.hasObjection(2)){
                            CoreLogger.logEntry(true, "BL_MNTR", "batteryChangedBroadcastReceiver", "NOT Adding BATTERY_UNSAFE_OBJECTION, was already added");
                            return;
                        }
                        CoreLogger.logEntry(true, "BL_MNTR", "batteryChangedBroadcastReceiver", "Adding BATTERY_UNSAFE_OBJECTION");
                        engine.addObjection(2);
                    }
                }
            }
        }
    };
}
