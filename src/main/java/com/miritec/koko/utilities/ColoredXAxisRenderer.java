package com.miritec.koko.utilities;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * X-axis renderer that can color each label from a list, falling back to the axis text color.
 */
public class ColoredXAxisRenderer extends XAxisRenderer {
    private List<Integer> labelColors;

    public ColoredXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    /**
     * Sets colors for labels in X Axis chart for each tag separately.
     * @param labelColors list of colors of labels
     */
    public void setLabelColors(List<Integer> labelColors) {
        this.labelColors = labelColors;
    }

    @Override
    protected void drawLabels(Canvas c, float y, MPPointF anchor) {

        float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
        boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // One x, y pair per axis entry; only x is filled, and y stays 0 through the transform.
        final float[] labelPositions =
                new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < labelPositions.length; i += 2) {

            // only fill x values
            if (centeringEnabled) {
                // Centering moves only the label positions; the label text below still comes from
                // mEntries.
                labelPositions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                labelPositions[i] = mXAxis.mEntries[i / 2];
            }
        }

        mTrans.pointValuesToPixel(labelPositions);

        for (int i = 0; i < labelPositions.length; i += 2) {

            float x = labelPositions[i];

            if (mViewPortHandler.isInBoundsX(x)) {

                IAxisValueFormatter formatter = mXAxis.getValueFormatter();

                String label = formatter.getFormattedValue(mXAxis.mEntries[i / 2], mXAxis);

                // i / 2 is the entry index, so color k goes to the k-th axis entry.
                int labelColor = getLabelColor(i / 2);
                mAxisLabelPaint.setColor(labelColor);

                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    if (i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                        if (width > mViewPortHandler.offsetRight() * 2
                                && x + width > mViewPortHandler.getChartWidth()) {
                            x -= width / 2;
                        }

                    } else if (i == 0) {
                        // Shifts the first label right by half its width so it is not clipped at
                        // the left edge.
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        x += width / 2;
                    }
                }

                drawLabel(c, label, x, y, anchor, labelRotationAngleDegrees);
            }
        }
    }

    /**
     * Returns {@link Integer} color value from {@link #setLabelColors} by
     * corresponding label index if label colors are set, otherwise returns the text color
     * of the axis
     * @param labelIndex index of the label in the chart
     * @return {@link Integer} color value
     */
    private int getLabelColor(int labelIndex) {
        // Missing or out-of-range colors fall back to the axis text color, so a shorter list is
        // allowed.
        if(labelColors != null && labelIndex >= 0 && labelIndex < labelColors.size()) {
            return labelColors.get(labelIndex);
        } else {
            return mXAxis.getTextColor();
        }
    }
}
