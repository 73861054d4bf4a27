/*
 * Runs a one-shot snooze timer. start registers an alarm receiver and schedules alarm 1003 for
 * snoozeMillis; when the alarm fires, the receiver stops the monitor and asks the engine to reset
 * the snooze. stop unregisters the receiver, clears its reference and cancels the alarm, so it can
 * also end a snooze early.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

/**
 * Snooze Monitor.
 */
public class SnoozeMonitor extends DrivingMonitor {
    /**
     * Defaults to 1800000 ms, which is thirty minutes; setSnoozeMillis affects only alarms
     * scheduled by a later start.
     */
    private long snoozeMillis = 1800000L;
	private boolean snoozeActive = false;

	public SnoozeMonitor(Context context, EngineController engine)
	{
		super(context, engine);
	}
	private static final String snoozeAction =
			EngineUtils.getAppPackageName() + ".driving.monitors.ACTION_SNOOZE_TIME_ELAPSED_ALARM";

	private BroadcastReceiver snoozeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			try {
				CoreLogger.logEntry(true, "S_MNTR", "onReceive", "Snooze time Elapsed");
				// Stopping first unregisters the receiver and cancels the alarm before the engine
				// is told the snooze is over. Any exception is logged rather than thrown out of
				// onReceive.
				SnoozeMonitor.this.stop();
				SnoozeMonitor.this.engine.resetSnooze();
			}catch (Exception e){
				CoreLogger.logEntry(true,"S_MNTR", "onReceive()", "Exception: "+ e.getLocalizedMessage());
			}
		}
    };

    @Override
	public void start() {
		if(context != null) {
			CoreLogger.logEntry(true, "S_MNTR", "start", "SnoozeMonitor started ");
			AlarmHelper.registerAlarmReceiver(context, snoozeReceiver, snoozeAction);
			AlarmHelper.scheduleAlarm(context, 1003, snoozeMillis, new Intent(snoozeAction));
		}
		else{
			CoreLogger.logEntry(true,"S_MNTR", "start", "mContext is null");
		}
	}

    public void setSnoozeMillis(long snoozeMillis) {
        this.snoozeMillis = snoozeMillis;
    }
    @Override
	public void stop() {
		if(context != null) {
			if(snoozeReceiver != null) {
				CoreLogger.logEntry(true, "S_MNTR", "stop", "SnoozeMonitor stopped ");
				AlarmHelper.unregisterAlarmReceiver(context, snoozeReceiver);
				// After this the field stays null, so a later stop takes the else branch and only
				// cancels the alarm.
				snoozeReceiver = null;
			} else {
				CoreLogger.logEntry(true, "S_MNTR", "stop", "Unable to unregisterReceiver as snoozeTimeElapsedBroadcastReceiver is null");
			}
			AlarmHelper.cancelAlarm(context, 1003, new Intent(snoozeAction));
		} else {
			CoreLogger.logEntry(true, "S_MNTR", "stop", "Unable to unregisterReceiver and Alarm as context is null");
		}
	}
}
