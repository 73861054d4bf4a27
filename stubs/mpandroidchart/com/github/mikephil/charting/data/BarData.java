// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data.BarData): the data sets of a bar chart and the bar width. Letter-named setters are the ones the code calls.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<IBarDataSet> mDataSets;
    private float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        // A null list becomes an empty one here, while the library keeps null and getDataSets then
        // returns null.
        mDataSets = dataSets == null ? new ArrayList<IBarDataSet>() : dataSets;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /** setBarWidth. */
    public void a(float barWidth) {
        setBarWidth(barWidth);
    }

    /** In x units. */
    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** setValueTextColor. */
    public void b(int color) {
        setValueTextColor(color);
    }

    /** For every set. */
    public void setValueTextColor(int color) {
        for (IBarDataSet set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    /** setValueTextSize. */
    public void b(float sizeDp) {
        setValueTextSize(sizeDp);
    }

    /** For every set, in dp. */
    public void setValueTextSize(float sizeDp) {
        for (IBarDataSet set : mDataSets) {
            set.setValueTextSize(sizeDp);
        }
    }

    public void setValueTypeface(Typeface typeface) {
        for (IBarDataSet set : mDataSets) {
            set.setValueTypeface(typeface);
        }
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (IBarDataSet set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    /** setValueFormatter. */
    public void a(IValueFormatter formatter) {
        setValueFormatter(formatter);
    }

    public List<IBarDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public int getEntryCount() {
        int count = 0;
        for (IBarDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (IBarDataSet set : mDataSets) {
            min = Math.min(min, set.getXMin());
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (IBarDataSet set : mDataSets) {
            max = Math.max(max, set.getXMax());
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (IBarDataSet set : mDataSets) {
            min = Math.min(min, set.getYMin());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (IBarDataSet set : mDataSets) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }
}
