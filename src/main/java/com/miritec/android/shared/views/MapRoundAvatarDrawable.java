/*
 * Draws a map marker image in layers: the parent's avatar clipped to a square, an arrow below it,
 * and a shadow composited behind them. The shadow, arrow, paint and offsets are static fields
 * shared by all instances and are decoded only while sShadowBitmap is still null. The intrinsic
 * size is the shadow bitmap's size, so loadResources must have run before size queries or draw.
 * toBitmapDescriptor wraps the rendered bitmap as a Google Maps marker icon.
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

public class MapRoundAvatarDrawable extends StrokeAvatarDrawable {

    private static Bitmap sShadowBitmap;

    private static Bitmap sArrowBitmap;

    private static Paint sShadowPaint;

    private static int sArrowOffset;

    private static int sShadowOffset;

    public MapRoundAvatarDrawable(Context context, int hatVariant) {
        super(context, hatVariant);
    }

    @Override
    protected void loadResources(Resources res) {
        super.loadResources(res);
        // Calls the overridden check, so the shared fields load once and later instances reuse
        // them.
        if (!hasLoadedResources()) {
            sShadowBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.img_avatar_shadow);
            sArrowBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.img_avatar_arrow);
            sShadowPaint = new Paint();
            sShadowPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_OVER));

            sArrowOffset = res
                    .getDimensionPixelSize(R.dimen.grape_map_avatar_arrow_offset);
            sShadowOffset = res
                    .getDimensionPixelSize(R.dimen.grape_map_avatar_shadow_offset);
        }
    }

    @Override
    protected boolean hasLoadedResources() {
        return super.hasLoadedResources() && sShadowBitmap != null;
    }

    @Override
    public int getIntrinsicWidth() {
        return sShadowBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sShadowBitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        int centerX = getBounds().width() / 2;
        int width = super.getIntrinsicWidth() / 2;
        int width2 = super.getIntrinsicWidth();

        canvas.save();
        // With bounds width 80, parent intrinsic width 60 and shadow offset 4, the avatar is
        // clipped to x 10 to 70, y 4 to 64.
        canvas.clipRect(centerX - width, sShadowOffset, centerX + width, sShadowOffset
                + width2);
        super.draw(canvas);
        canvas.restore();

        // The arrow's top is the clip's bottom minus the arrow offset, so it overlaps the avatar;
        // with an arrow offset of 6 it sits at y 58.
        canvas.drawBitmap(sArrowBitmap, centerX
                - (sArrowBitmap.getWidth() / 2), width2 - sArrowOffset + sShadowOffset,
                null);

        // The shadow is centred horizontally at the top edge and drawn last, relying on DST_OVER
        // to stay behind.
        canvas.drawBitmap(sShadowBitmap, centerX
                - (sShadowBitmap.getWidth() / 2), 0, sShadowPaint);
    }

    @Override
    public BitmapDescriptor toBitmapDescriptor() {
        return BitmapDescriptorFactory.fromBitmap(toBitmap());
    }
}
