package com.miritec.android.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import com.miritec.android.location.LocationDispatch;
import com.miritec.android.location.LocationPreferences;
import com.miritec.android.location.LocationPreferences.PreferenceTransaction;
import com.miritec.android.location.UpdatePolicy;
import com.miritec.android.location.UpdatePolicyManager;
import com.miritec.android.models.gson.Features;
import com.miritec.android.utils.DebugLog;
import com.miritec.android.utils.Logger;

/**
 * Handles the update alarm and system events, keeps the repeating SEND_UPDATE alarm in step with
 * the stored frequency, and stops location work on shutdown or airplane mode.
 */
public class UpdateDispatch extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.debug("UpdateDispatch", "Action: " + intent.getAction());
		
		
		// user has requested and update or the alarm update has sent
		if ( intent.getAction().endsWith(".update.SEND_UPDATE") )
		{
			// Matching by suffix accepts the action under any package prefix, as built by
			// getUpdatePendingIntent and sendUpdateNow.
			scheduleUpdates(context);
		}
		// stores the new update frequency but doesn't send an update now
		else if ( intent.getAction().endsWith(".update.FREQUENCY_CHANGED") )
		{
			// Every read and write uses the key "update_freqency", so renaming it in one place
			// loses the stored value. The default of 900000 ms is 15 minutes.
			long nextUpdateInterval = intent.getLongExtra("update_freqency", 900000L );
			LocationPreferences.putLong(context,"update_freqency",nextUpdateInterval, null);
		}
		else if (	intent.getAction().equals( ConnectivityManager.CONNECTIVITY_ACTION ) ||
					intent.getAction().equals( Intent.ACTION_POWER_CONNECTED ) ||
					intent.getAction().equals( Intent.ACTION_POWER_DISCONNECTED ) ||
					intent.getAction().equals( Intent.ACTION_DOCK_EVENT ) ||
					intent.getAction().equals( Intent.ACTION_SCREEN_ON ) ||
					LocationManager.PROVIDERS_CHANGED_ACTION.equals( intent.getAction() )
				)
		{

			// only check connection state in those ones

			// if the network is down, don't try to start an update 
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nwinfo = cm.getActiveNetworkInfo();
	
			if ( nwinfo != null && nwinfo.isConnectedOrConnecting() )
			{
				// if the network is back, update now if overdue, otherwise reset the update alarm

				PreferenceTransaction transaction = new PreferenceTransaction(context);
				
				long current 	= System.currentTimeMillis();
				// With no stored time the default is now, giving a gap of 0, so the alarm is only
				// reset.
				long last_instant = LocationPreferences.getLong(context, "update_last_time",		current, transaction );
				long frequency = LocationPreferences.getLong(context, "update_freqency",	900000L, transaction);
				
				// in case it's time to update again, then do it right now
				if (current - last_instant > frequency*2 )
				{
					// Updates at once only when more than two intervals have passed, e.g. over 30
					// minutes at the 15-minute default. Otherwise the alarm restarts, counting the
					// time already elapsed.
					scheduleUpdates(context);
				}
				else
				{ 
					// reset the update alarm
					resetUpdateAlarm(context);			
				}

				transaction.commit(context);
				
				
			}
		}

		
		// Should turn of location manager when the device is shutting down
		if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {			
			Bundle intentExtras = new Bundle();
			intentExtras.putBoolean("shutdown", true);
			// These two checks are separate ifs, so they run whatever the branches above did.
			LocationDispatch.sendCommand(context, "int", intentExtras);			
		}
		
		// If the user enables airplane mode while the UpdateOnce policy is running, shut that policy down
		if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {

			// The "state" extra is true when airplane mode turns on. Turning it off changes
			// nothing here.
			if (intent.hasExtra("state") && intent.getBooleanExtra("state", false)) {
				PreferenceTransaction transaction = new PreferenceTransaction(context);
				boolean updateOnce = LocationPreferences.getBoolean(context, "update", transaction);				
				if (updateOnce) {
					UpdatePolicy policy = UpdatePolicyManager.getPolicy(context, "update");
					if (policy != null) {
						Logger.info("UpdateDispatch", "Airplane mode ON. Shutting down UpdateOnce policy");
						DebugLog.write("UpdateDispatch", "Airplane mode ON. Shutting down UpdateOnce policy");
						
						policy.stop(context);
						LocationPreferences.remove(context, "update", transaction);
						
						// Status or mode has changed, notify LocationDispatch
						LocationDispatch.notifyStatusChanged(context, transaction);					
					}
				}

				// Committed even when no UpdateOnce policy was running.
				transaction.commit(context);
			}
		}
	}
	
	private static void scheduleUpdates(Context context) {

		// force a features refresh in every update 
		Features.getInstance(context).update(false);

		// Check if the next update frequency has changed and add new alarm with proper
		// interval			
		long update_freqency = Features.getInstance(context).getLocationUpdateFreq();	
		
		// The frequency from Features is stored first, so the read below and later alarm resets
		// use it.
		LocationPreferences.putLong(context,"update_freqency",update_freqency, null);
		
		DebugLog.write("UpdateDispatch", "FRESHNESS " + "Location Update. Interval = " + update_freqency + "ms.");
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Acquire a short wake lock so the system doesn't sleep right away
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		PowerManager.WakeLock myWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "ExampleApp - Update" );
		// The timeout releases the lock after 2.5 s without an explicit release.
		myWakeLock.acquire(2500);		
		
    	context.sendBroadcast( new Intent( context.getPackageName() + ".location.START_ONE_UPDATE"));
    	
		PreferenceTransaction transaction = new PreferenceTransaction(context);
		LocationPreferences.putLong(context, "update_last_time", System.currentTimeMillis(), transaction);
		// Reads back the value just stored above.
		long updateInterval = LocationPreferences.getLong(context, "update_freqency", 900000L, transaction);		
		transaction.commit(context);
				
		// will cancel a PendingIntent if it already exists and then create a new one
        PendingIntent nextUpdate = getUpdatePendingIntent(context,PendingIntent.FLAG_UPDATE_CURRENT);
    	// Clears any alarm already set for the same PendingIntent before it is set again.
    	am.cancel(nextUpdate);
    	
		// Schedule the repeating update alarm
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+updateInterval, updateInterval, nextUpdate);		
	}
	
	public static void stopUpdates(Context context) {
		Logger.debug("UpdateDispatch", "Stop updates");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is created
		// just to be cancelled.
		PendingIntent nextUpdate = getUpdatePendingIntent(context, PendingIntent.FLAG_NO_CREATE);
		if (nextUpdate != null) {
			am.cancel(nextUpdate);			
			// Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup finds
			// nothing.
			nextUpdate.cancel();
		}
	}	
	
	private static void resetUpdateAlarm(Context context) {
		Logger.debug("UpdateDispatch", "Reset updates");
		PreferenceTransaction transaction = new PreferenceTransaction(context);
		
		// Wall-clock time since the last update. It is used only as a duration, so mixing it with
		// elapsed realtime below holds.
		long timeSinceLastUpdate = System.currentTimeMillis() - LocationPreferences.getLong(context, "update_last_time", System.currentTimeMillis(), transaction );
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long updateInterval = LocationPreferences.getLong(context, "update_freqency", 900000L, transaction);
		transaction.commit(context);

		// With an interval of 900000 and the last update 600000 ms ago, the delay is 300000 ms. An
		// overdue update gives 0, and a last time in the future caps the delay at one interval.
		long elapsedTime = SystemClock.elapsedRealtime();
		// Delay until the next update: the time left in the current interval, clamped to [0, interval]
		long firstUpdateDelay = Math.min(Math.max(0, updateInterval-timeSinceLastUpdate), updateInterval); 
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedTime + firstUpdateDelay, updateInterval, getUpdatePendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	public static void cancelUpdates(Context context) {
		
		PendingIntent nextUpdate = PendingIntent.getBroadcast(context, 0, 
            new Intent( context.getPackageName() + ".update.SEND_UPDATE" ), PendingIntent.FLAG_NO_CREATE );
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		if ( nextUpdate!=null)
		{
			am.cancel(nextUpdate);
			nextUpdate.cancel();
		}
	}
	
	private static PendingIntent getUpdatePendingIntent(Context context, int flags) {
		// Request code 0 and the same action yield the same PendingIntent each time, so
		// scheduleUpdates, stopUpdates and resetUpdateAlarm all act on one alarm.
		return PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + ".update.SEND_UPDATE"), flags);
	}

	public static void sendUpdateNow(Context ctx) {
		// Takes the same path as the alarm, the SEND_UPDATE branch of onReceive.
		ctx.sendBroadcast(new Intent(ctx.getPackageName() + ".update.SEND_UPDATE"));
	}	
}
