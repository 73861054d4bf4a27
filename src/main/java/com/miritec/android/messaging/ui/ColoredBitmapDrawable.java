/*
 * Draws a solid background color with a resource bitmap centered on it, at a fixed size given to
 * the constructor.
 */
package com.miritec.android.messaging.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ColoredBitmapDrawable extends Drawable{
    private int width, height;
    private Bitmap bitmap;
    private int color;


    public ColoredBitmapDrawable(Resources res, int width, int height, int color, int resource){
        if(res == null){
            throw new IllegalArgumentException("res cannot be null");
        }
        // Zero or negative sizes are rejected; the accepted size becomes both the intrinsic size
        // and the initial bounds.
        if(width <= 0){
            throw new IllegalArgumentException("width cannot be null");
        }
        if(height <= 0){
            throw new IllegalArgumentException("height cannot be null");
        }
        this.width = width;
        this.height = height;
        setBounds(0, 0, width, height);
        // decodeResource returns null when the resource cannot be decoded, and draw then paints
        // only the color.
        bitmap = BitmapFactory.decodeResource(res, resource);
        this.color = color;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(color);
        if(bitmap != null){
            // Centering uses the constructor size, not getBounds. Example: a width of 100 and a
            // 40-pixel bitmap give xOffset 30, so the bitmap spans 30 to 70. A larger bitmap gets
            // a negative offset and is clipped.
            int xOffset = (width - bitmap.getWidth()) / 2;
            int yOffset = (height - bitmap.getHeight()) / 2;
            Rect bRect = new Rect(xOffset, yOffset, xOffset + bitmap.getWidth(), yOffset + bitmap.getHeight());
            canvas.drawBitmap(bitmap, null, bRect, null);
        }
    }

    /**
     * Alpha and color filters are ignored.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
}
