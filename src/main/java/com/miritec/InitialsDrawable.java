package com.miritec;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A name's initials (the first letter of each word, upper case) drawn centred in the bounds with
 * the given paint; drawn over a silhouette when a member has no photo.
 */
public class InitialsDrawable extends Drawable {
    private final String initials;
    private final Paint paint;

    public InitialsDrawable(String name, Paint paint) {
        this.initials = initialsOf(name);
        this.paint = paint;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private static String initialsOf(String name) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            for (String word : name.trim().split("\\s+")) {
                if (word.length() > 0) {
                    sb.append(Character.toUpperCase(word.charAt(0)));
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(initials, bounds.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
