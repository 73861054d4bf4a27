/*
 * Shows a map image for one Location, fetched by URL through the shared image loader, with an
 * accuracy circle and a pin drawn over it. reload builds the URL from the location, the view's
 * current size, the screen density and a zoom from computeZoomLevel. It runs only when the view
 * has a nonzero size and a location, so setLocation, onSizeChanged and onAttachedToWindow each
 * call it, and the first call with both in place loads. Loaded bitmaps pass through
 * setImageBitmap, which decorates a copy on a background executor and hands it back on the UI
 * thread.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.belroria.android.friendlocator.R;
import com.miritec.android.AppExecutors;
import com.miritec.android.shared.StaticMaps;
import com.miritec.android.images.ImageLoaderProvider;
import com.miritec.android.utils.DensityUtils;

/**
 * Displays a static map.
 */
public class StaticMapView extends NetworkImageView {
    /**
     * Upper bound for computeZoomLevel; PADDING_FACTOR widens the accuracy span so the circle fits
     * with a margin.
     */
    private int MAX_ZOOM = 16;
    private float PADDING_FACTOR = 1.1f;

    /**
     * Size the current map URL was built for; stays 0 until reload passes its checks, and
     * computeZoomLevel divides by these values.
     */
    private int mMapWidth = 0;
    private int mMapHeight = 0;

    Location mLocation;
    /**
     * Shared by all instances and created once, from the resources of the first view that runs
     * init.
     */
    static Bitmap sMapPin;
    static Paint sRadiusPaint;

    public StaticMapView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (sRadiusPaint == null || sMapPin == null) {
            sRadiusPaint = new Paint();
            sRadiusPaint.setColor(context.getResources().getColor(R.color.grape_primary_transparent));
            sRadiusPaint.setAntiAlias(true);

            sMapPin = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_map_pin);
        }

        // Center the image and show a fallback image when loading fails.
        setScaleType(ImageView.ScaleType.CENTER);
        setErrorImageResId(R.drawable.no_load_logo);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reloads when either dimension differs from the size the current map URL was built
        // for.
        if (w != mMapWidth || h != mMapHeight) {
            reload();
        }
    }

    public void setLocation(Location location) {
        // A null location is ignored and the previous one is kept; a reload happens only when
        // latitude, longitude or accuracy differs.
        if (location != null && (mLocation == null ||
            location.getLatitude() != mLocation.getLatitude() ||
            location.getLongitude() != mLocation.getLongitude() ||
            location.getAccuracy() != mLocation.getAccuracy())) {
            mLocation = location;
            reload();
        }
    }

    private void reload() {
        int width = getWidth();
        int height = getHeight();
        // Until the view is laid out and has a location there is nothing to request; the size is
        // not recorded, so a later size change or attach still triggers a load.
        if (width == 0 || height == 0 || mLocation == null) {
            return;
        }

        // Must be stored before computeZoomLevel runs, since it reads these fields rather than the
        // live size.
        mMapWidth = width;
        mMapHeight = height;

        Context context = getContext();
        String url = StaticMaps.buildStaticMapUrl(mLocation.getLatitude(), mLocation.getLongitude(),
                computeZoomLevel(), mMapWidth, mMapHeight, getResources().getDisplayMetrics().densityDpi,
                context.getString(R.string.map_api_v2_key));
        setImageUrl(url, ImageLoaderProvider.getImageLoader(context));
    }

    final int computeZoomLevel() {
        final int TILE_SIZE = getResources().getDisplayMetrics().densityDpi > 240 ? 512 : 256;
        float lngRatio = mMapWidth * 1.0f / TILE_SIZE;

        // Auto zoom level, based on accuracy.
        double metersPerPixel = mLocation.getAccuracy() * 2 * PADDING_FACTOR * (mMapWidth * 1.0f / mMapHeight) / 40075016f;
        // Example: 512x256 px at 160 dpi gives a 256 tile and lngRatio 2; accuracy 1000 gives
        // metersPerPixel 1000*2*1.1*2/40075016, about 1.098e-4, so the ratio is about 18216, its
        // log2 about 14.15, floor 14, which is below the cap of 16.
        double log2MetersPerPixel = Math.floor(Math.log(lngRatio / metersPerPixel) / Math.log(2));
        int autoZoomLevel = Math.min(MAX_ZOOM, (int) Math.abs(log2MetersPerPixel));

        return autoZoomLevel;
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            AppExecutors.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Canvas needs a mutable bitmap, so the loaded one is drawn into an ARGB_8888
                    // copy.
                    final Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    final Canvas canvas = new Canvas(mutableBitmap);
                    // draw accuracy
                    final int autoZoomLevel = computeZoomLevel();

                    final int densityFactor = getResources().getDisplayMetrics().densityDpi > 240 ? 2 : 1;
                    // Example: zoom 14 at density factor 1 gives 256*16384 = 4194304, times
                    // 1000/40075016 is about 104.66, so the radius is 105 px.
                    int accuracyRadiusInPixels = Math.round((int) (256.0 * Math.pow(2, autoZoomLevel) * densityFactor)
                            * (mLocation.getAccuracy() / 40075016f));

                    int centerX = mutableBitmap.getWidth() / 2;
                    int centerY = mutableBitmap.getHeight() / 2;
                    canvas.drawCircle(centerX, centerY, accuracyRadiusInPixels, sRadiusPaint);

                    // draw pin
                    canvas.drawBitmap(sMapPin, centerX - sMapPin.getWidth() / 2, centerY - sMapPin.getHeight() / 2, null);
                    
                    // Drawing happens off the UI thread; post returns to it before the view's
                    // image is replaced.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            StaticMapView.super.setImageBitmap(mutableBitmap);
                        }
                    });
                }
            });
        } else {
            super.setImageBitmap(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        reload();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Corners are 6 dp; the path is rebuilt on each draw from the current size.
        int cornerRadius = DensityUtils.dpToPx(getContext(), 6);
        Path clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);

        // Clipping to a path is not supported on every canvas.
        try {
            canvas.clipPath(clipPath);
        } catch (UnsupportedOperationException unsupported) {
        }

        // Paint the loading background.
        canvas.drawColor(getResources().getColor(R.color.grape_map_loading_background));

        // Draw.
        super.onDraw(canvas);
    }
}
