package com.miritec.utils360;

import android.graphics.Rect;
import android.text.TextPaint;

/**
 * Utility class to handle text rendering.
 */
public class TextFitter
{
    /**
     * Takes a text string and returns the point size that fits length-wise in relation to the provided parameters.
     * 
     * @param text
     *            the text to measure
     * @param width
     *            the max width to fit text to
     * @param startingTextSize
     *            the starting text size, if this is too big the algorithm will iterate down to find a proper value
     * @param textPaint
     *            the TextPaint object that holds the text characteristics
     * @return the point size that fits the length wise
     */
    public static float fitTextSize(String text, float width, float startingTextSize, TextPaint textPaint)
    {
        float pointSize = startingTextSize;
        // Works on a copy so the caller's paint keeps its text size.
        TextPaint workingPaint = new TextPaint(textPaint);
        workingPaint.setTextSize(pointSize);

        // Steps down one unit at a time and stops once the size is no longer above zero. The
        // result can be zero or below when nothing fits; a start of 0.5 returns -0.5.
        while (pointSize > 0 && measureTextWidth(text, workingPaint) > width)
        {
            pointSize -= 1;
            workingPaint.setTextSize(pointSize);
        }

        return pointSize;
    }

    /**
     * Measures the text's width.
     * 
     * @param text
     *            the text string
     * @param textPaint
     *            the TextPaint object that holds the text characteristics
     * @return the measured width int
     */
    public static int measureTextWidth(String text, TextPaint textPaint)
    {
        Rect bounds = new Rect();
        // Measures the inked glyph bounds, which can be narrower than the advance width. Empty
        // text measures 0.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }
}
