package com.selrator.coreEngine.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Schedules and cancels exact alarms keyed by a request code, and registers receivers for them.
 */
public class AlarmHelper {
    /**
     * Should be called to register the alarm
     *
     * @param context                     : Application context
     * @param uniqueAlarmAndIntentRequest : Unique int request to register Alarm
     * @param startTimeMs                 : Delay in milliseconds from now after which the alarm fires
     * @param pendingIntent               : Intent broadcast when the alarm fires
     */
    public static void scheduleAlarm(Context context, int uniqueAlarmAndIntentRequest, long startTimeMs, Intent pendingIntent) {

        try {
            if (context == null) {
                CoreLogger.logEntry(true, "ALM_H", "registerNewAlarm", "context == null");
                return;
            }
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The code is sent as an extra so the receiver can tell which alarm fired.
            // PendingIntent matching ignores extras, so cancelAlarm finds this alarm through the
            // same request code plus an intent with the same action, component and data.
            pendingIntent.putExtra("AlarmRequestCode", uniqueAlarmAndIntentRequest);
            // With FLAG_UPDATE_CURRENT, scheduling again with the same code reuses the existing
            // PendingIntent and replaces its extras. Because of that the alarm is replaced, not
            // duplicated.
            PendingIntent intent = PendingIntent.getBroadcast(context, uniqueAlarmAndIntentRequest, pendingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            // startTimeMs is a delay, turned into an absolute wall-clock time for RTC_WAKEUP;
            // 60000 fires one minute from now. Changing the device clock shifts the alarm.
            long deltaTime = System.currentTimeMillis() + startTimeMs;
            // setExactAndAllowWhileIdle exists from API 23 and still fires in Doze; older versions
            // use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, deltaTime, intent);
            } else {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, deltaTime, intent);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; the caller gets no signal.
            CoreLogger.logEntry(true, "ALM_H", "registerNewAlarm", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Should be called to unregister the existing alarm
     *
     * @param context                     : Application context
     * @param uniqueAlarmAndIntentRequest : Unique int request of the Alarm to be unregistered
     * @param pendingIntent               : Intent the alarm was registered with
     */
    public static void cancelAlarm(Context context, int uniqueAlarmAndIntentRequest, Intent pendingIntent) {
        try {
            if (context == null) {
                CoreLogger.logEntry(true, "ALM_H", "unRegisterAlarm", "context == null");
                return;
            }
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            pendingIntent.putExtra("AlarmRequestCode", uniqueAlarmAndIntentRequest);
            PendingIntent intent = PendingIntent.getBroadcast(context, uniqueAlarmAndIntentRequest, pendingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            // Cancels both the alarm and the PendingIntent itself, so a later lookup with this
            // code does not return a stale one.
            if (intent != null) {
                alarmMgr.cancel(intent);
                intent.cancel();
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "ALM_H", "unRegisterAlarm", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Should be called to unregister the Broadcast receiver for the Alarm
     *
     * @param context         : Application context
     * @param onReceivePoints : Broadcast receiver to be unregistered
     */
    public static void unregisterAlarmReceiver(Context context, BroadcastReceiver onReceivePoints) {
        if (context == null) {
            CoreLogger.logEntry(true, "ALM_H", "unRegisterAlarmBroadcast", "context == null");
            return;
        }
        // This call is outside any try. unregisterReceiver throws for a receiver that is not
        // registered, and that exception reaches the caller.
        context.unregisterReceiver(onReceivePoints);
    }

    /**
     * Should be called to register the Broadcast receiver For the Alarm
     *
     * @param context              : Application context
     * @param onReceiveGpsGForcePts : Broadcast receiver to be Registered
     * @param uniqueAction         : String unique action
     */
    public static void registerAlarmReceiver(Context context, BroadcastReceiver onReceiveGpsGForcePts, String uniqueAction) {
        try {
            if (context == null) {
                CoreLogger.logEntry(true, "ALM_H", "registerAlarmBroadcast", "context == null");
                return;
            }
            // The receiver gets only broadcasts with exactly this action.
            IntentFilter r = new IntentFilter();
            r.addAction(uniqueAction);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(onReceiveGpsGForcePts, r, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(onReceiveGpsGForcePts, r);
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "ALM_H", "registerAlarmBroadcast", "Exception: " + e.getLocalizedMessage());
        }
    }
}
