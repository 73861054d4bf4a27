package com.miritec;

import android.view.MotionEvent;
import android.view.View;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * Once the user swipes the tour by hand, the arrows fade out; the touch still goes to the pager.
 */
public class TouchListener implements View.OnTouchListener {

    private final IntroActivity activity;

    public TouchListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            IntroActivity.hideArrowsOf(activity);
        }
        return false;
    }
}
