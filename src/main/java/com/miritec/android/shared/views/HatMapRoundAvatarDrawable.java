/*
 * Draws a map marker image in layers: the parent's avatar clipped to a square, an arrow below it,
 * a shadow composited behind both, and a hat bitmap on top at the origin. The shadow, arrow, paint
 * and offsets go into static fields shared by all instances and are decoded only while
 * sShadowBitmap is still null. The hat is decoded again on every loadResources call, according to
 * hatVariant. Intrinsic size and draw read hatBitmap and the offsets, so loadResources must have
 * run first. toBitmapDescriptor wraps the rendered bitmap for use as a Google Maps marker icon.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class HatMapRoundAvatarDrawable extends StrokeAvatarDrawable {

    private static Bitmap sShadowBitmap;

    private static Bitmap sArrowBitmap;

    private static Paint sShadowPaint;

    private static int sArrowOffset;

    private static int sShadowOffset;

    /**
     * Static, so the most recent loadResources call on any instance decides which hat every
     * instance draws.
     */
    private static Bitmap hatBitmap;

    public HatMapRoundAvatarDrawable(Context context, int hatVariant) {
        super(context, hatVariant);
    }

    @Override
    protected void loadResources(Resources res) {
        super.loadResources(res);
        // Runs before the guard, so the hat is refreshed on every call while the shared bitmaps
        // load only once.
        loadHatBitmap(res);
        // Calls the override below, which is false while sShadowBitmap is null, so the shared
        // bitmaps decode only on first use.
        if (!hasLoadedResources()) {
            sShadowBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.img_avatar_shadow);
            sArrowBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.img_avatar_arrow);
            sShadowPaint = new Paint();
            // DST_OVER paints only where the canvas is still transparent, so the shadow, drawn
            // after the avatar and arrow, ends up beneath them.
            sShadowPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_OVER));

            sArrowOffset = res
                    .getDimensionPixelSize(R.dimen.grape_map_avatar_arrow_offset);
            sShadowOffset = res
                    .getDimensionPixelSize(R.dimen.grape_map_avatar_shadow_offset);
        }
    }

    private void loadHatBitmap(Resources res) {
        // Values 2 to 8 each select a hat; 1, 0, negatives and any other value fall through to the
        // santa hat.
        switch (hatVariant) {
            case 8:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_party);
                break;
            case 7:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_beanie);
                break;
            case 6:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_puppy);
                break;
            case 5:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_bunny);
                break;
            case 4:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_crown);
                break;
            case 3:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_leprechaun);
                break;
            case 2:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_pilgrim);
                break;
            case 1:
            default:
                hatBitmap = BitmapFactory.decodeResource(res,
                        R.drawable.hat_santa);
                break;
        }
    }

    @Override
    protected boolean hasLoadedResources() {
        return super.hasLoadedResources() && sShadowBitmap != null;
    }

    @Override
    public int getIntrinsicWidth() {
        return hatBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        // Example: a hat 100 px tall with a shadow offset of 4 px gives a height of 108.
        return hatBitmap.getHeight() + 2 * sShadowOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        // Clips the avatar to a square as wide as the parent's intrinsic width, centred
        // horizontally and starting at five shadow offsets down; with bounds width 100, parent
        // width 60 and offset 4, the clip is x 20 to 80, y 20 to 80.
        int centerX = getBounds().width() / 2;
        int width = super.getIntrinsicWidth() / 2;
        int width2 = super.getIntrinsicWidth();

        canvas.save();
        canvas.clipRect(centerX - width, sShadowOffset * 5, centerX + width, sShadowOffset * 5
                + width2);
        super.draw(canvas);
        canvas.restore();

        // The arrow's top sits at the square's bottom edge minus the arrow offset, so it overlaps
        // the avatar; with the numbers above and an arrow offset of 6, y is 60 - 6 + 20 = 74.
        canvas.drawBitmap(sArrowBitmap, centerX
                - (sArrowBitmap.getWidth() / 2), width2 - sArrowOffset + sShadowOffset * 5,
                null);

        canvas.drawBitmap(sShadowBitmap, centerX
                - (sShadowBitmap.getWidth() / 2), sShadowOffset * 2, sShadowPaint);

        // Drawn last with no paint, so the hat covers everything beneath it.
        canvas.drawBitmap(hatBitmap, 0, 0, null);
    }

    @Override
    public BitmapDescriptor toBitmapDescriptor() {
        return BitmapDescriptorFactory.fromBitmap(toBitmap());
    }
}
