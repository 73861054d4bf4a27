/*
 * Ends the host activity on a click, which returns the user to whatever screen lies beneath it.
 */
package com.miritec.android.ui.alerts;

import android.app.Activity;
import android.view.View;

/**
 * Close on the offender details.
 */
class CloseClickListener2 implements View.OnClickListener {
    final Activity activity;

    CloseClickListener2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
