/*
 * Schedules, cancels and receives wake-up alarms for two location policies, "update" and
 * "movement". Each type maps to its own package-prefixed broadcast action. scheduleAlarm and
 * cancelAlarm build the same PendingIntent for a given type, so a cancel matches the earlier
 * schedule. onReceive maps the action back to its type and passes it to
 * LocationDispatch.triggerPolicy.
 */
package com.miritec.android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.miritec.android.shared.utils.Logger;

public class LocationAlarmManager extends BroadcastReceiver {
    
    @Override
	public void onReceive(Context context, Intent intent) {
		Logger.i("LocationAlarmManager", "action: " + intent.getAction());
		String alarmType = null;
		// endsWith matches regardless of the package prefix. Any other action leaves alarmType
		// null, and nothing is triggered.
		if (intent.getAction().endsWith(".location.ACTION_INT_POLICY_ALARM")) {	
			alarmType = "update";
		} else if (intent.getAction().endsWith(".location.ACTION_MOVE_POLICY_ALARM")) {
			alarmType = "movement";
		}
		if (!TextUtils.isEmpty(alarmType)) LocationDispatch.triggerPolicy(context, alarmType);
	}
	
	/**
	 * nextTrigger is in milliseconds of elapsed realtime since boot, not wall-clock time. From API
	 * 23, setExactAndAllowWhileIdle fires even in Doze; older releases use set.
	 */
	public static void scheduleAlarm(Context context, long nextTrigger, String alarmType) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getAlarmIntent(context, alarmType);
		if (pi != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Logger.d("LocationAlarmManager", "Setting up exact IDLE alarm...");
				am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTrigger, pi);
			} else {
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTrigger, pi);
			}
		}
	}
	
	public static void cancelAlarm(Context context, String alarmType) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getAlarmIntent(context, alarmType);
		if (pi != null) am.cancel(pi);
	}
	
	/**
	 * Distinct actions give distinct PendingIntents, so both types can be pending at once.
	 * FLAG_UPDATE_CURRENT reuses a matching intent, so rescheduling replaces the alarm rather than
	 * adding one. An unknown type yields null, and callers then do nothing.
	 */
	private static PendingIntent getAlarmIntent(Context context, String alarmType) {
		Intent intent = null;
		if (alarmType.equals("update")) {
			intent = new Intent(context.getPackageName() + ".location.ACTION_INT_POLICY_ALARM");
		} else if (alarmType.equals("movement")) {
			intent = new Intent(context.getPackageName() + ".location.ACTION_MOVE_POLICY_ALARM");
		}
		if (intent != null) intent.setPackage(context.getPackageName());
    	return intent != null ? PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) : null;
	}
}
