/*
 * Steps the intro activity's ViewPager back one page with a smooth scroll.
 */
package com.miritec;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * Shows the previous tour slide.
 */
public class LeftArrowClickListener implements View.OnClickListener {

    private final IntroActivity activity;

    public LeftArrowClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ViewPager pager = IntroActivity.getPager(activity);
        // On the first page (index 0) the click does nothing, so the index never goes below zero.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }
}
