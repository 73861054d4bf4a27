/*
 * Shows an avatar clipped to a circle, with an optional drawable overlaid at the top-right corner.
 * setAvatar loads a URL through Picasso, or, when the URL is empty, looks up a device contact's
 * photo on a background AsyncTask. Both loads are sized from the view height. onDraw lets
 * ImageView draw the image, then paints everything outside a circle with a shared static paint so
 * only the circle remains. The circle path and paint are static and shared by all instances.
 */
package com.miritec.android.shared.views;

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

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.L360Log;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ContactAvatarView extends ImageView {
    private static final String TAG = "ContactAvatarView";

    /**
     * Created lazily in initStatic; onDraw resets the path before each use.
     */
    private static Path sCirclePath;
    private static Paint sClearPaint;

    private Drawable mCornerDrawable;
    private Context mContext;
    private String mUrl;
    private LoadContactPictureTask mContactTask;

    public ContactAvatarView(Context context) {
        super(context);
        init(context);
    }

    public ContactAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ContactAvatarView, 0, 0);
        try {
            Drawable d = typedArray.getDrawable(0);
            if (d != null)
                setCornerImageDrawable(d);
        } finally {
            typedArray.recycle();
        }
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        mContext = context;

        // A software layer gives the view its own bitmap, so the CLEAR paint in onDraw erases
        // pixels within this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initStatic(context.getResources());
    }

    private static void initStatic(Resources resources) {
        if (sCirclePath == null)
            sCirclePath = new Path();

        if (sClearPaint == null) {
            sClearPaint = new Paint();
            sClearPaint.setAntiAlias(true);
            sClearPaint.setStyle(Paint.Style.FILL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sClearPaint.setColor(Color.BLACK);
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                sClearPaint.setColor(Color.WHITE);
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
        }
    }

    public void setCornerImageDrawable(Drawable drawable) {
        mCornerDrawable = drawable;
    }

    public void setAvatar(String url, String lookupKey, Drawable placeholder) {
        String logString = "setAvatar: " + url + " lookupId: " + lookupKey;

        // Only URL loads go through Picasso, so a request is cancelled only when mUrl shows one
        // was started.
        if (mUrl != null) {
            Picasso.get().cancelRequest(this);
            mUrl = null;
        }
        if (mContactTask != null)
            mContactTask.cancel(false);
        mContactTask = null;

        // With no URL the placeholder is shown and the contact photo is tried; if the lookup key
        // is empty too, only the placeholder remains.
        if (TextUtils.isEmpty(url)) {
            if (placeholder != null)
            	setImageDrawable(placeholder);

            if (!TextUtils.isEmpty(lookupKey)) {
                // The size comes from the height, so this must run after layout; before that
                // nothing is loaded and only an error is logged.
                int size = getHeight();
                if (size > 0) {
                    mContactTask = new LoadContactPictureTask(mContext, lookupKey, size);
                    mContactTask.execute();
                } else
                    L360Log.logError(TAG, "Unable to start loading avatar, looks like the height is not set for the View!");
            }
        } else {
            mUrl = url;
            int size = getHeight();
            if (size > 0)
                Picasso.get().load(mUrl).placeholder(placeholder).resize(size, size).centerCrop().into(this);
            else
            	L360Log.logError(TAG, "Unable to request loading of avatar, looks like the height is not set for the View!");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is centered horizontally but at y = radius, so it hugs the top: width 80,
        // height 120 give radius 40 at (40, 40), and the bottom 40 pixels are erased.
        int cx = getWidth() / 2;
        float radius = Math.min(cx, getHeight() / 2);
        sCirclePath.reset();
        sCirclePath.addCircle(cx, radius, radius, Path.Direction.CCW);
        // INVERSE_EVEN_ODD fills everything outside the circle, so drawing the path with the clear
        // paint removes the image's corners.
        sCirclePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(sCirclePath, sClearPaint);

        if (mCornerDrawable != null) {
            int cornerWidth = mCornerDrawable.getIntrinsicWidth();
            int cornerHeight = mCornerDrawable.getIntrinsicHeight();

            int left = getWidth() - cornerWidth;
            // The corner drawable sits flush right, pushed down a quarter of its height: a 24x24
            // drawable gets bounds (width-24, 6, width, 30).
            int top = cornerHeight / 4;

            mCornerDrawable.setBounds(left, top, left + cornerWidth, top + cornerHeight);
            mCornerDrawable.draw(canvas);
        }
    }

    private class LoadContactPictureTask extends AsyncTask<Void, Void, Bitmap> {
        private final String aLookupKey;
        private final int aSize;

        public LoadContactPictureTask(Context context, String lookupKey, int size) {
            aLookupKey = lookupKey;
            aSize = size;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs off the main thread, where Picasso's blocking get() may be used.
            return getPicture();
        }

        private Bitmap getPicture() {
            ContentResolver cr = mContext.getContentResolver();

            if (TextUtils.isEmpty(aLookupKey))
                return null;

            // lookupContact resolves the lookup key to a contact URI, or null when no contact
            // matches, in which case nothing is loaded.
            Uri contactUri = ContactsContract.Contacts.lookupContact(cr,
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, aLookupKey));
            if (contactUri != null) {
                try {
                    return Picasso.get().load(contactUri).resize(aSize, aSize).centerCrop().get();
                } catch (IOException exception) {
                	// A failed load is logged and yields null, so the placeholder stays.
                	L360Log.logError(TAG, "Exception in loading image from file: " + exception.toString());
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Bitmap result) {
            // Runs on the main thread; a null result keeps whatever image is already shown.
            if (result != null)
                setImageBitmap(result);
        }
    }
}
