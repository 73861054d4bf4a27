/*
 * Runs a one-shot timer. start() records in DataStore that max speed was reached, registers
 * normalReceiver and schedules an alarm under request code 1000 for the configured auto-stop
 * duration. When that alarm fires, the receiver removes engine objection 8, which is the same code
 * AeroplaneSpeedMonitor passes as the third argument of stopTrip, and then stops the monitor. The
 * started flag makes repeated start() and stop() calls do nothing.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class AeroplaneToNormalMonitor extends DrivingMonitor {

    private static final String normalAction = EngineUtils.getAppPackageName() + ".driving.monitors.ACTION_AEROPLANE_TO_NORMAL_MONITOR_ALARM";
    private boolean started = false;

    public AeroplaneToNormalMonitor(Context context, EngineController engineController) {
        super(context, engineController);
    }

    /**
     * removes the aeroplane mode objection and stops this monitor when the alarm fires
     */
    private BroadcastReceiver normalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CoreLogger.logTagged("ATN_MNTRN", "onReceive", "Removing objection, starting Trip Initiator");
            // The objection is removed before stop() unregisters this receiver and cancels the
            // alarm.
            engine.removeObjection(8);
            stop();
        }
    };

    @Override
    public void start() {
        if (!started) {
            // With a null context nothing is registered and started stays false, so a later
            // start() can try again.
            if (context != null) {
                CoreLogger.logEntry(true, "ATN_MNTRN", "start", "Started");
                started = true;
                DataStore.setMaxSpeedReached(context, true);
                AlarmHelper.registerAlarmReceiver(context, normalReceiver, normalAction);
                // The duration is in seconds, so 300 becomes 300000 ms.
                AlarmHelper.scheduleAlarm(context, 1000, TripConfig.getCurrent().getAutoStopDuration() * 1000, new Intent(normalAction));
            } else {
                CoreLogger.logEntry(true, "ATN_MNTRN", "start", "Unable to registerReceiver as context is null");
            }
        }
    }


    @Override
    public void stop() {
        if (started) {
            // Cleared before cleanup, so a second stop() returns at once even when unregistering
            // throws.
            started = false;
            if (context != null) {
                if (normalReceiver != null) {
                    try {
                        CoreLogger.logEntry(true, "ATN_MNTRN", "stop", "Stopped");
                        AlarmHelper.unregisterAlarmReceiver(context, normalReceiver);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                        CoreLogger.logEntry(true, "ATN_MNTRN", "stop", "Exception :" + ignore.getLocalizedMessage());
                    }
                } else {
                    CoreLogger.logEntry(true, "ATN_MNTRN", "stop", "BroadcastReceiver is null");
                }
                AlarmHelper.cancelAlarm(context, 1000, new Intent(normalAction));
            } else {
                CoreLogger.logEntry(true, "ATN_MNTRN", "stop", "Unable to stop, context is null");
            }
        }
    }
}
