package com.miritec.kokocore.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * View animation helpers of kokocore.
 */
public class ViewUtils {

    private static final long CROSS_FADE_DURATION_MS = 300;

    private ViewUtils() {
    }

    /**
     * Fades fadeIn from transparent to opaque while fadeOut fades away; fadeOut is GONE at the end.
     */
    public static void crossFade(View fadeIn, final View fadeOut) {
        fadeIn.setAlpha(0f);
        fadeIn.setVisibility(View.VISIBLE);
        fadeIn.animate().alpha(1f).setDuration(CROSS_FADE_DURATION_MS).setListener(null);
        fadeOut.animate().alpha(0f).setDuration(CROSS_FADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut.setVisibility(View.GONE);
            }
        });
    }
}
