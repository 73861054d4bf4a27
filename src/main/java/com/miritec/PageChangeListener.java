/*
 * Reacts only to page selection, which reports an analytics event and updates the tour screen's
 * indicator and arrows.
 */
package com.miritec;

import android.support.v4.view.ViewPager;

import com.miritec.android.ui.signin.IntroActivity;
import com.miritec.android.utils.Analytics;

/**
 * Tour page changes: the indicator and the arrows follow the shown slide.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final IntroActivity activity;

    public PageChangeListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions start at 0, so the first slide sends "reg-tour-1" and the third sends
        // "reg-tour-3".
        Analytics.trackEvent("reg-tour-" + (position + 1));
        // The refresh runs here so the text and the filled dot follow a swipe as well as an arrow
        // tap.
        IntroActivity.getPageIndicator(activity).refresh();
        IntroActivity.updateArrows(activity);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
