/*
 * Listens for location-setting changes while started and, on each broadcast, checks whether GPS is
 * enabled. If it is not, the monitor stops the trip through the engine; otherwise it removes
 * objection 1. start registers the receiver on the monitor's context and stop unregisters it, with
 * the started flag keeping the two paired.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class GpsStateMonitor extends DrivingMonitor
{
	private boolean started;

	public GpsStateMonitor(Context context, EngineController engine)
	{
		super(context, engine);
	}

	private BroadcastReceiver gpsStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The broadcast only signals that something changed, so the current state is read
			// through the monitor's context. 1 is both the last stopTrip argument and the
			// objection removed when GPS comes back.
			if (!EngineUtils.isGpsEnabled(GpsStateMonitor.this.context)){
				CoreLogger.logEntry(true, "GS_MNTR", "onChange", "Stopping Trip. Adding GPS_DISABLED_OBJECTION");
				GpsStateMonitor.this.engine.stopTrip(1, 1, 1);
			}
			else{
				CoreLogger.logEntry(true, "GS_MNTR", "onReceive", "Remove Objection Called...");
				GpsStateMonitor.this.engine.removeObjection(1);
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
				CoreLogger.logEntry(true, "GS_MNTR", "start", "Started");
				// MODE_CHANGED_ACTION exists from KitKat on; older releases fall back to the
				// provider-change broadcast.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					context.registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
				}
				else
				{
					context.registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
				}
				started = true;
			}
			else
			{
				CoreLogger.logTagged("GS_MNTR", "start", "Unable to registerReceiver as context is null");
			}
		}
	}

	@Override
	public void stop()
	{
		if (started)
		{
			if (gpsStateReceiver != null && context != null)
			{
				CoreLogger.logEntry(true, "GS_MNTR", "stop", "Stopped");
				context.unregisterReceiver(gpsStateReceiver);
				started = false;
			}
			else
			{
				CoreLogger.logEntry(true, "GS_MNTR", "stop", "Unable to unregisterReceiver as context is null");
			}
		}
	}
}
