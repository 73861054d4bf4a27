/*
 * Finishes the host activity on a click; the user goes back to the screen underneath, and nothing
 * else is launched.
 */
package com.miritec.android.ui.gpscheckout;

import android.app.Activity;
import android.view.View;

/**
 * Continue on the checkout confirmation closes it.
 */
class GpsCheckoutClickListener implements View.OnClickListener {
    final Activity activity;

    GpsCheckoutClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
