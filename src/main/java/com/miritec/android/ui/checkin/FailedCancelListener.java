/*
 * Finishes the host activity on a click; the check-in is not sent again, unlike with
 * FailedRetryListener.
 */
package com.miritec.android.ui.checkin;

import android.app.Activity;
import android.view.View;

/**
 * Cancel on the failure screen closes it.
 */
class FailedCancelListener implements View.OnClickListener {
    final Activity activity;

    FailedCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
