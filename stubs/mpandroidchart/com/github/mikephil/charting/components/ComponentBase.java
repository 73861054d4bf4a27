// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components): what every chart part shares. Letter-named setters are the ones the code calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected Typeface mTypeface = null;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() {
        return mEnabled;
    }

    /** setEnabled. */
    public void d(boolean enabled) {
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /** The y offset, in pixels. */
    public float getYOffset() {
        return Utils.convertDpToPixel(mYOffset);
    }

    /** setYOffset. */
    public void e(float yOffsetDp) {
        setYOffset(yOffsetDp);
    }

    /** In dp. */
    public void setYOffset(float yOffsetDp) {
        mYOffset = yOffsetDp;
    }

    /** The text size, in pixels. */
    public float getTextSize() {
        return Utils.convertDpToPixel(mTextSize);
    }

    /** setTextSize. */
    public void f(float sizeDp) {
        setTextSize(sizeDp);
    }

    /** In dp (from 6 to 24). */
    public void setTextSize(float sizeDp) {
        mTextSize = Math.max(6f, Math.min(24f, sizeDp));
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
