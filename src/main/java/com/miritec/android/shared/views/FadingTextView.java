/*
 * Gives a text view two alpha animations of its own, one from fully transparent to opaque and one
 * back, so callers can fade the text in or out with a single call.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class FadingTextView extends TextView {

    private static final int FADE_DURATION = 500;
    /**
     * Each instance has its own pair of animations. Each constructor sets their duration to
     * 500 ms.
     */
    private final AlphaAnimation sFadeIn = new AlphaAnimation(0.0f, 1.0f);
    private final AlphaAnimation sFadeOut = new AlphaAnimation(1.0f, 0.0f);

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sFadeIn.setDuration(FADE_DURATION);
        sFadeOut.setDuration(FADE_DURATION);
    }

    /**
     * startAnimation replaces any animation already running on this view, so calling fadeOut in
     * the middle of a fade-in takes over at once.
     */
    public void fadeIn() {
        startAnimation(sFadeIn);
    }

    public void fadeOut() {
        startAnimation(sFadeOut);
    }
}
