package com.miritec.android.ui.notification_center;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Takes the banner out of the layout once its fade-out ends, so that updateBanner fades it in
 * again next time.
 */
class BannerAnimationListener extends AnimatorListenerAdapter {

    private final NotificationCenterActivity activity;

    BannerAnimationListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.newNotificationsBanner.setVisibility(View.GONE);
    }
}
