/*
 * Holds a receiver that logs each date/time change broadcast and adds a second log line when
 * StorageConfig reports itself enabled; the receiver never calls the engine. start does nothing,
 * and stop acts only when the started flag is set, unregistering the receiver and dropping the
 * reference.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.storage2.StorageConfig;
import com.selrator.coreEngine.support.CoreLogger;

public class DateTimeChangeMonitor2 extends DrivingMonitor
{
	private boolean started;

	public DateTimeChangeMonitor2(Context context, EngineController engine)
	{
		super(context, engine);
	}

	private BroadcastReceiver dateChangeReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			CoreLogger.logEntry(true, "TSDK_MNTR", "onReceive", "Date Time Changed");
			if (StorageConfig.isEnabled())
			{
				CoreLogger.logEntry(true, "TSDK_MNTR", "onReceive", "Engine has expired");
			}

		}
	};

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
		if (started)
		{
			if (dateChangeReceiver != null)
			{
				CoreLogger.logEntry(true, "TSDK_MNTR", "stop", "Stopped");

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
				context.unregisterReceiver(dateChangeReceiver);

				// With the receiver nulled, any later stop that finds the flag set takes the else
				// branch instead of unregistering a second time.
				dateChangeReceiver = null;
				started = false;
			}
			else
			{
				CoreLogger.logEntry(true, "TSDK_MNTR", "stop", "Unable to unregisterReceiver dateChangeBroadcastReceiver is null");
			}
		}
	}
}
