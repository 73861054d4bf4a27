package com.miritec.android.ui.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A connected-home command finished elsewhere (ACTION_CONNECTED_HOME_UPDATED): reload the system
 * and redraw the controls.
 */
class ConnectedHomeReceiver extends BroadcastReceiver {
    final HomeControlsActivity activity;

    ConnectedHomeReceiver(HomeControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.new SystemRefreshTask().execute();
    }
}
