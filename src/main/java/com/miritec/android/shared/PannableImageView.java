/*
 * Image view that lets the user drag an image larger than itself and zoom it with external
 * ZoomControls, all through one image matrix. A drag rebuilds the matrix from savedMatrix,
 * captured at touch-down, plus the finger's total offset, then clamps it so the image edges do not
 * move inside the view. setImage scales a bitmap so its shorter side fills the view's longer
 * layout dimension and centers it. setZoomControl must run before setImage, because setImage
 * updates the zoom buttons. zoomLevel counts zoom steps between 0 and 10 and turns the buttons on
 * and off at those limits.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class PannableImageView extends ImageView {

    /**
     * Last zoom factor applied; each zoom click overwrites it with 1.2 or 0.833.
     */
    float scale = 1.0f;
    /**
     * Steps zoomed in from the setImage fit; setImage resets it to 0.
     */
    int zoomLevel = 0;
    Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix at touch-down, so each move applies the total drag offset to one
     * fixed start instead of adding up per-event steps.
     */
    Matrix savedMatrix = new Matrix();
    PointF touchStart = new PointF();
    Context context;
    ZoomControls zoomControls;

    public PannableImageView(Context context) {
        super(context);
        super.setClickable(true);
        this.context = context;
        setupPanning();
    }

    public PannableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        setupPanning();
    }

    protected void setupPanning() {
        imageMatrix.setTranslate(1f, 1f);
        setImageMatrix(imageMatrix);
        // The MATRIX scale type is needed for setImageMatrix to take effect when drawing.
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(imageMatrix);
                        touchStart.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        int xDiff = (int) Math.abs(event.getX() - touchStart.x);
                        int yDiff = (int) Math.abs(event.getY() - touchStart.y);
                        // A release within 8 px of the touch-down point on both axes counts as a
                        // tap and calls performClick, since this listener returns true and
                        // consumes every touch event.
                        if (xDiff < 8 && yDiff < 8) {
                            performClick();
                        }
                        // falls through to apply the final position
                    case MotionEvent.ACTION_MOVE:
                        // Starting from the saved matrix each time means a 20 px drag to the right
                        // gives a 20 px translation in total, however many move events arrive.
                        imageMatrix.set(savedMatrix);
                        final Drawable drawable = getDrawable();
                        if (drawable != null) {
                            imageMatrix.postTranslate(event.getX() - touchStart.x, event.getY() - touchStart.y);

                            // If the image's top-left corner maps to a positive x or y, it is
                            // shifted back to 0 so no gap opens on the left or top. Example: with
                            // the left edge at 0, a 20 px drag right maps x to 20, so the image is
                            // shifted by -20.
                            float[] upperLeft = new float[]{0f, 0f};
                            imageMatrix.mapPoints(upperLeft);
                            if (upperLeft[0] > 0) {
                                imageMatrix.postTranslate(-upperLeft[0], 0);
                            }
                            if (upperLeft[1] > 0) {
                                imageMatrix.postTranslate(0, -upperLeft[1]);
                            }

                            // The same clamp on the bottom-right: if the image's far corner ends
                            // inside the view, it is pushed out to the view edge.
                            float[] lowerRight = new float[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
                            imageMatrix.mapPoints(lowerRight);
                            if (lowerRight[0] < getWidth()) {
                                imageMatrix.postTranslate(getWidth() - lowerRight[0], 0);
                            }
                            if (lowerRight[1] < getHeight()) {
                                imageMatrix.postTranslate(0, getHeight() - lowerRight[1]);
                            }
                        }
                        break;
                }

                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setImage(Bitmap bm) {
        setImageBitmap(bm);

        // Initially scale image to fill the view
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Example: a 100x50 bitmap in a 300x200 layout gives a shorter side of 50, a longer side
        // of 300 and a scale of 6, so the 600x300 image is translated by (-150, -50) to center it.
        // The layout params must hold pixel sizes, not MATCH_PARENT or WRAP_CONTENT.
        int minDrawableSize = (bm.getWidth() < bm.getHeight()) ? bm.getWidth() : bm.getHeight();
        int maxImageviewSize = layoutParams.width > layoutParams.height ? layoutParams.width
                : layoutParams.height;
        float initialScale = ( float ) maxImageviewSize / ( float ) minDrawableSize;
        imageMatrix.reset();
        savedMatrix.set(imageMatrix);
        imageMatrix.postScale(initialScale, initialScale);
        imageMatrix.postTranslate((layoutParams.width - bm.getWidth() * initialScale) / 2f,
                (layoutParams.height - bm.getHeight() * initialScale) / 2f);
        setImageMatrix(imageMatrix);
        zoomLevel = 0;
        // Back at level 0, only zooming in is allowed.
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(false);
    }

    /**
     * Hooks up the zoom controls to this view, so this view can perform internal zooming calculations.
     * It also tracks the zoom level so it can disable the zoom in and out buttons at the
     * limits of the zoom range
     *
     * @param controls the zoom controls to drive this view
     */
    public void setZoomControl(ZoomControls controls) {
        zoomControls = controls;

        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 1.2 and 0.833 are near inverses, so one step in and one step out return close to
                // the previous size; postScale without a pivot scales about the view's top-left
                // origin.
                scale = 1.2f;
                savedMatrix.set(imageMatrix);
                imageMatrix.set(savedMatrix);
                imageMatrix.postScale(scale, scale);
                setImageMatrix(imageMatrix);
                zoomLevel++;
                // At level 10 zoom in is disabled; any lower level re-enables zoom out. Example:
                // from 0, one click gives level 1 and enables zoom out.
                if (zoomLevel == 10) {
                    zoomControls.setIsZoomInEnabled(false);
                } else {
                    zoomControls.setIsZoomOutEnabled(true);
                }
            }
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scale = 0.833f;
                savedMatrix.set(imageMatrix);
                imageMatrix.set(savedMatrix);
                imageMatrix.postScale(scale, scale);
                setImageMatrix(imageMatrix);
                zoomLevel--;
                // Reaching level 0 disables zoom out; any higher level re-enables zoom in.
                if (zoomLevel == 0) {
                    zoomControls.setIsZoomOutEnabled(false);
                } else {
                    zoomControls.setIsZoomInEnabled(true);
                }
            }
        });
    }

}
