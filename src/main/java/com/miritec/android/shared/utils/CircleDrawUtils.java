package com.miritec.android.shared.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.belroria.android.friendlocator.R;

/**
 * Draws the round unread-count badge of a circle.
 */
public class CircleDrawUtils {

    private static final float BADGE_DIAMETER_DP = 20f;
    private static final float BADGE_TEXT_SP = 12f;

    public static int getBadgeWidth(Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BADGE_DIAMETER_DP,
                resources.getDisplayMetrics()));
    }

    public static int getBadgeHeight(Resources resources) {
        return getBadgeWidth(resources);
    }

    /**
     * Draws the badge centred on (cx, cy): the primary colour for the active circle, grey for the
     * others. A count of 0 draws nothing unless drawEmpty is set.
     */
    public static void drawBadge(Canvas canvas, Resources resources, int count, int cx, int cy,
            boolean active, boolean drawEmpty) {
        if (count <= 0 && !drawEmpty) {
            return;
        }
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(active ? resources.getColor(R.color.grape_primary) : Color.GRAY);
        canvas.drawCircle(cx, cy, getBadgeWidth(resources) / 2f, fill);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BADGE_TEXT_SP,
                resources.getDisplayMetrics()));
        String label = count > 99 ? "99+" : String.valueOf(Math.max(count, 0));
        canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2f, text);
    }
}
