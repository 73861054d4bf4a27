package com.miritec.kokocore.utils;

import android.view.View;

/**
 * Entrance animation for a view that is shown for the first time.
 */
public class IntroUtils {

    private static final long INTRO_DURATION_MS = 300;

    private IntroUtils() {
    }

    /**
     * Makes the view visible, fading it in from transparent.
     */
    public static void showIntro(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(INTRO_DURATION_MS).setListener(null);
    }
}
