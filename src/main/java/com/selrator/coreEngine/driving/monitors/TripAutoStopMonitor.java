/*
 * Stops the trip after speed stays below the configured auto-stop speed for the configured
 * auto-stop duration. Each filtered location either arms alarm 1001 when speed drops below the
 * threshold or cancels it when speed recovers. If the alarm fires, the receiver stops the monitor
 * and asks the engine to stop the trip. start registers the location listener and the alarm
 * receiver, and stop tears both down and cancels the alarm.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class TripAutoStopMonitor extends LocationDrivingMonitor
{
	private static final String tripAutoStopAction = EngineUtils.getAppPackageName() + ".driving.monitors.ACTION_TRIP_AUTO_STOP_ALARM";
	private boolean tripStopScheduled = false;
	/**
	 * Static, so it is shared across instances; onLocationUpdate arms the alarm only while it is
	 * set.
	 */
	private static boolean started = false;

	public TripAutoStopMonitor(Context context, EngineController engine) {
		super(context, engine);
	}

	@Override
	public void start()
	{
		if (!started)
		{
			// The location listener is registered before the context check, so it is active even
			// when the receiver cannot be registered.
			super.start();
			if (context != null)
			{
				CoreLogger.logEntry(true, "TAS_MNTR", "start", "TripAutoStopMonitor started " + System.currentTimeMillis());
                AlarmHelper.registerAlarmReceiver(TripAutoStopMonitor.this.context, tripAutoStopReceiver, tripAutoStopAction);
				started = true;
			}
			else
			{
				CoreLogger.logEntry(true, "TAS_MNTR", "start", "Unable to registerReceiver as context is null");
			}
		}
	}

	private BroadcastReceiver tripAutoStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Stopping first clears the flags and cancels the alarm, so no further location can
			// re-arm it before the engine stops the trip.
			TripAutoStopMonitor.this.stop();
			TripAutoStopMonitor.this.engine.stopTrip(0, 3, 0);
			CoreLogger.logEntry(true, "TAS_MNTR", "tripAutoStopBroadcastReceiver", "Trip stopped by TripAutoStopMonitor");
		}
	};

	@Override
	public void onLocationUpdate(LocationPoint locationPoint)
	{
		// For example, with a duration of 180 the alarm is set for 180000 ms on the first slow
		// point. Any point at or above the speed cancels it, and the next slow point starts the
		// full wait again.
		if (locationPoint.getSpeed() < ConfigValidator.getActiveConfiguration().getAutoStopSpeed())
		{

			if (!tripStopScheduled)
			{
				if(started)
				{
					Intent intent = new Intent(tripAutoStopAction);
					AlarmHelper.scheduleAlarm(TripAutoStopMonitor.this.context,
							1001, (ConfigValidator.getActiveConfiguration().getAutoStopDuration() * 1000), intent);
					tripStopScheduled = true;
				}

				// Logged on each slow point until the alarm is armed, which includes every slow
				// point while the monitor is not started.
				CoreLogger.logTagged("TAS_MNTR", "onGpsUpdate ", locationPoint.getTime() + " "
						+ locationPoint.getLocation().getLatitude() + "," + locationPoint.getLocation().getLongitude());
			}
		}
		else
		{
			if (tripStopScheduled)
			{
				AlarmHelper.cancelAlarm(TripAutoStopMonitor.this.context, 1001, new Intent(tripAutoStopAction));
				tripStopScheduled = false;
			}
		}
	}

	@Override
	public void stop()
	{
		if (started)
		{
            // Cleared before teardown, so repeat calls return at once and the next start begins
            // with no alarm pending.
            started = false;
            tripStopScheduled = false;
			super.stop();
			if (context != null)
			{
				if (tripAutoStopReceiver != null)
				{
					CoreLogger.logEntry(true, "TAS_MNTR", "stop", "TripAutoStopMonitor stopped");
                    AlarmHelper.unregisterAlarmReceiver(context, tripAutoStopReceiver);
				}
				else
				{
					CoreLogger.logEntry(true, "TAS_MNTR", "stop", "Unable to unregisterReceiver as tripAutoStopBroadcastReceiver is null");
				}
				AlarmHelper.cancelAlarm(context, 1001, new Intent(tripAutoStopAction));
			}
			else
			{
				CoreLogger.logEntry(true, "TAS_MNTR", "stop", "Unable to unregisterReceiver as Alarm as context is null");
			}
		}
	}
}
