/*
 * Draws a map marker in three parts: the avatar from StrokeAvatarDrawable clipped to a square near
 * the top, an arrow bitmap under that square, and a shadow bitmap behind both. The bitmaps, paint
 * and offsets are static, so they are loaded once and shared by every instance. The intrinsic size
 * is the shadow bitmap's size. The anchor getters give fixed fractions of width and height, and
 * toBitmapDescriptor wraps the rendered bitmap for the maps library.
 */
package com.miritec.android.ui.views;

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

	private static Bitmap sShadowBitmap, sArrowBitmap;
	private static Paint sShadowPaint;
	private static int sArrowOffset, sShadowOffset;
	
	private static final float ANCHOR_X = 0.5f;
	private static final float ANCHOR_Y = 0.87f;

	public MapRoundAvatarDrawable(Context context) {
		super(context);
	}

	@Override
	protected void loadResources(Resources resources) {
		super.loadResources(resources);
		
		// super.loadResources has already run, so the overridden check below comes down to whether
		// sShadowBitmap is set. Later instances skip the decoding.
		if (!hasLoadedResources()) {			
			sShadowBitmap =	BitmapFactory.decodeResource(resources, R.drawable.img_avatar_shadow);
			sArrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_avatar_arrow);

			sShadowPaint = new Paint();
			// DST_OVER paints only beneath pixels already on the canvas. That is why the shadow is
			// drawn last yet still appears behind the avatar and arrow.
			sShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
			
			sArrowOffset = resources.getDimensionPixelSize(R.dimen.grape_map_avatar_arrow_offset);
			sShadowOffset = resources.getDimensionPixelSize(R.dimen.grape_map_avatar_shadow_offset);
		}
	}
	
	@Override
	protected boolean hasLoadedResources() {
		return super.hasLoadedResources() && sShadowBitmap != null;
	}

	public float getAnchorX() {
		return ANCHOR_X;
	}

	public float getAnchorY() {
		return ANCHOR_Y;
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
		int boundsWidth = getBounds().width();		
		int avatarWidth = super.getIntrinsicWidth();
		
		// starting position for left/top/right/bottom
		int l = boundsWidth / 2 - avatarWidth / 2;
		int t = sShadowOffset;
		int r = boundsWidth / 2 + avatarWidth / 2;
		// The avatar square has side avatarWidth, is centered horizontally and starts
		// sShadowOffset down. For example, bounds width 100 and avatar width 60 give l=20, r=80
		// and b=t+60. Odd widths lose a pixel to integer division.
		int b = t + avatarWidth;
		
		// must clip this avatar only so we don't overdraw the arrow
		canvas.save();
		canvas.clipRect(l, t, r, b);
		super.draw(canvas);
		canvas.restore();

		float x = boundsWidth / 2 - sArrowBitmap.getWidth() / 2;
		// The arrow's top sits sArrowOffset above the square's bottom, so the two overlap. Its x
		// is found with integer division before it becomes a float.
		float y = b - sArrowOffset;
		canvas.drawBitmap(sArrowBitmap, x, y, null);
		
		canvas.drawBitmap(sShadowBitmap, 0f, 0f, sShadowPaint);
	}
	
	@Override
	public BitmapDescriptor toBitmapDescriptor() {
		return BitmapDescriptorFactory.fromBitmap(toBitmap());
	}
}
