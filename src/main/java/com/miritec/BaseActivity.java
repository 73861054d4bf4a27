package com.miritec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.Watson;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.android.core.services.UpdateService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the older generation's screens: an ActionBarSherlock activity whose subclasses create
 * themselves with one layout. While started it stays bound to {@link UpdateService} and calls
 * {@link #onServiceBound()} once the service is connected; tasks handed to
 * {@link #trackTask(AsyncTask)} are cancelled when the screen is destroyed. Once bound, the screen's
 * account is loaded ({@link #loadAccount()}) and the screen is ready ({@link #onReady()}).
 */
public class BaseActivity extends SherlockFragmentActivity {

    /** Older-generation screens started and not yet stopped, across the app. */
    static int runningCount;
    /** The older-generation screen that stopped last. */
    static Class<?> lastStoppedActivity;

    private final List<WeakReference<AsyncTask>> trackedTasks = new ArrayList<>();
    private boolean serviceBound;

    /** The screen's navigation drawer, when it has one (screens name it either way). */
    protected DrawerController drawerController;
    protected DrawerController drawer;
    /** Position of the drawer entry the screen added for itself. */
    protected int drawerItem;
    /** The screen's title as set through its drawer. */
    protected String title;
    /** The callback of the screen's contextual action mode, while one is shown. */
    protected ActionMode.Callback actionCallback;

    private final ServiceConnection updateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaseActivity.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BaseActivity.this.onServiceDisconnected(name);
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
     * Called on the main thread each time the screen's binding to UpdateService is connected:
     * {@link #onServiceBound()}, then {@link #loadAccount()}, then {@link #onReady()}.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        onServiceBound();
        loadAccount();
        onReady();
    }

    /**
     * Called when the binding to UpdateService is lost.
     */
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Called on the main thread each time the screen's binding to UpdateService is connected.
     */
    public void onServiceBound() {
    }

    /**
     * Lets the screen read the signed-in account; runs each time the service is connected, before
     * {@link #onReady()}.
     */
    public void loadAccount() {
    }

    /**
     * The screen is bound and its account loaded; runs each time the service is connected.
     */
    public void onReady() {
    }

    /**
     * Keeps the task so that it is cancelled, if still unfinished, when this screen is destroyed.
     */
    protected void trackTask(AsyncTask task) {
        trackedTasks.add(new WeakReference<AsyncTask>(task));
    }

    /**
     * Same as {@link #trackTask(AsyncTask)}.
     */
    protected void addTask(AsyncTask task) {
        trackTask(task);
    }

    /**
     * Same as {@link #trackTask(AsyncTask)}.
     */
    protected void registerTask(AsyncTask task) {
        trackTask(task);
    }

    /**
     * Same as {@link #trackTask(AsyncTask)}; the caller executes the task.
     */
    protected void runTask(AsyncTask task) {
        trackTask(task);
    }

    /**
     * An intent for the given screen that carries this screen's extras on.
     */
    protected Intent buildIntent(Class<?> target) {
        Intent intent = new Intent(this, target);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        return intent;
    }

    /**
     * Same as {@link #buildIntent(Class)}.
     */
    protected Intent newIntent(Class<?> target) {
        return buildIntent(target);
    }

    /**
     * Whether the older screen that stopped last was the given one.
     */
    protected boolean wasInBackground(Class<?> activityClass) {
        return activityClass.equals(lastStoppedActivity);
    }

    /**
     * How many older screens are started, this one included once started.
     */
    protected int getForegroundCount() {
        return runningCount;
    }

    /*
     * The options menu of a screen with an action bar. ActionBarSherlock's Watson does this through
     * FragmentActivity.mFragments, which the support library in the build no longer holds as a
     * FragmentManagerImpl (NoSuchFieldError); the same dispatch goes through the public fragment API.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean result = onCreateOptionsMenu(menu);
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof Watson.OnCreateOptionsMenuListener) {
                ((Watson.OnCreateOptionsMenuListener) fragment).onCreateOptionsMenu(menu, getSupportMenuInflater());
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean result = onPrepareOptionsMenu(menu);
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof Watson.OnPrepareOptionsMenuListener) {
                ((Watson.OnPrepareOptionsMenuListener) fragment).onPrepareOptionsMenu(menu);
                result = true;
            }
        }
        return result && menu.hasVisibleItems();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        if (onOptionsItemSelected(item)) {
            return true;
        }
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof Watson.OnOptionsItemSelectedListener
                    && ((Watson.OnOptionsItemSelectedListener) fragment).onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    private List<Fragment> menuFragments() {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && !fragment.isHidden() && fragment.hasOptionsMenu() && fragment.isMenuVisible()) {
                shown.add(fragment);
            }
        }
        return shown;
    }

    @Override
    protected void onStart() {
        super.onStart();
        runningCount++;
        serviceBound = bindService(new Intent(this, UpdateService.class), updateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (serviceBound) {
            unbindService(updateServiceConnection);
            serviceBound = false;
        }
        runningCount--;
        lastStoppedActivity = getClass();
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
