/*
 * Stores a checked flag and, on each change, swaps the background drawable and the text colour:
 * white on the "on" pill, the theme colour on the "off" pill.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

/**
 * Text view that toggles between a checked and an unchecked pill background.
 */
public class PillView extends TextView {
    private boolean mChecked;

    public PillView(Context context) {
        super(context);
        init();
    }

    public PillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PillView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Every constructor starts unchecked, so the off background and colour are applied before
        // first use.
        setChecked(false);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        setBackgroundResource(mChecked ? R.drawable.pill_on_background : R.drawable.pill_off_background);
        setTextColor(getResources().getColor(mChecked ? android.R.color.white : R.color.theme360_primary));
    }
}
