package com.miritec.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * A started service that hands each start intent, one at a time, to {@link #dispatchIntent} on its
 * own worker thread, and stops each start once its intent has been handled.
 */
public abstract class LocationBaseService extends Service {

    private HandlerThread workerThread;
    private Handler workerHandler;
    private final String name;

    /**
     * @param name the worker thread's name
     */
    public LocationBaseService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread(name);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchIntent(intent);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles one start intent on the worker thread.
     */
    protected abstract void dispatchIntent(Intent intent);
}
