package com.miritec.android.ui.checkin;

import android.os.Vibrator;
import android.view.animation.Animation;

/**
 * Drives the countdown: each run of the fade shows the next lower number and vibrates briefly;
 * when the last run ends, the check-in is sent.
 */
class CountdownAnimationListener implements Animation.AnimationListener {
    final CountingAlert alert;

    CountdownAnimationListener(CountingAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        tick();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        tick();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        alert.startActivity(SendingAlert.createIntent(alert, CountingAlert.getCircleId(alert), 1));
        alert.finish();
    }

    private void tick() {
        CountingAlert.getCountdownText(alert).setText(String.valueOf(CountingAlert.decrementCountdown(alert)));
        Vibrator vibrator = CountingAlert.getVibrator(alert);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }
}
