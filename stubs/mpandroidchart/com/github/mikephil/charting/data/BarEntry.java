// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data.BarEntry): one bar, not stacked.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    /** The stacked values; a plain bar has none. */
    public float[] getYVals() {
        return null;
    }

    /** The sum of the negative stacked values; a plain bar has none. */
    public float getNegativeSum() {
        return 0f;
    }
}
