/*
 * Starts CheckTheBasicsActivity on top of the host with a plain intent, unlike the FAQ and support
 * rows, which request a result with code 104.
 */
package com.miritec.android.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The "check the basics" row opens that guide page.
 */
class CheckBasicsClickListener implements View.OnClickListener {
    final Activity activity;

    CheckBasicsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CheckTheBasicsActivity.class));
    }
}
