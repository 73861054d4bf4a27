/*
 * A RecyclerView whose measured height can be capped by a pixel value taken from the maxHeight
 * attribute or from a setter; a negative value, which is the default, means no cap.
 */
package com.miritec.koko.base_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * -1 marks no cap; any value of 0 or more is treated as a limit, and 0 measures the list to
     * zero height.
     */
    private static int DEFAULT_MAX_HEIGHT = -1;

    private int maxHeightPx = DEFAULT_MAX_HEIGHT;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With a cap the parent's height spec is replaced rather than combined: a cap of 300 gives
        // AT_MOST 300 even if the parent offered EXACTLY 500.
        int maxHeightMeasureSpec = maxHeightPx >= 0 ? MeasureSpec.makeMeasureSpec(maxHeightPx,
                MeasureSpec.AT_MOST) : heightSpec;

        super.onMeasure(widthSpec, maxHeightMeasureSpec);
    }

    /**
     * A missing attribute keeps -1, and the TypedArray is recycled in finally even if reading
     * fails. The context-only constructor never calls this.
     */
    protected void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView,
                0, 0);

        if (typedArray != null) {
            try {
                maxHeightPx = typedArray.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxHeight,
                        DEFAULT_MAX_HEIGHT);
            } finally {
                typedArray.recycle();
            }
        }
    }


    /**
     * No new layout is requested here; the cap applies from the next measure pass.
     */
    public void setMaxHeightPx(int maxHeightPx) {
        this.maxHeightPx = maxHeightPx;
    }
}
