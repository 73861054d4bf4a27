/*
 * Keeps a repeating heartbeat going through a started service that sends intents to itself. An
 * intent whose action ends in ACTION_SCHEDULE_ALARM sends one heartbeat at once and sets an
 * inexact five-minute repeating alarm. That alarm restarts this service with the send-heartbeat
 * action. An action ending in ACTION_CANCEL_ALARM removes the alarm and stops the service. Each
 * send broadcasts two heartbeat intent actions from the application context.
 */
package com.miritec.android.core.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.miritec.android.utils.Logger;

/**
 * Service for scheduling and sending GCM heartbeats.
 *
 */
public class GCMHeartBeatService extends Service {
    /**
     * Initializes alarms to send GCM heartbeat.
     */
    private void scheduleHeartbeat() {
        Logger.debug("GCMHeartBeatService", "Sending GCM Heartbeat and scheduling alarm");

        // The action is the package name plus ACTION_SEND_HEARTBEAT with no separator between
        // them; onStartCommand matches it by suffix, so the prefix does not affect routing.
        Intent i = new Intent(this, GCMHeartBeatService.class);
        i.setAction(getPackageName() + "ACTION_SEND_HEARTBEAT");
        
        // Request code 0 with the same component and action makes this the same PendingIntent that
        // cancelHeartbeat rebuilds, so the cancel there reaches this alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        // send heartbeat immediately
        startService(i);
        
        // Schedule a repeating alarm every 5 minutes to send subsequent heartbeats.
        am.cancel(pi);
        // Cancelling first keeps a repeated schedule request from leaving an older alarm behind.
        // The first repeat comes 300000 ms (5 × 60 × 1000) after now on the elapsed clock, which
        // keeps counting during sleep, and the wakeup type wakes the device for it.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                1000 * 60 * 5L, 1000 * 60 * 5L, pi);
    }

    /**
     * Cancels the GCM heartbeat service and related alarm.
     */
    private void cancelHeartbeat() {
        Logger.debug("GCMHeartBeatService", "Canceling alarm");
        Intent i = new Intent(this, GCMHeartBeatService.class);
        i.setAction(getPackageName() + "ACTION_SEND_HEARTBEAT");
        
        // Rebuilt with the same component, action and request code as in scheduleHeartbeat so that
        // it matches the scheduled PendingIntent.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        
        // Both the alarm and the PendingIntent itself are cancelled before the service stops
        // itself.
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
        
        stopSelf();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    /**
     * Processes alarms and schedules GCM heartbeats.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a null action, or an action with none of the three suffixes does nothing,
        // and the service still reports START_STICKY.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().endsWith("ACTION_SCHEDULE_ALARM")) {
                    scheduleHeartbeat();
                } else if (intent.getAction().endsWith("ACTION_CANCEL_ALARM")) {
                    cancelHeartbeat();
                }
                else if (intent.getAction().endsWith("ACTION_SEND_HEARTBEAT")) {
                 Logger.debug("GCMHeartBeatService", "Sending heartbeat to GCM server");  
                 getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
                 getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may pass a null intent, which the checks above skip.
        return Service.START_STICKY;
    }

}
