package com.miritec;

import android.support.v4.view.ViewPager;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * Moves the tour on by one slide; it stops at the last slide.
 */
public class AutoAdvanceRunnable implements Runnable {

    private final IntroActivity activity;

    public AutoAdvanceRunnable(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewPager pager = IntroActivity.getPager(activity);
        if (pager != null && pager.getCurrentItem() < IntroActivity.getTourSlides().length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }
}
