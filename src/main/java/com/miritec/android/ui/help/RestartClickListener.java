/*
 * Opens RestartAndReinstallActivity over the current screen with a plain startActivity; the host
 * stays open underneath and does not wait for a result.
 */
package com.miritec.android.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The "restart and reinstall" row opens that guide page.
 */
class RestartClickListener implements View.OnClickListener {
    final Activity activity;

    RestartClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RestartAndReinstallActivity.class));
    }
}
