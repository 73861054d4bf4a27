/*
 * Holds an arrow image until its animation is over, so the old arrow stays visible for the whole
 * fade.
 */
package com.miritec.android.ui.iot;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Swaps the section's arrow for the new direction when its fade ends.
 */
class ArrowAnimationListener implements Animation.AnimationListener {
    final HomeControlsActivity.SectionToggleListener listener;
    final ImageView icon;
    final int newIcon;

    ArrowAnimationListener(HomeControlsActivity.SectionToggleListener listener, ImageView icon, int newIcon) {
        this.listener = listener;
        this.icon = icon;
        this.newIcon = newIcon;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // newIcon is a drawable resource id. The start and repeat callbacks are empty, so even a
        // repeating animation swaps the image only once, at its end.
        icon.setImageResource(newIcon);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
