/*
 * A broadcast receiver tied to one circle-picking screen: every broadcast it gets, whatever its
 * intent, makes that screen reload its circles through PickCircleActivity.refreshCircles.
 */
package com.miritec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.ui.settings.PickCircleActivity;

/**
 * Reloads the circle list when the circles were updated.
 */
public class CirclesUpdateReceiver extends BroadcastReceiver {

    private final PickCircleActivity activity;

    public CirclesUpdateReceiver(PickCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PickCircleActivity.refreshCircles(activity);
    }
}
