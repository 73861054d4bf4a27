package com.miritec.android.ui.emergency;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

/**
 * An ImageView that supports zooming and panning.
 */
public class PannableImageView extends ImageView {

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    ZoomControls zoomControls;

    Context context;
    PointF lastPoint = new PointF();
    float scale = 1;

    int touchMode = 0;

    /**
     * Standard constructor.
     * 
     * @param context
     *            context
     */
    public PannableImageView(Context context) {
        super(context);

        super.setClickable(true);

        this.context = context;
        init();
    }

    /**
     * Constructor required for inflating from XML.
     * 
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public PannableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        super.setClickable(true);

        this.context = context;
        init();
    }

    /**
     * Inititalization
     */
    protected void init() {
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        // The image matrix is only applied when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);

        this.setOnTouchListener(new ImageTouchListener(this));
    }

    /**
     * Shows the bitmap scaled and centred in the view, and disables zooming out
     * 
     * @param bm
     *            The bitmap to display
     */
    public void setImage(Bitmap bm) {
        super.setImageBitmap(bm);

        // Ask for the current size of the image, and the current size of the view
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // These are layout params, so the view needs fixed pixel sizes; MATCH_PARENT and
        // WRAP_CONTENT are negative constants.
        float vw = params.width;
        float vh = params.height;
        int smallestDimension = bm.getWidth() < bm.getHeight() ? bm.getWidth() : bm.getHeight();
        int largestDimension = vw > vh ? (int)vw : (int)vh;
        // Scale so the image's smaller side fills the view's larger side
        float scale = (float)largestDimension / smallestDimension;

        // savedMatrix keeps the matrix from before scaling. The matrix is reset first, so the scale
        // and translation below do not build on the translation set in init or on any earlier
        // setImage call.
        matrix.reset();
        savedMatrix.set(matrix);
        matrix.set(savedMatrix);
        matrix.postScale(scale, scale);

        // Calculate the translation required to center the image
        float translateX = (vw - (bm.getWidth() * scale)) / 2;
        // Example: a 400x300 bitmap in a 600x500 view gives scale 600/300 = 2 and an 800x600
        // image, so translateX = (600-800)/2 = -100 and translateY = (500-600)/2 = -50.
        float translateY = (vh - (bm.getHeight() * scale)) / 2;

        //Perform the transformation on this image view
        matrix.postTranslate(translateX, translateY);
        setImageMatrix(matrix);
        // setZoomControl must be called before setImage, or zoomControls is still null here.
        zoomControls.setIsZoomOutEnabled(false);
    }

    /**
     * @param zoomControls the zoomControls to set
     */
    public void setZoomControl(ZoomControls zoomControls) {
        this.zoomControls = zoomControls;

        this.zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
        this.zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));
    }

}
