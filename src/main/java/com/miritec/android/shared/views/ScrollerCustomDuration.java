/*
 * Lets callers stretch or shorten scroll animations by scaling each startScroll duration before
 * the base Scroller sees it.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scroll durations are multiplied by a factor (1 by default).
 */
public class ScrollerCustomDuration extends Scroller {

    private double scrollFactor = 1;

    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled duration is truncated toward zero: 250 ms with factor 1.5 gives 375, and with
        // factor 0.001 gives 0.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
