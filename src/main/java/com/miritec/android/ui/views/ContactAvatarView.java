/*
 * Shows a contact photo clipped to a circle, with an optional badge drawable drawn in the
 * top-right corner. setAvatar picks the source: a non-empty URL goes through the shared Volley
 * ImageLoader and then putAvatar, while an empty URL shows the given default drawable and, if a
 * contacts lookup key is given, loads that contact's photo in LoadContactPictureTask. Both paths
 * scale the bitmap to a square whose side is the view's current height, so they only work after
 * layout has given the view a height. onDraw clears everything outside the circle, using a Path
 * and Paint that all instances share.
 */
package com.miritec.android.ui.views;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.miritec.android.AppExecutors;
import com.miritec.android.images.ImageLoaderProvider;
import com.belroria.android.friendlocator.R;
import com.miritec.android.utils.BitmapDecoder;
import com.miritec.android.utils.Logger;

import java.io.InputStream;

/**
 * This view can be used to display a contact photo in a small circle.
 */
public class ContactAvatarView extends ImageView{
    /**
     * Log tag used for the debug and warning messages below.
     */
    private static final String TAG = "ContactAvatarView";

    /**
     * Kept from the constructor so the image loader and the contact task can use it.
     */
    private Context mContext;
    /**
     * Last non-empty URL passed to setAvatar; an empty URL does not reset it.
     */
    private String mUrl;
    /**
     * Bitmap currently shown, already scaled to the view height, or null after a failed or empty
     * load.
     */
    private Bitmap mBitmap;
    private Drawable mCornerDrawable;

    /**
     * Shared by every instance; onDraw resets and rebuilds it on each draw, so no shape carries
     * over from one view to another.
     */
    private static Path sCirclePath;
    /**
     * Shared paint that masks the area outside the circle; set up once by initStatic.
     */
    private static Paint sClearPaint;
    private ImageLoader mImageLoader;
    /**
     * Pending or finished Volley request; setAvatar uses it to skip a repeated URL or to cancel
     * the old request.
     */
    private ImageLoader.ImageContainer mImageContainer;
    /**
     * Contact-photo load in progress, if any; cancelled when setAvatar is called again.
     */
    private LoadContactPictureTask mContactTask;

    public ContactAvatarView(Context context) {
        super(context);
        init(context);
    }

    public ContactAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        // Index 0 of the ContactAvatarView styleable is the optional corner drawable.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ContactAvatarView, 0, 0);
        try {
            Drawable cornerDrawable = a.getDrawable(0);
            if (cornerDrawable != null) {
                setCornerImageDrawable(cornerDrawable);
            }
        } finally {
            // Runs even if reading the attribute throws, so the TypedArray is always returned to
            // the pool.
            a.recycle();
        }
    }

	@SuppressLint("NewApi")
    private void init(Context context) {
        mContext = context;
        mImageLoader = ImageLoaderProvider.getImageLoader(context);
        // Draws into a software layer so the CLEAR paint in onDraw erases pixels to transparent
        // inside this view's own layer.
        if (Build.VERSION.SDK_INT >= 11) setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initStatic(context.getResources());        
    }
	
    /**
     * Initialize the shared circle path and clear paint.
     */
    private static void initStatic(Resources resources) {
        // Each object is created only if still null, so the first view builds them and later views
        // reuse them.
        if (sCirclePath == null) {
            sCirclePath = new Path();
        }
        if (sClearPaint == null) {
            sClearPaint = new Paint();
            sClearPaint.setAntiAlias(true);
            sClearPaint.setStyle(Paint.Style.FILL);
            // From API 11 the outside of the circle is erased to transparent; on older versions it
            // is painted over in opaque white with SRC instead.
            if (Build.VERSION.SDK_INT >= 11) {
                sClearPaint.setColor(Color.BLACK);
                sClearPaint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.CLEAR));
            } else {
                sClearPaint.setColor(Color.WHITE);
                sClearPaint
                        .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
        }
    }
    
    public void setCornerImageDrawable(Drawable drawable)
    {
    	// Only stored; it appears at the next onDraw, and null removes it.
    	mCornerDrawable = drawable;
    }

    /**
     * Resolves a contacts lookup key to a contact, then decodes that contact's photo in the
     * background and scales it to aSize on the UI thread.
     */
    private class LoadContactPictureTask extends AsyncTask<Void, Void, Bitmap> {
        private final ContentResolver aContentResolver;
        private final String aLookupKey;
        private final int aSize;

        public LoadContactPictureTask(Context context, String lookupKey, int size) {
            aContentResolver = context.getContentResolver();
            aLookupKey = lookupKey;
            aSize = size;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return getPicture();
        }

        private Bitmap getPicture() {
            Bitmap bitmap = null;
            ContentResolver resolver = mContext.getContentResolver();
            if (!TextUtils.isEmpty(aLookupKey)) {
                // lookupContact returns null when no contact matches the key, and
                // openContactPhotoInputStream returns null when the contact has no photo; both
                // cases return a null bitmap.
                Uri uri = ContactsContract.Contacts.lookupContact(
                    resolver,
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            aLookupKey));
                if (uri != null) {
                    InputStream avatarDataStream =
                            ContactsContract.Contacts.openContactPhotoInputStream(aContentResolver, uri);
                    if (avatarDataStream != null) {
                        bitmap = BitmapDecoder.decode(avatarDataStream, null);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap aBitmap) {
            if (aBitmap != null) {
                // createScaledBitmap stretches to an aSize by aSize square, so a 200x100 photo
                // shown at height 48 becomes 48x48 and its aspect ratio changes.
                mBitmap = Bitmap.createScaledBitmap(aBitmap, aSize, aSize, true);
                setImageBitmap(mBitmap);
            }
        }
    }
    
    /**
     * Scales an already loaded bitmap to a square off the UI thread, then shows it on the UI
     * thread.
     */
    private class PutScaledBitmap extends AsyncTask<Void, Void, Bitmap> {
		private final Bitmap aBitmap;
		private final int aSize;

		public PutScaledBitmap(Bitmap aBitmap, int size) {
			this.aBitmap = aBitmap;
			aSize = size;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return Bitmap.createScaledBitmap(aBitmap, aSize, aSize, true);
		}
		
		@Override
	    protected void onPostExecute(final Bitmap result) {
	    	if (result != null) {
	    		mBitmap = result;
	    		Logger.debug(TAG, "PutScaledBitmap");
	    		setImageBitmap(mBitmap);
	        }
	    }
	}
    
    public void setAvatar(String url, final String lookupKey, Drawable defaultImage)
    {
    	Logger.debug(TAG, "setAvatar: " + url);
    	
    	// Uses cancel(false), so onPostExecute is not called for the old task and an earlier
    	// contact photo cannot replace the new image.
    	if (mContactTask != null) {
    		mContactTask.cancel(false);
    		mContactTask = null;
    	}
    	if (TextUtils.isEmpty(url)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            // no url, show the default image
    		setImageDrawable(defaultImage);

            if (!TextUtils.isEmpty(lookupKey)) {
                // The height is 0 before the first layout, so a call made that early shows the
                // default image and loads no photo.
                int dimension = getHeight();
                if (dimension > 0) {
                    mContactTask =
                        new LoadContactPictureTask(mContext, lookupKey, dimension);
                    mContactTask.execute();
                } else {
                	Logger.warn(TAG, "Unable to start loading avatar, looks like the height is not set for the View!");
                }
            }
        } else {
            mUrl = url;

            // A matching URL returns early and keeps whatever image that request already set or
            // will set.
            if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
                // If the old url is the same as the new, don't make a new request.
                if (mImageContainer.getRequestUrl().equals(mUrl)) {
                    return;
                }
                // if there was an old request in this view, cancel it.
                mImageContainer.cancelRequest();
            }

            mImageContainer = mImageLoader.get(mUrl,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = null;
                        if (response.getBitmap() != null) {
                            bitmap = response.getBitmap();
                        }

                        putAvatar(bitmap);
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        putAvatar(null);
                    }
                });
        }
    }
    
	/**
	 * A null bitmap clears the image at once. Otherwise the bitmap is scaled on the shared app
	 * executor and shown when the scaling finishes; if the height is 0 the current image stays.
	 */
	final void putAvatar(final Bitmap bitmap) {
		if (bitmap == null) {
			mBitmap = null;
			setImageBitmap(null);
		} else {
			int dimension = getHeight();
			if (dimension > 0) {
				new PutScaledBitmap(bitmap, dimension).executeOnExecutor(
						AppExecutors.getExecutor(), new Void[0]);

			} else {
				Logger.debug(TAG, "putAvatar error, looks like the height is not set for the View!");
			}
		}
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: for a 100x80 view, horizontalCenter is 50, verticalCenter is 40 and radius is
        // 40, so the circle sits at (50, 40) with radius 40.
        final int aDiameter = getWidth();
        final int horizontalCenter = aDiameter / 2;
        final int verticalCenter = getHeight() / 2;
        final float radius = Math.min(horizontalCenter, verticalCenter);
        sCirclePath.reset();
        sCirclePath.addCircle(horizontalCenter, radius, radius,
                Path.Direction.CCW);
        // Clear everything outside the circle.
        sCirclePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        // The inverse fill covers everything outside the circle, so the image that super.onDraw
        // drew stays visible only inside it.
        canvas.drawPath(sCirclePath, sClearPaint);
        
        // The badge is drawn after the clearing, so it can sit partly outside the circle.
        if (mCornerDrawable != null)
        {
        	int w = mCornerDrawable.getIntrinsicWidth();
        	int h = mCornerDrawable.getIntrinsicHeight();
        	// Example: for a 100 px wide view and a 24x24 badge, l is 76 and t is 6, giving bounds
        	// (76, 6, 100, 30) against the right edge.
        	int l = getWidth() - w;
        	int t = h / 4;
        	mCornerDrawable.setBounds(l, t, l + w, t + h);
        	mCornerDrawable.draw(canvas);
        }
    }
}
