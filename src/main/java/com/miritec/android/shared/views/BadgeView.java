/*
 * Draws a numeric badge on top of the view's image whenever the count is positive. The badge
 * centre is recomputed on each size change. onDraw draws the image first and the badge over it,
 * styled by the background flag.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miritec.android.shared.utils.BadgeRenderer;

public class BadgeView extends ImageView {
    private final Resources mResources;
    private int mCount;
    /**
     * Stays -1 until the first layout calls onSizeChanged.
     */
    private int mBadgeX = -1;
    private int mBadgeY = -1;
    /**
     * Passed negated to the renderer, so true by default selects the style for a light background.
     */
    private boolean mLightBackground = true;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResources = context.getResources();
    }

    /**
     * Sets the badge number to draw. Nothing is drawn unless the value is greater than 0.
     */
    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    /**
     * Unlike setCount this does not invalidate, so the new style only shows at the next redraw.
     */
    public void setLightBackground(boolean isLightBackground) {
        mLightBackground = isLightBackground;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 48 x 32 view puts the badge centre at (24, 16).
        mBadgeX = w / 2;
        mBadgeY = h / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount > 0) {
            BadgeRenderer.drawCenteredBadge(canvas, mResources, mCount, mBadgeX, mBadgeY, !mLightBackground, true);
        }
    }
}
