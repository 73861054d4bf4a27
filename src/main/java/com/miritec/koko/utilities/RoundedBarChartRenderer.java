/*
 * Replaces the bar and value-label drawing of MPAndroidChart's BarChartRenderer. Bars, borders and
 * shadows become rounded rectangles with a 28-pixel corner radius from Lollipop on, and plain
 * rectangles before. Value labels of non-stacked data sets can take per-bar colors set through
 * setBarColors. drawDataSet fills mBarBuffers[index] with pixel rectangles, and drawValues reads
 * the same buffers by data set index to place labels, so labels follow the geometry from the last
 * bar pass.
 */
package com.miritec.koko.utilities;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class RoundedBarChartRenderer extends BarChartRenderer {
    /**
     * Scratch rectangle overwritten for every shadow so no rectangle is allocated per bar. Top and
     * bottom are reset after transformation, so stale values from the previous bar never reach the
     * canvas.
     */
    private RectF barRect = new RectF();
    private List<Integer> barColors;

    public RoundedBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Sets the colors of the value labels, one for each bar.
     * @param barColors list of colors of the value labels
     */
    public void setBarColors(List<Integer> barColors) {
        this.barColors = barColors;
    }

    /**
     * Returns {@link Integer} color value for the given value index from {@link #setBarColors} if
     * set, otherwise returns the value text color specified in the DataSet
     * @param colorIndex position of the required color in the {@link #barColors} List
     * @param dataSet instance of {@link IBarDataSet}
     * @return {@link Integer} color value
     */
    private int getBarColor(int colorIndex, IBarDataSet dataSet) {
        // Falls back to the data set's value text color when no list is set or the index is
        // outside it; with three colors, index 4 uses the data set color.
        if(barColors != null && colorIndex >= 0 && colorIndex < barColors.size()) {
            return barColors.get(colorIndex);
        } else {
            return dataSet.getValueTextColor(colorIndex);
        }
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        // Border width is stored in dp and converted to pixels; a width of 0 turns borders off
        // below.
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

        final float phaseX = mAnimator.getPhaseX();
        final float phaseY = mAnimator.getPhaseY();

        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            float barWidth = mChart.getBarData().getBarWidth() / 2f;
            float x;
            // Shadows grow with the horizontal animation phase: 10 entries at phaseX 0.25 give
            // ceil(2.5) = 3 shadows, and min keeps the count within the entry count.
            int entryCount = Math.min((int) Math.ceil((float) (dataSet.getEntryCount()) * phaseX), dataSet.getEntryCount());
            for (int i = 0; i < entryCount; i++) {
                x = dataSet.getEntryForIndex(i).getX();
                barRect.left = x - barWidth;
                barRect.right = x + barWidth;
                trans.rectValueToPixel(barRect);
                // Skips bars whose right edge lies left of the content area; the break below ends
                // the loop at the first bar that starts past the right edge.
                if(!mViewPortHandler.isInBoundsLeft(barRect.right))
                    continue;
                if(!mViewPortHandler.isInBoundsRight(barRect.left))
                    break;
                barRect.top = mViewPortHandler.contentTop();
                barRect.bottom = mViewPortHandler.contentBottom();
                // Rounded bars from Lollipop on, square bars before
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    c.drawRoundRect(barRect, 28, 28, mShadowPaint);
                } else {
                    c.drawRect(barRect, mShadowPaint);
                }
            }
        }


        // The buffer receives phases, axis inversion and bar width before feed. It then holds four
        // floats per bar (left, top, right and bottom) in value space until they are converted to
        // pixels.
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        // With one color the paint is set once. Otherwise j / 4 is the bar index, so j = 8 paints
        // the third bar with color 2.
        final boolean singleColor = dataSet.getColors().size() == 1;

        if (singleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        for (int j = 0; j < buffer.size(); j += 4) {

            // Same culling as for shadows, using the right edge at j + 2 and the left edge at j.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                continue;
            }

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            if (!singleColor) {
                // Set the color for the currently renderer bar.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // The float-coordinate drawRoundRect overload exists only from API 21, so older
            // devices get square bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.drawRoundRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                        buffer.buffer[j + 3], 28, 28, mRenderPaint);
            } else {
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                        buffer.buffer[j + 3], mRenderPaint);
            }

            if (drawBorder) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    c.drawRoundRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                            buffer.buffer[j + 3], 28, 28, mBarBorderPaint);
                } else {
                    c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                            buffer.buffer[j + 3], mBarBorderPaint);
                }
            }
        }

    }

    @Override
    public void drawValues(Canvas c) {

        // if values are drawn
        if (isDrawingValuesAllowed(mChart)) {
            List<IBarDataSet> dataSets = mChart.getBarData().getDataSets();

            final float valueOffsetPlus = Utils.convertDpToPixel(8f);

            for (int i = 0; i < mChart.getBarData().getDataSetCount(); i++) {

                IBarDataSet dataSet = dataSets.get(i);

                if (!shouldDrawValues(dataSet))
                    continue;

                applyValueTextStyle(dataSet);

                boolean isInverted = mChart.isInverted(dataSet.getAxisDependency());

                // calculate the correct offset depending on the draw position of the value
                float valueTextHeight = Utils.calcTextHeight(mValuePaint, "8");
                // Non-stacked labels are placed below the bar's bottom edge by the text height
                // plus the gap; with text 20 px high and a gap of 24 px, that is 44 px.
                float posOffset = valueTextHeight + valueOffsetPlus;
                float negOffset = -valueOffsetPlus;
                if (isInverted) {
                    // On an inverted axis the offsets flip and shift by the text height: with the
                    // same numbers, posOffset 44 becomes -64 and negOffset -24 becomes 4.
                    posOffset = -posOffset - valueTextHeight;
                    negOffset = -negOffset - valueTextHeight;
                }

                // get the buffer
                BarBuffer buffer = mBarBuffers[i];

                final float phaseY = mAnimator.getPhaseY();

                if (!dataSet.isStacked()) {
                    // The bound scales the buffer length by phaseX, so labels appear along with
                    // the bars during animation; j advances one bar rectangle at a time.
                    for (int j = 0; j < buffer.buffer.length * mAnimator.getPhaseX(); j += 4) {
                        float x = (buffer.buffer[j] + buffer.buffer[j + 2]) / 2f;
                        // x is the bar center. A center past the right edge ends the loop, while a
                        // top outside the vertical bounds or a center left of the view only skips
                        // this bar.
                        if(!mViewPortHandler.isInBoundsRight(x))
                            break;

                        if (!mViewPortHandler.isInBoundsY(buffer.buffer[j + 1]))
                            continue;

                        if (!mViewPortHandler.isInBoundsLeft(x))
                            continue;

                        final int valueIndex = j / 4;

                        BarEntry entry = dataSet.getEntryForIndex(valueIndex);

                        float val = entry.getY();
                        // Only this non-stacked branch uses setBarColors; stacked data sets below
                        // always take the data set's value text color.
                        int color = getBarColor(valueIndex, dataSet);

                        a: {
                        }
                        drawValue(c, dataSet.getValueFormatter(), val, entry, i, x,
                                buffer.buffer[j + 3] + posOffset, color);
                    }
                } else {

                    // Position of the current entry's first rectangle in the buffer, advanced per
                    // entry at the end of the loop.
                    int bufferIndex = 0;

                    float y;

                    Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                    for (int index = 0; index < dataSet.getEntryCount() * mAnimator.getPhaseX(); index++) {

                        BarEntry entry = dataSet.getEntryForIndex(index);

                        float[] vals = entry.getYVals();
                        float x = (buffer.buffer[bufferIndex] + buffer.buffer[bufferIndex + 2]) / 2f;

                        int color = dataSet.getValueTextColor(index);

                        // we still draw stacked bars, but there is one
                        // non-stacked
                        // in between
                        if (vals == null) {

                            if (!mViewPortHandler.isInBoundsRight(x))
                                break;

                            // A plain entry inside a stacked set is labeled from its rectangle
                            // top, offset by the sign of its value.
                            y = buffer.buffer[bufferIndex + 1];

                            if (mViewPortHandler.isInBoundsY(y)
                                    && mViewPortHandler.isInBoundsLeft(x))
                                drawValue(c, dataSet.getValueFormatter(),
                                    entry.getY(), entry, i, x,
                                    y + (entry.getY() >= 0 ? posOffset : negOffset),
                                    color);

                        } else {

                            // draw stack values

                            float pos = 0f;

                            // Positive segments are labeled at their running top, and negative
                            // ones downward from minus the negative sum. For example, vals {3, -2,
                            // 4} with a negative sum of 2 give y values 3, -2 and 7.
                            float negY = -entry.getNegativeSum();
                            float[] transformed;

                            transformed = new float[vals.length * 2];

                            int valIndex = 0;

                            for (int k = 0; k < transformed.length; k += 2) {

                                float value = vals[valIndex];
                                float y1;

                                if (value >= 0.0f) {
                                    pos += value;
                                    y1 = pos;

                                } else {
                                    y1 = negY;
                                    negY -= value;
                                }

                                // Only y is filled, scaled by phaseY for the vertical animation;
                                // the x slots stay 0 and are ignored, since x is the bar center.
                                transformed[k + 1] = y1 * phaseY;

                                valIndex++;
                            }

                            trans.pointValuesToPixel(transformed);

                            for (int k = 0; k < transformed.length; k += 2) {

                                y = transformed[k + 1];

                                // Each segment takes the positive or negative offset by the sign
                                // of its own value, not of the stack total.
                                y += (vals[k / 2] >= 0 ?
                                        posOffset : negOffset);

                                if (!mViewPortHandler.isInBoundsRight(x))
                                    break;

                                if (!mViewPortHandler.isInBoundsY(y))
                                    continue;

                                if (!mViewPortHandler.isInBoundsLeft(x))
                                    continue;

                                drawValue(c, dataSet.getValueFormatter(), vals[k / 2], entry, i, x, y, color);
                            }
                        }

                        // A stacked entry occupies one rectangle per value, so an entry with 3
                        // values moves the index 12 floats forward.
                        if (vals == null) {
                            bufferIndex += 4;
                        } else {
                            bufferIndex += 4 * vals.length;
                        }
                    }
                }
            }
        }
    }
}
