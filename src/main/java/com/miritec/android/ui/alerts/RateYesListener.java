package com.miritec.android.ui.alerts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Rate" on the rate prompt opens this app's store page, then closes the prompt.
 */
class RateYesListener implements View.OnClickListener {
    final Activity activity;

    RateYesListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app on this device: nothing to open.
        }
        activity.finish();
    }
}
