/*
 * Wraps the static BitmapUtils helpers in an instance, so code such as HorizontalGroupAvatarView
 * and AvatarBitmapBuilder can hold a renderer object. cropToCircle, renderText and
 * renderTextDefault are aliases that route through transformBitmap and createTextBitmap.
 */
package com.miritec.kokocore.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapRenderer {

    public Bitmap transformBitmap(Bitmap bitmap) {
        return BitmapUtils.transformBitmap(bitmap);
    }

    public Bitmap createTextBitmap(String text, int minTextSize, int maxTextSize, int bitmapSize, int bckgColor, boolean isRtl) {
        return BitmapUtils.createTextBitmap(text, minTextSize, maxTextSize, bitmapSize, bckgColor, isRtl);
    }

    public Bitmap createLabelBitmap(String text, int minTextSize, int maxTextSize, int bitmapSize, int bckgColor) {
        return BitmapUtils.createLabelBitmap(text, minTextSize, maxTextSize, bitmapSize, bckgColor);
    }

    public Bitmap cropToCircle(Bitmap bitmap) {
        // Gives the same result as transformBitmap; the shape of the output is whatever
        // BitmapUtils.transformBitmap produces.
        return transformBitmap(bitmap);
    }

    public Bitmap renderText(String text, int minTextSize, int maxTextSize, int bitmapSize, int bckgColor, boolean isRtl) {
        return createTextBitmap(text, minTextSize, maxTextSize, bitmapSize, bckgColor, isRtl);
    }

    public Bitmap renderTextDefault(String text, int minTextSize, int maxTextSize, int bitmapSize, int bckgColor) {
        // Fixes isRtl to false, so it equals renderText(..., false).
        return createTextBitmap(text, minTextSize, maxTextSize, bitmapSize, bckgColor, false);
    }

    public Bitmap decorate(Bitmap bitmap) {
        return BitmapUtils.decorateBitmap(bitmap);
    }

    public Bitmap composite(Bitmap initials, Drawable foreground) {
        // The foreground Drawable is first turned into a Bitmap by BitmapUtils.convertDrawable and
        // then combined with the initials bitmap, which is passed first.
        return BitmapUtils.combineBitmaps(initials, BitmapUtils.convertDrawable(foreground));
    }

}
