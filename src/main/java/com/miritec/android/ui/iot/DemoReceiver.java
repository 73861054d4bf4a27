package com.miritec.android.ui.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The ADT offer's flow has ended (ACTION_ADT_CLOSE_LEADGEN_FLOW), so the demo it was opened from
 * closes too.
 */
class DemoReceiver extends BroadcastReceiver {
    final HomeControlsActivity activity;

    DemoReceiver(HomeControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
