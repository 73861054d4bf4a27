/*
 * Replays a tap that came in during a section's animation. When that animation ends, the listener
 * detaches itself and calls toggleSection with the tapped header.
 */
package com.miritec.android.ui.iot;

import android.view.View;
import android.view.animation.Animation;

/**
 * A tap during a section's animation: toggles the section again once the animation ends.
 */
class SectionAnimationEndListener implements Animation.AnimationListener {
    final HomeControlsActivity.SectionToggleListener listener;
    final View header;

    SectionAnimationEndListener(HomeControlsActivity.SectionToggleListener listener, View header) {
        this.listener = listener;
        this.header = header;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Cleared first so that this animation object does not replay the tap a second time.
        animation.setAnimationListener(null);
        listener.toggleSection(header);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
