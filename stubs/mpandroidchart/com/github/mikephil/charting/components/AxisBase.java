// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): range, label positions and drawing switches of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;

    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;

    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCenterAxisLabels = false;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;

    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    public IAxisValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            // Whole values print with no decimal point and other values print as a full float, so
            // 3.0 gives "3" and 2.5 gives "2.5". The library's default formatter instead rounds to
            // a digit count derived from the label step.
            mAxisValueFormatter = (value, axis) -> value == (long) value
                    ? String.valueOf((long) value) : String.valueOf(value);
        }
        return mAxisValueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    /** setValueFormatter. */
    public void a(IAxisValueFormatter formatter) {
        setValueFormatter(formatter);
    }

    /** setDrawGridLines. */
    public void a(boolean enabled) {
        setDrawGridLines(enabled);
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    /** setDrawAxisLine. */
    public void b(boolean enabled) {
        setDrawAxisLine(enabled);
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    /** setDrawLabels. */
    public void c(boolean enabled) {
        setDrawLabels(enabled);
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** setAxisMinimum. */
    public void a(float min) {
        setAxisMinimum(min);
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    /** setAxisMaximum. */
    public void b(float max) {
        setAxisMaximum(max);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void setLabelCount(int count, boolean force) {
        // Counts of 0 and 1 are kept here, and 0 leaves the axis with no labels, while the
        // library's setLabelCount raises any count below 2 to 2. Both cap the count at 25.
        mLabelCount = Math.max(0, Math.min(25, count));
        mForceLabels = force;
    }

    /** setLabelCount. */
    public void a(int count, boolean force) {
        setLabelCount(count, force);
    }


    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels && mEntryCount > 0;
    }

    /** Sets the range from the data, unless a bound was set by hand. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** Places mEntryCount labels at round steps between min and max. */
    public void computeEntries(float min, float max) {
        int labelCount = mLabelCount;
        double range = Math.abs(max - min);
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            mEntries = new float[0];
            mCenteredEntries = new float[0];
            mEntryCount = 0;
            return;
        }
        if (mForceLabels) {
            double step = range / (labelCount - 1 == 0 ? 1 : labelCount - 1);
            mEntryCount = labelCount;
            mEntries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                mEntries[i] = (float) (min + step * i);
            }
        } else {
            double interval = roundedInterval(range / labelCount);
            double first = Math.ceil(min / interval) * interval;
            double last = Math.floor(max / interval) * interval;
            int n = 0;
            for (double f = first; f <= last + interval * 1e-6; f += interval) {
                n++;
            }
            mEntryCount = n;
            mEntries = new float[n];
            double f = first;
            for (int i = 0; i < n; i++, f += interval) {
                mEntries[i] = (float) (f == 0.0 ? 0.0 : f);
            }
        }
        mCenteredEntries = new float[mEntryCount];
        if (mEntryCount > 1) {
            float offset = (mEntries[1] - mEntries[0]) / 2f;
            for (int i = 0; i < mEntryCount; i++) {
                mCenteredEntries[i] = mEntries[i] + offset;
            }
        }
    }

    /** 1, 2, 5 or 10 times a power of ten, at least the raw interval's leading digit. */
    private static double roundedInterval(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double digit = Math.round(raw / magnitude);
        if (digit > 5) {
            digit = 10;
        }
        return Math.max(digit, 1) * magnitude;
    }
}
