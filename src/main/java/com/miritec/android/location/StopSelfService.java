/*
 * Keeps the location notification up while running and stops itself when a timeout message fires
 * or when an app-to-foreground or drive-active broadcast for this package arrives. Each start
 * command resets the timeout; onDestroy removes the notification and unregisters the receiver.
 */
package com.miritec.android.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.miritec.android.location.batching.LocationUtils;

/**
 * Service that shows the location notification while running and stops itself after a timeout,
 * when the app comes to the foreground or when a drive becomes active.
 */
public class StopSelfService extends Service {

    /**
     * Any message stops the service; onStartCommand only sends and removes message 1.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopSelf();
        }
    };

    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LocationUtils.showLocationNotification(this, false);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopSelf();
            }
        };

        IntentFilter filter = new IntentFilter();
        String packageName = getPackageName();
        filter.addAction(packageName + ".Life360BaseApplication.ACTION_APP_TO_FOREGROUND");
        filter.addAction(packageName + ".SharedIntents.ACTION_DRIVE_ACTIVE");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Get timeout length from intent extra
        long timeout = 75 * 1000L;
        // Default 75,000 ms; the timeout extra overrides it when present.
        if (intent != null && intent.hasExtra("timeout")) {
            timeout = intent.getLongExtra("timeout", 75 * 1000L);
        }

        // Reset timeout handler
        timeoutHandler.removeMessages(1);
        // One extra second is added, so the default gives 76,000 ms; removing message 1 first
        // means a later start pushes the deadline out instead of adding a second timer.
        timeoutHandler.sendEmptyMessageDelayed(1, timeout + 1000L);

        // If the system kills the service it is not recreated until started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LocationUtils.removeLocationNotification(this, false);

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
