/*
 * Finishes its activity on any broadcast it receives. The intent is not inspected, so the filter
 * it is registered with decides what closes the screen.
 */
package com.miritec.android.ui.adt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes a lead-gen screen when the flow ends (ACTION_ADT_CLOSE_LEADGEN_FLOW).
 */
class CloseFlowReceiver extends BroadcastReceiver {
    final Activity activity;

    CloseFlowReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
