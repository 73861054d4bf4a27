/*
 * Adapts Picasso's Target callbacks to one ImageView: a loaded bitmap is set on the view, while a
 * failure or the start of a load leaves the view as it is.
 */
package com.miritec.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageViewTarget implements Target {
    protected ImageView imageView;

    /**
     * Rejecting null here lets the callbacks use the view without checks.
     */
    public ImageViewTarget(ImageView imageView) {
		if (imageView == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        this.imageView = imageView;
    }
    
	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // A null bitmap is ignored, keeping the current image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
	}

	@Override
	public void onBitmapFailed(Exception e, Drawable errorDrawable) {
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {}

}
