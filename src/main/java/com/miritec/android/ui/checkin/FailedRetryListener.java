package com.miritec.android.ui.checkin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Try again on the failure screen sends the same check-in or panic again, for the same circle.
 */
class FailedRetryListener implements View.OnClickListener {
    final Activity activity;

    FailedRetryListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = activity.getIntent();
        activity.startActivity(SendingAlert.createIntent(activity,
                intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID"),
                intent.getIntExtra("com.life369.ui.STATUS_TYPE", 1)));
        activity.finish();
    }
}
