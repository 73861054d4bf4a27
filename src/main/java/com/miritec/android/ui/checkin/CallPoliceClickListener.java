package com.miritec.android.ui.checkin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Call police" on the panic success screen opens the dialer with the emergency number.
 */
class CallPoliceClickListener implements View.OnClickListener {
    final Activity activity;

    CallPoliceClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911")));
    }
}
