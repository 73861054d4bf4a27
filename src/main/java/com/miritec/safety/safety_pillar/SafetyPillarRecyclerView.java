package com.miritec.safety.safety_pillar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SafetyPillarRecyclerView extends RecyclerView {

    private int maxHeight;

    public SafetyPillarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = -1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        // A negative maxHeight means no cap. UNSPECIFIED or larger specs become AT_MOST maxHeight,
        // while smaller specs pass through.
        if (maxHeight >= 0) {
            // If we don't have a mode or our height is too large, override heightSpec
            // with one that works for us.
            if (heightMode == MeasureSpec.UNSPECIFIED || heightSize > maxHeight) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        // Complete the measurement as normal.
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Takes effect on the next measure, because no layout is requested here.
     */
    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
        }
    }
}
