// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): a View that shows a bitmap with a crop window the user can drag, and hands back the cropped part.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio = false;

    private final RectF imageRect = new RectF();
    private final RectF cropWindow = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastTouchX;
    private float lastTouchY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    /** setAspectRatio. */
    public void a(int aspectRatioX, int aspectRatioY) {
        setAspectRatio(aspectRatioX, aspectRatioY);
    }

    /** Fixes the crop window to this width:height ratio. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixAspectRatio = true;
        layoutImage();
        invalidate();
    }

    /** rotateImage. */
    public void a(int degrees) {
        rotateImage(degrees);
    }

    /** Turns the picture clockwise by the given degrees. */
    public void rotateImage(int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        layoutImage();
        invalidate();
    }

    /** The part of the picture inside the crop window, or null without a picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int x = clamp(Math.round((cropWindow.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((cropWindow.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int w = clamp(Math.round(cropWindow.width() * scale), 1, bitmap.getWidth() - x);
        int h = clamp(Math.round(cropWindow.height() * scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture in the view, and the largest crop window of the ratio, centred, in the picture. */
    private void layoutImage() {
        imageRect.setEmpty();
        cropWindow.setEmpty();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || vw <= 0 || vh <= 0) {
            return;
        }
        float scale = Math.min(vw / (float) bitmap.getWidth(), vh / (float) bitmap.getHeight());
        float iw = bitmap.getWidth() * scale;
        float ih = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (vw - iw) / 2f;
        float top = getPaddingTop() + (vh - ih) / 2f;
        imageRect.set(left, top, left + iw, top + ih);
        float cw = iw;
        float ch = ih;
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (iw / ih > ratio) {
                cw = ih * ratio;
            } else {
                ch = iw / ratio;
            }
        }
        cropWindow.set(imageRect.centerX() - cw / 2f, imageRect.centerY() - ch / 2f,
                imageRect.centerX() + cw / 2f, imageRect.centerY() + ch / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropWindow.top, dimPaint);
        canvas.drawRect(imageRect.left, cropWindow.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropWindow.top, cropWindow.left, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, imageRect.right, cropWindow.bottom, dimPaint);
        // Only the window border is drawn here; the library's view also draws corner marks and, by
        // default while the window is touched, guidelines.
        canvas.drawRect(cropWindow, borderPaint);
    }

    /** Dragging moves the crop window inside the picture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag here only moves the window, and by the same amount as the finger, clamped so the
        // window stays inside imageRect; the library's view also lets the user resize the window
        // by dragging its corners and edges.
        if (!isEnabled() || cropWindow.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                float dy = event.getY() - lastTouchY;
                dx = Math.max(imageRect.left - cropWindow.left, Math.min(imageRect.right - cropWindow.right, dx));
                dy = Math.max(imageRect.top - cropWindow.top, Math.min(imageRect.bottom - cropWindow.bottom, dy));
                cropWindow.offset(dx, dy);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
