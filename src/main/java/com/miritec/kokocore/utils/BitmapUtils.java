package com.miritec.kokocore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Bitmap helpers for avatars and map pins: text avatars, circle crops, overlays and drawable
 * conversion.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Crops the bitmap to the largest centered circle it holds.
     */
    public static Bitmap transformBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A square of bitmapSize filled with the background color, with the text centered in white at
     * the largest size from maxTextSize down to minTextSize that fits. Right-to-left text is
     * measured and drawn as one run, so centering holds for either direction.
     */
    public static Bitmap createTextBitmap(String text, int minTextSize, int maxTextSize, int bitmapSize, int bckgColor, boolean isRtl) {
        Bitmap output = createColorBitmap(bitmapSize, bckgColor);
        drawCenteredText(new Canvas(output), text, minTextSize, maxTextSize, bitmapSize, bitmapSize, isRtl);
        return output;
    }

    /**
     * Like a text bitmap, on a rounded rectangle of the background color.
     */
    public static Bitmap createLabelBitmap(String text, int minTextSize, int maxTextSize, int bitmapSize, int bckgColor) {
        Bitmap output = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bckgColor);
        float radius = bitmapSize / 4f;
        canvas.drawRoundRect(new RectF(0, 0, bitmapSize, bitmapSize), radius, radius, paint);
        drawCenteredText(canvas, text, minTextSize, maxTextSize, bitmapSize, bitmapSize, false);
        return output;
    }

    /**
     * A square of the given size filled with one color.
     */
    public static Bitmap createColorBitmap(int size, int color) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        output.eraseColor(color);
        return output;
    }

    /**
     * Marks a bitmap as stale: a grey-scale copy of it.
     */
    public static Bitmap decorateBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Draws the overlay over the base, both centered, on a canvas as large as the larger of the two.
     */
    public static Bitmap combineBitmaps(Bitmap base, Bitmap overlay) {
        int width = Math.max(base.getWidth(), overlay.getWidth());
        int height = Math.max(base.getHeight(), overlay.getHeight());
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(base, (width - base.getWidth()) / 2f, (height - base.getHeight()) / 2f, null);
        canvas.drawBitmap(overlay, (width - overlay.getWidth()) / 2f, (height - overlay.getHeight()) / 2f, null);
        return output;
    }

    /**
     * Puts an avatar into a map pin: the pin is drawn first, then the avatar centered in the pin's
     * round head (the top square of the pin, inset by a tenth of its width).
     */
    public static Bitmap composite(Bitmap avatar, Bitmap pin) {
        Bitmap output = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(pin, 0, 0, null);
        int inset = pin.getWidth() / 10;
        int size = pin.getWidth() - 2 * inset;
        canvas.drawBitmap(avatar, null, new Rect(inset, inset, inset + size, inset + size), new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Draws a drawable into a bitmap of its intrinsic size (1 x 1 when it has none).
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return output;
    }

    public static Bitmap convertDrawable(Drawable drawable) {
        return toBitmap(drawable);
    }

    /**
     * The drawable resource as a bitmap (vector drawables included).
     */
    public static Bitmap getBitmap(Context context, int drawableRes) {
        return toBitmap(ContextCompat.getDrawable(context, drawableRes));
    }

    private static void drawCenteredText(Canvas canvas, String text, int minTextSize, int maxTextSize, int width, int height, boolean isRtl) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        int textSize = Math.max(maxTextSize, minTextSize);
        paint.setTextSize(textSize);
        while (textSize > minTextSize && paint.measureText(text) > width) {
            paint.setTextSize(--textSize);
        }
        String run = isRtl ? "\u200F" + text : text;
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(run, width / 2f, y, paint);
    }
}
