package com.miritec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.belroria.android.friendlocator.R;
import com.miritec.android.services.UpdateService;

/**
 * Base of the older generation's preference screens: an ActionBarSherlock preference activity
 * shown inside the navigation drawer (settings entry), bound to {@link UpdateService} while
 * started. It counts, with the other older screens, which screens run, so that a screen can tell
 * when the app comes back from the background.
 */
public class BasePreferenceActivity extends SherlockPreferenceActivity implements ServiceConnection {

    /** The screen's navigation drawer. */
    protected DrawerController drawerController;
    /** Position of the drawer entry the screen added for itself. */
    protected int drawerItem;

    private boolean serviceBound;
    private int openCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerController = new DrawerController(this, DrawerItem.settings_drawer_item.ordinal(),
                R.layout.legacy_preference_list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseActivity.runningCount++;
        serviceBound = bindService(new Intent(this, UpdateService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        BaseActivity.runningCount--;
        BaseActivity.lastStoppedActivity = getClass();
        openCount++;
        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Whether the older screen that stopped last was the given one.
     */
    protected boolean wasLastActivity(Class<?> activityClass) {
        return activityClass.equals(BaseActivity.lastStoppedActivity);
    }

    /**
     * How many older screens are started, this one included once started.
     */
    protected int getRunningCount() {
        return BaseActivity.runningCount;
    }

    /**
     * How many times this screen has been left (stopped) since it was created; 0 on its first
     * start.
     */
    protected int getOpenCount() {
        return openCount;
    }

    /**
     * Whether a start of the given screen counts as a visit: not when the app only comes back from
     * the background onto it.
     */
    protected boolean shouldTrackScreen(Class<?> activityClass) {
        return !(wasLastActivity(activityClass) && getRunningCount() <= 1);
    }
}
