package com.miritec.android.shared.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Transformation that created a bitmap that makes the provided Bitmap appear
 * to have rounded corners.
 */
public class RoundedTransformation extends Drawable {

  /** The transformed bitmap */
  private Bitmap roundedBitmap;

  /** The bitmap to round. */
  private Bitmap bitmap;

  /** The radius of the rounded corner, in pixels. */
  private float radius;

  private Paint clipPaint;
  private Paint borderPaint;

  /**
   * Transform the provided bitmap to appear as if it has rounded corners.
   *
   * @param bitmap The bitmap to round. Will not be modified.
   * @param radius The radius of the rounded corner, in pixels.
   */
  public RoundedTransformation(Bitmap bitmap, float radius) {
    // The source bitmap is only read; every output is drawn into a separate bitmap in setBounds.
    this.bitmap = bitmap;
    this.radius = radius;

    borderPaint = new Paint();
    borderPaint.setColor(Color.BLACK);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(1);
    borderPaint.setAntiAlias(true);

    clipPaint = new Paint();
    clipPaint.setColor(Color.TRANSPARENT);
    clipPaint.setStyle(Paint.Style.FILL);
    // SRC writes the transparent colour into the pixels instead of blending it, so the covered
    // area is cleared. With the default SRC_OVER, a transparent fill would change nothing.
    clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    clipPaint.setAntiAlias(true);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    // setBounds must run before the first draw, because roundedBitmap stays null until then.
    canvas.drawBitmap(roundedBitmap, bounds.left, bounds.top, new Paint());
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);

    int width = right - left, height = bottom - top;

    // No need to re-create the same bitmap.
    if (roundedBitmap != null && width == roundedBitmap.getWidth() && height == roundedBitmap.getHeight()) {
      return;
    }

    // Bounds must have a non-zero width and height, because createBitmap rejects either being
    // zero.
    roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    Path clipPath = new Path();
    clipPath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);

    Canvas canvas = new Canvas(roundedBitmap);

    Matrix matrix = new Matrix();

    float scale;
    // Cross-multiplying compares aspect ratios without dividing. The larger scale is picked so the
    // source covers the whole area. For example, 100x100 bounds with a 200x100 source give 10000 <
    // 20000, so scale = 100/100 = 1.0.
    if (height * bitmap.getWidth() > width * bitmap.getHeight()) {
      scale = (float) height / (float) bitmap.getHeight();
    } else {
      scale = (float) width / (float) bitmap.getWidth();
    }

    matrix.setScale(scale, scale);
    matrix.postTranslate(-(int) Math.floor((bitmap.getWidth() * scale) - width), -(int) Math.floor((bitmap.getHeight() * scale) - height));
    canvas.drawBitmap(bitmap, matrix, new Paint());

    // With the inverse fill type, the fill covers everything outside the rounded rectangle, which
    // clears the corners.
    clipPath.toggleInverseFillType();
    canvas.drawPath(clipPath, clipPaint);
    // This restores the normal fill type so the border strokes the rounded outline itself.
    clipPath.toggleInverseFillType();

    canvas.drawPath(clipPath, borderPaint);
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {

  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public int getIntrinsicWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return bitmap.getHeight();
  }

  @Override
  public int getMinimumWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getMinimumHeight() {
    return bitmap.getHeight();
  }
}
