/*
 * Listens to a view's fade-out animation and, when it ends, sets the view INVISIBLE so it is no
 * longer drawn.
 */
package com.miritec;

import android.view.View;
import android.view.animation.Animation;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * Hides the faded view once its fade-out animation ends.
 */
public class FadeOutListener implements Animation.AnimationListener {

    private final IntroActivity activity;
    private final View view;

    public FadeOutListener(IntroActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the view's space in the layout, so nothing around it
        // moves.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
