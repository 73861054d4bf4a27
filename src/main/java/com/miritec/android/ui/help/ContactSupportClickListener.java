/*
 * Starts ContactSupportActivity with a plain intent and no result. SupportClickListener opens the
 * same screen for result 104 from the help menu.
 */
package com.miritec.android.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The "contact support" row opens that guide page.
 */
class ContactSupportClickListener implements View.OnClickListener {
    final Activity activity;

    ContactSupportClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ContactSupportActivity.class));
    }
}
