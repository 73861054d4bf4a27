package com.miritec.android.ui.alerts;

import android.app.Activity;
import android.view.View;

/**
 * "No thanks" on the rate prompt closes it.
 */
class RateNoListener implements View.OnClickListener {
    final Activity activity;

    RateNoListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
