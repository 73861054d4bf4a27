/*
 * Draws a rounded-rectangle count badge with centred text onto a Canvas, either anchored at its
 * top-left corner or centred on a point. Both draw methods share static paints and a corner
 * radius, which the getters build on first use from whatever Resources the first caller passes.
 * Every entry point asserts that it runs on the main thread, because drawCenteredBadge briefly
 * changes the colours of the shared paints.
 */
package com.miritec.android.shared.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.belroria.android.friendlocator.R;
import com.miritec.utils360.error_handling.Preconditions;

public class BadgeRenderer {
    /**
     * Held in pixels; zero means not yet initialised, which is why getCornerRadius tests for a
     * positive value rather than null.
     */
    private static int cornerRadius;
    private static Paint badgePaint;
    private static TextPaint textPaint;
    private static int verticalPadding;
    private static final Object lock = new Object();

    /**
     * Each getter checks only its own field, but initResources fills all of them together, so
     * whichever getter runs first initialises the rest and later Resources arguments are ignored.
     */
    private static Paint getBadgePaint(Resources resources) {
        Preconditions.assertTrue(AppUtils.isMainThread());
        if (badgePaint == null) {
            initResources(resources);
            Preconditions.assertNotNull(badgePaint);
        }
        return badgePaint;
    }

    private static TextPaint getTextPaint(Resources resources) {
        Preconditions.assertTrue(AppUtils.isMainThread());
        if (textPaint == null) {
            initResources(resources);
            Preconditions.assertNotNull(textPaint);
        }
        return textPaint;
    }

    private static int getCornerRadius(Resources resources) {
        Preconditions.assertTrue(AppUtils.isMainThread());
        if (cornerRadius <= 0) {
            initResources(resources);
            Preconditions.assertTrue(cornerRadius > 0);
        }
        return cornerRadius;
    }

    /**
     * Everything is built in one pass, guarded only by badgePaint being null, so nothing is ever
     * rebuilt. The text size is 11 scaled by display density, e.g. 33 px at density 3.
     */
    private static void initResources(Resources resources) {
        synchronized (lock) {
            if (badgePaint == null) {
                badgePaint = new Paint();
                badgePaint.setColor(resources.getColor(R.color.grape_menu_item_background));
                badgePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint = new TextPaint();
                float fontSize = 11.0f * resources.getDisplayMetrics().density;
                textPaint.setTextSize(fontSize);
                textPaint.setAntiAlias(true);
                textPaint.setFilterBitmap(true);
                textPaint.setColor(resources.getColor(R.color.neutral_000));
                textPaint.setTextAlign(Paint.Align.CENTER);
                cornerRadius = AppUtils.dpToPx(resources, 11);
                verticalPadding = resources.getDimensionPixelSize(R.dimen.grape_notification_badge_vertical_padding);
            }
        }
    }

    /**
     * Counts below 1 draw nothing. The badge is 22 dp wide for one digit and 27 dp for the
     * two-character "9+", and 22 dp high, so with an 11 dp radius a one-digit badge is a circle.
     */
    public static void drawBadge(Canvas canvas, Resources resources, int badgeCount, int origX, int origY) {
        Preconditions.assertTrue(AppUtils.isMainThread());
        if (badgeCount < 1) return;
        String badgeText = formatCount(badgeCount);
        Paint paint = getBadgePaint(resources);
        TextPaint textPaint = getTextPaint(resources);
        final int radius = getCornerRadius(resources);
        final float badgeWidth = (badgeCount < 10) ? AppUtils.dpToPx(resources, 22) : AppUtils.dpToPx(resources, 27);
        final float badgeHeight = AppUtils.dpToPx(resources, 22);
        final RectF badgeRect = new RectF(origX, origY, origX + badgeWidth, origY + badgeHeight);
        canvas.drawRoundRect(badgeRect, radius, radius, paint);

        final Rect textBounds = new Rect();
        textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
        // drawText puts the baseline at y, so adding half the text's bounding height to the
        // vertical middle roughly centres the glyphs; the paint's CENTER alignment handles the
        // horizontal position.
        canvas.drawText(badgeText, origX + badgeWidth / 2, origY + badgeHeight / 2 + textBounds.height() / 2, textPaint);
    }

    public static void drawCenteredBadge(Canvas canvas, Resources resources, int badgeCount, int x, int y, boolean invertColors, boolean fromClick) {
        Preconditions.assertTrue(AppUtils.isMainThread());
        if (badgeCount < 1)
            return;

        String badgeText = formatCount(badgeCount);
        Paint paint = getBadgePaint(resources);
        TextPaint textPaint = getTextPaint(resources);
        // The colours are swapped in place on the shared paints and swapped back after drawing, so
        // later badges keep their normal colours; an exception between the two swaps would leave
        // them inverted.
        if (invertColors)
            swapColors(paint, textPaint);
        int radius = getCornerRadius(resources);

        // Uses the same sizes as drawBadge, but the rectangle extends half its width and 11 dp on
        // each side of (x, y).
        int borderWidth = AppUtils.dpToPx(resources, badgeCount < 10 ? 22 : 27);
        int halfBorderHeight = AppUtils.dpToPx(resources, 11);
        RectF badgeRect = new RectF(x - borderWidth/2, y - halfBorderHeight, x + borderWidth/2, y + halfBorderHeight);
        canvas.drawRoundRect(badgeRect, radius, radius, paint);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
        canvas.drawText(badgeText, x, y + textBounds.height()/2, textPaint);

        if (invertColors)
            swapColors(paint, textPaint);
    }

    private static void swapColors(Paint a, Paint b) {
        int tmp = a.getColor();
        a.setColor(b.getColor());
        b.setColor(tmp); }

    /**
     * Shows at most one digit: 7 gives "7" and 12 gives "9+".
     */
    private static String formatCount(int count) {
        String badgeText = String.valueOf(Math.min(9, count));
        return new StringBuilder().append(badgeText).append(count > 9 ? "+" : "").toString();
    }
}
