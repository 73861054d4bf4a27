/*
 * Watches the system airplane-mode broadcast while started and reacts to each switch. When the
 * mode turns on it asks the engine to stop the trip, and when it turns off it removes objection 4
 * from the engine. start registers the receiver on the monitor's context and stop unregisters it,
 * and the started flag keeps these two calls paired.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class AirplaneModeMonitor extends DrivingMonitor
{
	/**
	 * Keeps start and stop paired, so a repeated start does not register twice and a repeated stop
	 * does not unregister a receiver the context no longer holds.
	 */
	private boolean started;
	public AirplaneModeMonitor(Context context, EngineController engine)
	{
		super(context, engine);
	}

	private BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CoreLogger.logEntry(true, "SAM_MNTR", "onReceive", "Aeroplane Mode Switched");
			// Reads the current setting through the monitor's own context rather than from the
			// broadcast. The 'on' branch passes 4 as the last stopTrip argument, and the 'off'
			// branch removes objection 4.
			if (EngineUtils.isAirplaneModeOn(AirplaneModeMonitor.this.context))
			{
				CoreLogger.logEntry(true, "SAM_MNTR", "onReceive", "Stopping Trip. Adding SYSTEM_AEROPLANE_MODE_ON_OBJECTION");
				AirplaneModeMonitor.this.engine.stopTrip(2, 23, 4);
			}
			else
			{
				AirplaneModeMonitor.this.engine.removeObjection(4);
			}
		}
	};

	@Override
	public void start()
	{
		if (!started)
		{
			if (context != null)
			{
				CoreLogger.logEntry(true, "SAM_MNTR", "start", "Started");
				IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				context.registerReceiver(airplaneModeReceiver, intentFilter);
				started = true;
			}
			else
			{
				CoreLogger.logEntry(true, "SAM_MNTR", "start", "mContext is null");
			}
		}
	}

	@Override
	public void stop()
	{
		if (started)
		{
			if (airplaneModeReceiver != null && context != null)
			{
				CoreLogger.logEntry(true, "SAM_MNTR", "stop", "Stopped");
				context.unregisterReceiver(airplaneModeReceiver);
				started = false;
			}
			else
			{
				CoreLogger.logEntry(true, "SAM_MNTR", "stop", "Unable to stop mContext OR SystemAeroplaneModeMonitor is null");
			}
		}
	}
}
