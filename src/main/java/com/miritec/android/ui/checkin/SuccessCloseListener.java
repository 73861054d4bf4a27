/*
 * Ends the host activity on a click and returns to the previous screen; nothing else is started.
 */
package com.miritec.android.ui.checkin;

import android.app.Activity;
import android.view.View;

/**
 * Close on the success screen.
 */
class SuccessCloseListener implements View.OnClickListener {
    final Activity activity;

    SuccessCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
