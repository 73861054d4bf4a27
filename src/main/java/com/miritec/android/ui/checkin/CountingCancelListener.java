package com.miritec.android.ui.checkin;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Cancel on the countdown: stops the countdown before it sends, and closes the screen.
 */
class CountingCancelListener implements View.OnClickListener {
    final CountingAlert alert;

    CountingCancelListener(CountingAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(View v) {
        AlphaAnimation fade = CountingAlert.getFadeAnimation(alert);
        // Without its listener the cancelled animation's end no longer sends the check-in.
        fade.setAnimationListener(null);
        fade.cancel();
        alert.finish();
    }
}
