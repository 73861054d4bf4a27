/*
 * Draws a badge through BadgeRenderer with fixed 31 dp and 4 dp arguments, after stretching the
 * clip 20 dp upward so the badge can reach above the drawable's area. The intrinsic height is 35
 * dp, and the width is Drawable's default. Alpha and color filter calls are ignored.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.miritec.android.utils.BadgeRenderer;
import com.miritec.android.utils.DensityUtils;

public class NavigationBadgeDrawable extends Drawable {

    private Context mContext;

    public NavigationBadgeDrawable(Context context) {
        mContext = context;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = canvas.getClipBounds();
        Rect expandedBounds = new Rect(bounds.left, bounds.top - DensityUtils.dpToPx(mContext, 20),
                bounds.right, bounds.bottom);

        canvas.save();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Below API 28, REPLACE lets the clip grow past the current one. From API 28 on, the
            // plain overload only intersects, so the upward stretch takes effect only where the
            // existing clip already allows it.
            canvas.clipRect(expandedBounds, Region.Op.REPLACE);
        } else {
            canvas.clipRect(expandedBounds);
        }
        BadgeRenderer.drawBadge(canvas, mContext.getResources(),
                DensityUtils.dpToPx(mContext, 31), DensityUtils.dpToPx(mContext, 4));
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return DensityUtils.dpToPx(mContext, 35);
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

}
