/*
 * Sets a section's layout height on each frame from the interpolated time, and reads the view from
 * the given SectionToggleListener. On the final frame the fixed height becomes WRAP_CONTENT, so
 * the section sizes to its content again.
 */
package com.miritec.android.ui.iot;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a section from 0 to targetHeight, or shrinks it to 0 and hides it at the end. An expanded
 * section goes back to wrapping its content.
 */
class SectionAnimation extends Animation {
    final HomeControlsActivity.SectionToggleListener listener;
    final boolean expanding;
    final int targetHeight;

    SectionAnimation(HomeControlsActivity.SectionToggleListener listener, boolean expanding, int targetHeight) {
        this.listener = listener;
        this.expanding = expanding;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View section = listener.section;
        // With targetHeight 300 and time 0.25, height is 75: an expanding section is 75 tall, a
        // collapsing one 300 − 75 = 225.
        int height = (int) (targetHeight * interpolatedTime);
        if (interpolatedTime >= 1) {
            if (expanding) {
                section.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                section.setVisibility(View.GONE);
                // Reset although the view is now GONE, so the hidden section keeps no fixed
                // height.
                section.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            section.getLayoutParams().height = expanding ? height : targetHeight - height;
        }
        // Changing the layout params alone does not re-measure the view, so each frame asks for a
        // new layout.
        section.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
