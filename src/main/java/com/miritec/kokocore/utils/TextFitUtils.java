/*
 * Measures text by its paint bounds and lowers the size one pixel at a time until the text fits a
 * target width.
 */
package com.miritec.kokocore.utils;

import android.graphics.Rect;
import android.text.TextPaint;

public class TextFitUtils {

    /**
     * Works on a copy, so the caller's paint keeps its size; the loop stops at the first size
     * whose bounds width fits, or at the first size at or below zero.
     */
    public static float fitTextSize(String text, float targetWidth, float textSize, TextPaint textPaint) {
        TextPaint tempPaint = new TextPaint(textPaint);
        tempPaint.setTextSize(textSize);
        while (textSize > 0 && measureTextWidth(text, tempPaint) > targetWidth) {
            textSize -= 1.0f;
            tempPaint.setTextSize(textSize);
        }
        return textSize;
    }

    public static int measureTextWidth(String text, TextPaint textPaint) {
        if (text == null) {
            return 0;
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

}
