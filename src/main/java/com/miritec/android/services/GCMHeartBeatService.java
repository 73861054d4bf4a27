/*
 * Keeps a repeating alarm that starts this service about every five minutes to send two heartbeat
 * broadcasts. ACTION_SCHEDULE_ALARM sends one heartbeat at once and arms the alarm.
 * ACTION_CANCEL_ALARM removes the alarm and stops the service. ACTION_SEND_HEARTBEAT, the action
 * the alarm carries, sends the broadcasts. Scheduling and cancelling build the same PendingIntent,
 * so a cancel finds the alarm that scheduling set.
 */
package com.miritec.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.miritec.android.utils.Logger;

public class GCMHeartBeatService extends Service {

    private void scheduleHeartbeat() {
        Logger.debug("GCMHeartBeatService", "Sending GCM Heartbeat and scheduling alarm");

        Intent serviceIntent = new Intent(this, GCMHeartBeatService.class);
        serviceIntent.setAction(getPackageName() + "ACTION_SEND_HEARTBEAT");
        // Same component, action and request code 0 as in cancelHeartbeat, so both methods resolve
        // to one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Sends the first heartbeat now rather than waiting for the first alarm.
        startService(serviceIntent);

        // Removes any alarm set with this PendingIntent before arming again.
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. The first alarm fires
        // 300000 ms from now, and the inexact repeat lets the system shift later ones.
        manager.cancel(pendingIntent);

        // Schedule a repeating alarm to post a heartbeat every 5 minutes
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (5 * 60 * 1000), (5 * 60 * 1000), pendingIntent);
    }

    private void cancelHeartbeat() {
        Logger.debug("GCMHeartBeatService", "Canceling alarm");

        Intent serviceIntent = new Intent(this, GCMHeartBeatService.class);
        serviceIntent.setAction(getPackageName() + "ACTION_SEND_HEARTBEAT");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (pendingIntent != null) {
            manager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // Stops the service only after both the alarm and its PendingIntent are cancelled, so no
        // alarm starts it again.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().endsWith("ACTION_SCHEDULE_ALARM")) {
                scheduleHeartbeat();
            } else if (intent.getAction().endsWith("ACTION_CANCEL_ALARM")) {
                cancelHeartbeat();
            } else if (intent.getAction().endsWith("ACTION_SEND_HEARTBEAT")) {
                Logger.debug("GCMHeartBeatService", "Sending heartbeat to GCM server");
                getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
                getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
            }
        }
        // Sticky: after the process is killed, the system may restart the service with a null
        // intent, which the checks above ignore.
        return Service.START_STICKY;
    }
}
