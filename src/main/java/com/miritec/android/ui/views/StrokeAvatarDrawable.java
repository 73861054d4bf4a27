/*
 * Draws a round avatar inside a ring whose color shows selection, and can render itself into a
 * bitmap for a map marker. The ring's width, color and paint are static and shared. The intrinsic
 * size grows by one stroke width on each side so the ring fits around the parent's image.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.miritec.android.utils.DensityUtils;

public class StrokeAvatarDrawable extends RoundAvatarDrawable {
    private static int sStrokeSize = 0;
    private static int sSelectedStrokeColor;
    private static Paint sStrokePaint;

    public StrokeAvatarDrawable(Context context) {
        super(context);
    }

    @Override
    protected void loadResources(Resources resources) {
        super.loadResources(resources);
        if (hasLoadedResources()) {
            return;
        }

        sStrokeSize = resources.getDimensionPixelSize(R.dimen.grape_map_avatar_stroke);
        sSelectedStrokeColor = resources.getColor(R.color.grape_primary);

        sStrokePaint = new Paint();
        sStrokePaint.setAntiAlias(true);
        sStrokePaint.setStyle(Paint.Style.STROKE);
        // The line is one pixel wider than the inset the image is clipped to.
        sStrokePaint.setStrokeWidth(sStrokeSize + 1);
    }

    @Override
    protected boolean hasLoadedResources() {
        return super.hasLoadedResources() && sStrokePaint != null;
    }

    @Override
    public int getIntrinsicHeight() {
        return super.getIntrinsicHeight() + sStrokeSize * 2;
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth() + sStrokeSize * 2;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = canvas.getClipBounds();
        int size = Math.min(bounds.width(), bounds.height());
        int center = size/2;
        // Example: a 100 px square with a 4 px stroke gives center 50 and circleRadius 46; the
        // ring is drawn at radius 47 with width 5, covering 44.5 to 49.5.
        int circleRadius = (size - 2 * sStrokeSize) / 2;

        // Clip to image bounds and draw.
        canvas.save();
        // The image is kept inside an inset of one stroke width on each side; save and restore
        // limit that clip to the parent's draw.
        canvas.clipRect(bounds.left + sStrokeSize, bounds.top + sStrokeSize, bounds.right - sStrokeSize, bounds.bottom - sStrokeSize);
        super.draw(canvas);
        canvas.restore();

        sStrokePaint.setColor(isSelected() ? sSelectedStrokeColor : Color.WHITE);
        // Draw the circle.
        canvas.drawCircle(bounds.left + center, bounds.top + center, circleRadius + sStrokeSize / 2 - 1,
                sStrokePaint);
    }

    public BitmapDescriptor toBitmapDescriptor() {
        DensityUtils.ensureInitialized();
        // The bitmap uses the intrinsic size so image and ring both fit, and draw takes its size
        // from the canvas clip, which here is the whole bitmap.
        Bitmap bitmap = Bitmap.createBitmap(
                getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
