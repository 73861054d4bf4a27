/*
 * Image view that overlays a count badge centred in its bounds, drawing it through BadgeRenderer
 * after the normal image on every draw; setCount stores the number and requests a redraw.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miritec.android.utils.BadgeRenderer;

public class BadgeView extends ImageView {

    private final Resources mResources;

    private int mCount;

    /**
     * -1 until the first size change gives the centre point.
     */
    private int mBadgeX = -1;
    private int mBadgeY = -1;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResources = context.getResources();
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBadgeX = w/2;
        mBadgeY = h/2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Passes the current count and centre to BadgeRenderer on every draw.
        BadgeRenderer.draw(canvas, mResources, mCount, mBadgeX, mBadgeY, false, true);
    }
}
