/*
 * A TextView used as a toggle pill. setChecked stores the flag and switches the background and
 * text color between the on look, which has white text, and the off look, which uses the theme's
 * primary color. Each constructor starts it unchecked, which replaces any background or text color
 * set in XML. Its state changes only through setChecked.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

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
        setChecked(false);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;

        setBackgroundResource(mChecked ? R.drawable.pill_on_background :
                R.drawable.pill_off_background);
        setTextColor(getResources().getColor(mChecked ? android.R.color.white :
                R.color.theme360_primary));
    }

}
