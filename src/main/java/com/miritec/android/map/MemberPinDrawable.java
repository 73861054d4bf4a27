/*
 * Draws a family member's map pin. It shows the default pin image until the member's avatar
 * arrives through Picasso, then shows the avatar clipped to the outline's shape, optionally with
 * the first name near the bottom. Bitmaps, paints and sizes are static: they are loaded by the
 * first construction and shared by every instance. When the avatar loads, the target builds a
 * shader paint and invalidates the drawable so it redraws. createMarkerBitmap draws a nameless pin
 * onto a copy of a base bitmap to produce a static marker image.
 */
package com.miritec.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.PhotoCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MemberPinDrawable extends Drawable {
	private static Bitmap outlineBitmap;
	private static Bitmap defaultPinBitmap;
    private static Bitmap innerShadowBitmap;
	private Paint avatarPaint;
	private int alpha=255;
	private String displayName;
	private FamilyMember member;
	private boolean showName;
    private Context context=  null;
    private static TextPaint nameTextPaint;
    private static TextPaint grapeTextPaint;
	private static float padding;
	private static float bottomOffsetPhoto;
	private static float bottomOffsetDefault;
	private boolean avatarLoaded = false;
	/**
	 * Picasso keeps only a weak reference to a Target, so this field holds the callback alive
	 * until the avatar arrives.
	 */
	private Target avatarTarget;
	/**
	 * This is the larger side of the outline bitmap, used as the square size the avatar is resized
	 * to.
	 */
	private static int avatarSize;

	public MemberPinDrawable(Context context, FamilyMember person, boolean showName) {
		this.context = context;
		member = person;
		this.showName = showName;
		final float density = this.context.getResources().getDisplayMetrics().density;
		
		// If any shared resource is missing, all of them are rebuilt together, so the static
		// fields always stay consistent with each other.
		if (defaultPinBitmap == null || outlineBitmap == null || innerShadowBitmap == null || nameTextPaint == null) {
			// The outline is stored as an alpha-only mask; drawing it with avatarPaint fills its
			// shape with the avatar shader instead of the outline's own colors.
			outlineBitmap = toAlphaMask(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.avatar_outline));
			defaultPinBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.avatar_default_map_pin);
			innerShadowBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.avatar_innershadow);
			// Paints for the name label.
			nameTextPaint = new TextPaint();
			nameTextPaint.setTextSize(12 * density);
			nameTextPaint.setTypeface(Typeface.SANS_SERIF);
			nameTextPaint.setAntiAlias(true);
			nameTextPaint.setFilterBitmap(true);
			nameTextPaint.setColor(Color.WHITE);
			nameTextPaint.setTextAlign(Paint.Align.CENTER);

			grapeTextPaint = new TextPaint(nameTextPaint);
			// The grape-colored copy is used for the name when the default pin is showing; white
			// is used over a photo.
			grapeTextPaint.setColor(this.context.getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary));
			// These values scale with density; at density 2, padding is 4 px and the bottom
			// offsets are 30 px for the default pin and 26 px for a photo.
			padding = 2 * density;
			bottomOffsetDefault = 15 * density;
			bottomOffsetPhoto = 13 * density;
			avatarSize = Math.max(outlineBitmap.getWidth(), outlineBitmap.getHeight());
		}
		
		if (showName && member != null && member.getFirstName() != null) {
		    // The first name is cut with an ellipsis to the outline width minus padding on both
		    // sides, e.g. 100 px minus 4 px on each side leaves 92 px.
		    displayName = TextUtils.ellipsize(member.getFirstName(), nameTextPaint, outlineBitmap.getWidth() - padding * 2, TextUtils.TruncateAt.END).toString();
		}

		if (member != null && !TextUtils.isEmpty(member.avatar)) {
			Picasso.get().load(member.avatar)
			.resize(avatarSize, avatarSize)
			.centerCrop()
			.into(avatarTarget = new Target() {
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
				
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		        	avatarPaint = new Paint();
					// The square avatar is used as a clamped shader anchored at the origin, so the
					// outline mask decides which pixels show.
					avatarPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
					avatarLoaded = true;
					// invalidateSelf asks the drawable's callback to redraw, which switches the
					// drawable from the default pin to the photo.
					invalidateSelf();
				}
				
				@Override
				public void onBitmapFailed(Exception e, Drawable errorDrawable) {
				}
			});
		}
	}

	private Bitmap toAlphaMask(Bitmap bitmap) {
	    Bitmap alphaMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
		Canvas c = new Canvas(alphaMask);
		c.drawBitmap(bitmap, 0, 0, null);
		return alphaMask;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!avatarLoaded) {
			canvas.drawBitmap(defaultPinBitmap, 0, 0, null);
		} else {
			canvas.drawBitmap(outlineBitmap, 0, 0, avatarPaint);
		}
		if (showName && !TextUtils.isEmpty(displayName)) {
		    if (avatarLoaded) {
		        // The inner shadow is drawn only over a photo and before the text, so the name
		        // sits on top of it.
		        canvas.drawBitmap(innerShadowBitmap, 0, 0, null);
		    }
		    
		    // The name is centered horizontally, with its baseline raised above the bottom by the
		    // offset that matches the current image.
		    canvas.drawText(displayName, outlineBitmap.getWidth() / 2, outlineBitmap.getHeight() - (avatarLoaded ? bottomOffsetPhoto : bottomOffsetDefault), avatarLoaded ? nameTextPaint : grapeTextPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	    this.alpha = alpha;
	}

    /**
     * The marker is the base image plus a pin shown only if the avatar was already delivered when
     * the pin is drawn; later loads do not change the returned bitmap. The pin is centered
     * horizontally, with its bottom at the vertical middle. Its size is scaled by the bitmap
     * density over the screen dpi, e.g. base 200x200 at 320 dpi on a 480 dpi screen with a 90 px
     * pin gives scale 0.667, left 70 and top 40.
     */
    public static Bitmap createMarkerBitmap(Context context, Bitmap baseBitmap, PhotoCache photoCache, FamilyMember person) {
        Bitmap imageBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        imageBitmap.setDensity(baseBitmap.getDensity());
  
        MemberPinDrawable drawable = new MemberPinDrawable(context, person, false);
        Canvas canvas = new Canvas(imageBitmap);
        
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float scaleFactor = (float)imageBitmap.getDensity() / (float) context.getResources().getDisplayMetrics().densityDpi;

        float iconLeft = (imageBitmap.getWidth() - intrinsicWidth * scaleFactor) * 1.0f / 2.0f;
        float iconBottom = imageBitmap.getHeight() * 1.0f / 2.0f - intrinsicHeight * scaleFactor;
        
        canvas.save();
        canvas.translate(iconLeft, iconBottom);
        drawable.draw(canvas);
        canvas.restore();
        
        return imageBitmap;
    }


    @Override
	public int getOpacity() {
	    return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is the outline bitmap's size, so instances created before the shared
		// bitmaps exist cannot be measured.
		return outlineBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return outlineBitmap.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return getIntrinsicWidth();
	}

	@Override
	public int getMinimumHeight() {
		return getIntrinsicHeight();
	}

}
