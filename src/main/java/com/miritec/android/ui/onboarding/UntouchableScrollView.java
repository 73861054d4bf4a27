/*
 * Scroll view with its own touch handling switched off, so only calls from code move it.
 */
package com.miritec.android.ui.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UntouchableScrollView extends ScrollView {
    public UntouchableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines every event, so ScrollView's drag and fling handling never
        // runs.
        return false;
    }
}
