package com.miritec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.miritec.android.services.UpdateService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the older generation's screens: an ActionBarSherlock activity whose subclasses create
 * themselves with one layout. While started it stays bound to {@link UpdateService} and calls
 * {@link #onServiceBound()} once the service is connected; tasks handed to
 * {@link #trackTask(AsyncTask)} are cancelled when the screen is destroyed.
 */
public class BaseActivity extends SherlockFragmentActivity {

    private final List<WeakReference<AsyncTask>> trackedTasks = new ArrayList<>();
    private boolean serviceBound;

    private final ServiceConnection updateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Creates the activity and shows the given layout.
     */
    protected void createWithLayout(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }

    /**
     * Same as {@link #createWithLayout(Bundle, int)}.
     */
    protected void setupLayout(Bundle savedInstanceState, int layoutId) {
        createWithLayout(savedInstanceState, layoutId);
    }

    /**
     * Same as {@link #createWithLayout(Bundle, int)}.
     */
    protected void setLayout(Bundle savedInstanceState, int layoutId) {
        createWithLayout(savedInstanceState, layoutId);
    }

    /**
     * Called on the main thread each time the screen's binding to UpdateService is connected.
     */
    public void onServiceBound() {
    }

    /**
     * Keeps the task so that it is cancelled, if still unfinished, when this screen is destroyed.
     */
    protected void trackTask(AsyncTask task) {
        trackedTasks.add(new WeakReference<AsyncTask>(task));
    }

    @Override
    protected void onStart() {
        super.onStart();
        serviceBound = bindService(new Intent(this, UpdateService.class), updateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (serviceBound) {
            unbindService(updateServiceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (WeakReference<AsyncTask> ref : trackedTasks) {
            AsyncTask task = ref.get();
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        trackedTasks.clear();
        super.onDestroy();
    }
}
