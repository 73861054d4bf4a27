/*
 * A RelativeLayout that clips all child drawing to a rounded rectangle covering the whole canvas,
 * using a 10dp corner radius converted to pixels once during construction.
 */
package com.miritec.kokocore.base_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {

    private float cornerRadius;

    public RoundedCornerLayout(Context context) {
        super(context);
        initCornerRadius(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerRadius(context, attrs, 0);
    }

    private void initCornerRadius(Context context, AttributeSet attrs, int defStyleAttr) {

        // Converts 10dp to pixels through the display density, so a density of 3.0 gives 30px; the
        // attrs and defStyleAttr arguments are not read.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());

        // Software layer rendering for this view, so the path clip in dispatchDraw is applied by a
        // software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets restoreToCount drop the rounded clip after the children are drawn,
        // so nothing drawn later on this canvas is clipped.
        int count = canvas.save();

        // Clip the children to a rounded rectangle covering the whole canvas
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(count);
    }
}
