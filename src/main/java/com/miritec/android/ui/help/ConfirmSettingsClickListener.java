/*
 * Opens ConfirmProperSettingsActivity over the host screen with startActivity and no request code,
 * so nothing comes back to onActivityResult, unlike the FAQ row.
 */
package com.miritec.android.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The "confirm proper settings" row opens that guide page.
 */
class ConfirmSettingsClickListener implements View.OnClickListener {
    final Activity activity;

    ConfirmSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ConfirmProperSettingsActivity.class));
    }
}
