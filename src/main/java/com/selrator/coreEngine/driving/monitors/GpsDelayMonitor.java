/*
 * Publishes a GPS delay warning while locations stop arriving. start() registers locationListener,
 * which stamps lastGpsTime on each fix, and begins a chain of alarms under request code 1004,
 * spaced by the configured warning threshold. Each alarm checks the gap since the last fix,
 * publishes ErrorInfo code 11001 through ErrorManager when the gap is too long, and schedules the
 * next alarm while monitoring is true. stop() clears monitoring and removes the listener, the
 * receiver and the pending alarm.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.sensors.LocationDataManager;
import com.selrator.coreEngine.sensors.SensorListenerType;
import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;

public class GpsDelayMonitor extends DrivingMonitor {
	private static final String gpsDelayAction = EngineUtils.getAppPackageName() + ".driving.monitors.ACTION_GPS_DELAY_DURATION_MONITOR_ALARM";
	/**
	 * Static, so every instance shares the flag: while one instance is monitoring, start() on any
	 * instance does nothing.
	 */
	private static boolean monitoring =false;
	private final LocationDataManager locationManager;
	/**
	 * Zero until the first fix, which suppresses warnings before any location has arrived.
	 */
	private long lastGpsTime;
	private long delayThresholdMs;
	private Context monitorContext;


	public GpsDelayMonitor(Context context, EngineController engineController) {
		super(context,engineController);
		this.monitorContext = context;
		locationManager = LocationDataManager.getInstance(monitorContext);
	}

	@Override
	public void start() {
		if(!monitoring) {
			// The listener is registered before the context check, so it is added even when the
			// alarm part cannot be.
			locationManager.registerListener(locationListener, SensorListenerType.CALLBACK);
			CoreLogger.logEntry(true,"GD_MNTR", "start", "Started");
			// The threshold is configured in seconds, so 30 becomes 30000 ms.
			this.delayThresholdMs = (ConfigValidator.getActiveConfiguration().getGpsWarningThresholdValue()) * 1000;
			if(monitorContext!=null) {
				AlarmHelper.registerAlarmReceiver(monitorContext, delayReceiver, gpsDelayAction);
				AlarmHelper.scheduleAlarm(monitorContext, 1004, delayThresholdMs, new Intent(gpsDelayAction));
				monitoring = true;
			}else{
				CoreLogger.logEntry(true,"GD_MNTR", "start","Unable to registerReceiver or alarm as context is null");
			}
		}
	}

	@Override
	public void stop() {
		if(monitoring) {
			// Cleared first, so a delayReceiver call after this point does not schedule another
			// alarm.
			monitoring = false;
			locationManager.unregisterListener(locationListener, SensorListenerType.CALLBACK);
			if(monitorContext!=null) {
				if (delayReceiver != null) {
					CoreLogger.logEntry(true,"GD_MNTR", "stop", "Stopped");
					AlarmHelper.unregisterAlarmReceiver(monitorContext, delayReceiver);
				} else {
					CoreLogger.logEntry(true,"GD_MNTR", "stop", "Unable to unregisterReceiver as delayGPSAlarmBroadcastReceiver is null");
				}
				AlarmHelper.cancelAlarm(monitorContext, 1004, new Intent(gpsDelayAction));
			}else{
				CoreLogger.logEntry(true,"GD_MNTR", "stop", "Unable to unregisterReceiver and Alarm as context is null");
			}
		}
	}

	/**
	 * Publishes a GPS delay warning when no location arrived within the threshold, then reschedules the alarm while monitoring.
	 */
	private BroadcastReceiver delayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long delayCount = System.currentTimeMillis() - lastGpsTime;

			// Example: with a threshold of 30000 and the last fix 45 s ago, the gap is 45000 and a
			// warning is published; exactly 30000 does not warn. The warning repeats on each alarm
			// for as long as the gap lasts.
			if (lastGpsTime != 0 && delayCount > delayThresholdMs) {
				ErrorInfo errorInfo = new ErrorInfo("ErrorGPSDelay", 11001, "WARNING GPS update delayed for " + ConfigValidator.getActiveConfiguration().getGpsWarningThresholdValue() + " seconds");
				ErrorManager.getInstance().publishError(errorInfo);
			}
			AlarmHelper.cancelAlarm(monitorContext, 1004, new Intent(gpsDelayAction));
			if (monitoring) {
				AlarmHelper.scheduleAlarm(monitorContext, 1004, delayThresholdMs, new Intent(gpsDelayAction));
			}
		}
	};

	private LocationDataManager.LocationListener locationListener = new LocationDataManager.LocationListener() {
		@Override
		public void onLocation(LocationPoint locationFix) {
				lastGpsTime = System.currentTimeMillis();
		}
	};
}
