/*
 * Draws the parent's avatar inset by a stroke width, then paints a ring around it, and can render
 * itself into a Google Maps marker bitmap. The ring is white normally and a resource color when
 * selected. The stroke paint, width and selected color are static, so every instance shares them.
 * They are built in loadResources only while hasLoadedResources is false. Until then sStrokeSize
 * is zero and sStrokePaint is null. The intrinsic size includes the stroke on both sides, and
 * toBitmapDescriptor sizes its bitmap from it.
 */
package com.miritec.android.shared.views;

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
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * Map Avatar with a white (or, when selected, a contextual color) stroke around it.
 */
public class StrokeAvatarDrawable extends StatusAvatarDrawable {
    /**
     * Marker anchor as fractions of the bitmap width and height: centered horizontally, and 87% of
     * the way down rather than at the bottom edge.
     */
    private final static float ANCHOR_X = 0.5F;
    private final static float ANCHOR_Y = 0.87F;

    /**
     * Static, so it is loaded once and shared; null until loadResources first builds it, which is
     * exactly what the hasLoadedResources override tests.
     */
    private static Paint sStrokePaint;
    private static int sStrokeSize;
    private static int sSelectedStrokeColor;

    public StrokeAvatarDrawable(Context context, int size) {
        super(context, size);
    }

    @Override
    protected void loadResources(Resources resources) {
        super.loadResources(resources);

        // This runs after super.loadResources, but the override also requires sStrokePaint, so it
        // is still false on the first call and the stroke values are built exactly once.
        if (!hasLoadedResources()) {
            sStrokeSize = resources.getDimensionPixelSize(R.dimen.grape_map_avatar_stroke);
            sSelectedStrokeColor = resources.getColor(com.miritec.inapppurchase.R.color.grape_primary);
            sStrokePaint = new Paint();
            sStrokePaint.setAntiAlias(true);
            sStrokePaint.setStyle(Paint.Style.STROKE);
            // One pixel wider than the inset that draw leaves around the avatar.
            sStrokePaint.setStrokeWidth(sStrokeSize + 1);
        }
    }

    @Override
    protected boolean hasLoadedResources() {
        return super.hasLoadedResources() &&
            sStrokePaint != null;
    }

    @Override
    public int getIntrinsicWidth() {
        // Adds the stroke on both sides; for example, a 48 px avatar with a 3 px stroke reports
        // 54.
        return super.getIntrinsicWidth() + sStrokeSize*2;
    }

    @Override
    public int getIntrinsicHeight() {
        return super.getIntrinsicHeight() + sStrokeSize*2;
    }

    @Override
    public void draw(Canvas canvas) {
        // Get the largest possible circle that can be drawn in the given space.
        Rect r = canvas.getClipBounds();
        int minDimension = Math.min(r.width(), r.height());
        int centerBox = minDimension / 2;
        // With 54x54 clip bounds and a 3 px stroke: centerBox is 27 and radius is (54 - 6) / 2 =
        // 24.
        int radius = (minDimension - sStrokeSize*2) / 2;

        // Draw centered avatar inside stroke
        canvas.save();
        // Insets the clip by the stroke width so the parent draws the avatar only inside the ring;
        // save/restore keeps the full bounds for the circle below.
        canvas.clipRect(r.left + sStrokeSize, r.top + sStrokeSize, r.right - sStrokeSize, r.bottom - sStrokeSize);
        super.draw(canvas);
        canvas.restore();

        // Draw stroke
        sStrokePaint.setColor(isSelected() ? sSelectedStrokeColor : Color.WHITE);
        // The ring is centered at radius + sStrokeSize/2 - 1, using integer division. With radius
        // 24 and stroke 3 that is 24, so the 4 px paint spans 22 to 26, inside the 27 px half-box.
        canvas.drawCircle(r.left + centerBox, r.top + centerBox, (float)radius + sStrokeSize/2 - 1, sStrokePaint);
    }

    public BitmapDescriptor toBitmapDescriptor() {
        Preconditions.checkState(AppUtils.isMainThread());
        // A Canvas on a fresh bitmap has the whole bitmap as its clip bounds, so draw sizes the
        // circle from the intrinsic width and height.
        Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public float getAnchorX() {
        return ANCHOR_X;
    }

    public float getAnchorY() {
        return ANCHOR_Y;
    }
}
