/*
 * Lists the user's circles from CircleManager and reloads the list on resume and when a
 * circles-updated broadcast arrives. The broadcast receiver is registered in onResume and
 * unregistered in onPause, so it only listens while the screen is in the foreground. onStop clears
 * the action callback and cancels a matching pending broadcast if one exists.
 */
package com.miritec.android.ui.settings;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.miritec.CircleItemClickListener;
import com.miritec.CirclesUpdateReceiver;
import com.miritec.CircleListAdapter;
import com.miritec.android.utils.Analytics;
import com.miritec.android.models.gson.Circles;
import com.miritec.CircleManager;
import com.belroria.android.friendlocator.R;
import com.miritec.BaseActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;

public class PickCircleActivity extends BaseActivity {

    private ListView circleListView;

    /**
     * Created once per activity and reused by every onResume/onPause registration pair.
     */
    private BroadcastReceiver circlesUpdateReceiver = new CirclesUpdateReceiver(this);

    /**
     * Lets the update receiver and other outside code rebuild the list through the private
     * loadCircles.
     */
    public static void refreshCircles(PickCircleActivity activity) {
        activity.loadCircles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEvent("settings-circle");
        drawerController = new DrawerController(this, DrawerItem.settings_drawer_item.ordinal(), R.layout.pick_circle_activity);
        drawerController.setTitle(R.string.circles_preference_item_title);
        drawerController.setParentActivity(SettingsActivity.class);

        ActionBar menu = getSupportActionBar();
        menu.setDisplayShowTitleEnabled(true);
        menu.setTitle(R.string.circles_settings_title);

        // Assigned here, before the first onResume, which calls loadCircles and needs the list
        // view.
        circleListView = (ListView) findViewById(R.id.cpc_circleList);
        circleListView.setOnItemClickListener(new CircleItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action is prefixed with the app's package name, so a sender must build the same
        // string to reach this receiver.
        final IntentFilter intentFilter = new IntentFilter(
                getPackageName() + ".CustomIntent.ACTION_CIRCLES_UPDATED");
        registerReceiver(circlesUpdateReceiver, intentFilter);

        loadCircles();
    }

    /**
     * Builds a new adapter each time from the manager's current circles instead of updating the
     * existing one.
     */
    private void loadCircles() {
        CircleManager c = CircleManager.getInstance(this);
        Circles circles = c.getCircles();


        circleListView.setAdapter(new CircleListAdapter(this, circles));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering pairs with the registration in onResume; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        if (circlesUpdateReceiver != null) {
            unregisterReceiver(circlesUpdateReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        actionCallback = null;
        Intent pIntent = new Intent("com.miritec.ui.pickcircle.UPDATE_ACTION");
        // FLAG_NO_CREATE returns null when no matching pending broadcast exists, so nothing is
        // created just to be cancelled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, pIntent,
                PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            alarmIntent.cancel();
        }
    }
}
