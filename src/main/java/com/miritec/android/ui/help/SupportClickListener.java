package com.miritec.android.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The support row of the help menu opens the contact-support screen, for a result (request 104).
 */
class SupportClickListener implements View.OnClickListener {
    final Activity activity;

    SupportClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, ContactSupportActivity.class), 104);
    }
}
