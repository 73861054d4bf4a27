/*
 * Finishes the host activity when tapped, so the user goes back to the screen that opened it.
 */
package com.miritec.android.ui.alerts;

import android.app.Activity;
import android.view.View;

/**
 * Close on the public office details.
 */
class OfficeCloseListener implements View.OnClickListener {
    final Activity activity;

    OfficeCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
