/*
 * Moves the pager one slide forward.
 */
package com.miritec;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * Shows the next tour slide.
 */
public class RightArrowClickListener implements View.OnClickListener {

    private final IntroActivity activity;

    public RightArrowClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ViewPager pager = IntroActivity.getPager(activity);
        // It stops at the last index, length − 1: with 4 slides, a tap on slide index 3 does
        // nothing.
        if (pager.getCurrentItem() < IntroActivity.getTourSlides().length - 1) {
            // Passing true makes the pager scroll smoothly instead of jumping.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }
}
