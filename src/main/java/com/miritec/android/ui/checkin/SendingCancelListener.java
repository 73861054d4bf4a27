/*
 * Finishes the host activity when clicked, leaving the screen without starting any other screen in
 * its place.
 */
package com.miritec.android.ui.checkin;

import android.app.Activity;
import android.view.View;

/**
 * Cancel on the sending screen closes it.
 */
class SendingCancelListener implements View.OnClickListener {
    final Activity activity;

    SendingCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
