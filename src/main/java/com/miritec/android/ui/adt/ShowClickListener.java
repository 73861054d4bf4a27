package com.miritec.android.ui.adt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miritec.android.ui.iot.HomeControlsActivity;

/**
 * "Show" on the connected screen: opens the home controls in place of it.
 */
class ShowClickListener implements View.OnClickListener {
    final Activity activity;

    ShowClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HomeControlsActivity.class));
        activity.finish();
    }
}
