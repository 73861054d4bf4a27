/*
 * Watches location updates for speeds above the configured maximum permitted speed and stops
 * itself and the trip once that has lasted for the configured airplane-mode duration. An
 * over-limit update schedules one alarm under request code 1007, a later normal-speed update
 * cancels it, and alarmSet keeps at most one alarm pending. When the alarm broadcast reaches
 * speedReceiver, the monitor stops and calls stopTrip(0, 13, 8). start() must run first because it
 * registers that receiver.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

/**
 * Aeroplane speed monitor schedules an alarm while the reported speed stays above the permitted speed
 * and stops the trip when that alarm fires.
 */
public class AeroplaneSpeedMonitor extends LocationDrivingMonitor {

	private static final String aeroplaneSpeedAction = EngineUtils.getAppPackageName() + ".driving.monitors.ACTION_AEROPLANE_SPEED_TRIGGER_ALARM";
	/**
	 * True while an alarm is pending; it decides whether an update schedules, cancels or does
	 * nothing.
	 */
	private boolean alarmSet;
	private boolean started;

	public AeroplaneSpeedMonitor(Context context, EngineController engineController) {
		super(context,engineController);
	}

	@Override
	public void start() {
		if(!started) {
			CoreLogger.logTagged("AS_MNTR","start","AeroplaneSpeedMonitor started.");
			started = true;
			super.start();
			AlarmHelper.registerAlarmReceiver(context,speedReceiver,aeroplaneSpeedAction);
		}
	}

	@Override
	public void onLocationUpdate(LocationPoint currentLocation) {
		if(currentLocation.getSpeed()> ConfigValidator.getActiveConfiguration().getMaxPermittedSpeed()) {
			if(alarmSet) {
				return;
			}else{
				CoreLogger.logTagged("AS_MNTR","onGpsUpdate","Registering the alarm as Aeroplane speed detected!!");
			}
			// An over-limit update that arrives before start() is logged but schedules nothing.
			if(!started)
				return;
			// The duration is in seconds, so 60 becomes 60000 ms; cancelAlarm must use the same
			// request code 1007 and action to hit this alarm.
			AlarmHelper.scheduleAlarm(context,1007,ConfigValidator.getActiveConfiguration().getAirPlaneModeDuration()*1000,new Intent(aeroplaneSpeedAction));
			alarmSet = true;
		}else{
			if(!alarmSet)
				return;
			CoreLogger.logTagged("AS_MNTR","onGpsUpdate","Un registering the alarm as the speed came back to normal!!");
			AlarmHelper.cancelAlarm(context,1007,new Intent(aeroplaneSpeedAction));
			alarmSet = false;
		}
	}

	@Override
	public void stop() {
		if(started) {
			CoreLogger.logTagged("AS_MNTR","stop","AeroplaneSpeedMonitor stopped.");
			started = false;
			// Resetting alarmSet lets a later start() schedule a fresh alarm.
			alarmSet = false;
			AlarmHelper.unregisterAlarmReceiver(context,speedReceiver);
			AlarmHelper.cancelAlarm(context,1007,new Intent(aeroplaneSpeedAction));
			super.stop();
		}
	}

	/**
	 * if aeroplane speed happens for more than the time period specified in the config, stop the monitor and the trip.
	 */
	private BroadcastReceiver speedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CoreLogger.logEntry(true,"AS_MNTR","onReceive","Aeroplane Speed Detected");
			// stop() runs first, so the receiver is unregistered and the alarm cancelled before
			// the trip ends.
			stop();
			CoreLogger.logEntry(true,"AS_MNTR","onReceive","Stopping the trip by AeroplaneSpeedMonitor. Adding the AEROPLANE_MODE_ON_OBJECTION.");
			engine.stopTrip(0, 13, 8);
		}
	};
}
