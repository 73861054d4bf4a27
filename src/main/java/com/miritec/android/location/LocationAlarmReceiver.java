/*
 * Schedules, cancels and receives wake-up alarms for the update and movement policies. Scheduling
 * and cancelling build the same package-scoped broadcast for a given policy name, so a cancel or
 * reschedule matches the pending alarm. When the alarm fires, onReceive maps the action suffix
 * back to that name and passes it to LocationDispatch.
 */
package com.miritec.android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public class LocationAlarmReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = "action: " + intent.getAction();
    String policy = null;
    // Actions are matched by suffix, so only the two alarm actions set a policy, and any other
    // action triggers nothing.
    if (intent.getAction().endsWith(".location.ACTION_INT_POLICY_ALARM")) {
      policy = "update";
    } else if (intent.getAction().endsWith(".location.ACTION_MOVE_POLICY_ALARM")) {
      policy = "movement";
    }
    if (!TextUtils.isEmpty(policy)) {
      LocationDispatch.triggerPolicy(context, policy);
    }
  }
  
  /**
   * time is read on the elapsed-realtime clock, not wall-clock time; from API 23 the alarm is
   * exact and may fire while the device is idle.
   */
  public static void scheduleAlarm(Context context, long time, String policy)
  {
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    
    PendingIntent pendingIntent = buildAlarmIntent(context, policy);
    if (pendingIntent != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
      else {
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
      }
    }
  }
  
  public static void cancelAlarm(Context context, String policy) {
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    
    PendingIntent pendingIntent = buildAlarmIntent(context, policy);
    if (pendingIntent != null) {
      alarmManager.cancel(pendingIntent);
    }
  }
  
  /**
   * Returns null for any name other than update or movement, which makes schedule and cancel do
   * nothing; a null policy throws on equals. Request code 0 with distinct actions keeps the two
   * alarms apart.
   */
  private static PendingIntent buildAlarmIntent(Context context, String policy) {
    String packageName = context.getPackageName();
    
    Intent intent = null;
    if (policy.equals("update")) {
      intent = new Intent(packageName + ".location.ACTION_INT_POLICY_ALARM");
    } else if (policy.equals("movement")) {
      intent = new Intent(packageName + ".location.ACTION_MOVE_POLICY_ALARM");
    }
    
    PendingIntent pendingIntent = null;
    if (intent != null) {
      intent.setPackage(packageName);
      pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 
        PendingIntent.FLAG_UPDATE_CURRENT);
    }
    return pendingIntent;
  }
}
