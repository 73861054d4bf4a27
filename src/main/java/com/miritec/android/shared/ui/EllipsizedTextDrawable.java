package com.miritec.android.shared.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class EllipsizedTextDrawable extends Drawable {

  private String text;
  private Paint paint;
  /**
   * A single state per drawable. Its newDrawable copies the current text and paint.
   */
  private Drawable.ConstantState constantState;
  private float baselineOffset;

  /**
   * Simple text drawable with center alignment and ellipsized.
   *
   * @param text The text to draw.
   * @param paint The paint to use. A new paint is NOT automaticly created, and no exceptions
   * will be thrown if you were to use the same paint for multiple drawables.
   */
  public EllipsizedTextDrawable(String text, Paint paint) {
    this.text = text;
    this.paint = paint;
    this.baselineOffset = 0;
    this.constantState = new TextDrawableState();
  }

  @Override
  public void draw(Canvas canvas) {
    Rect b = getBounds();
    float textWidth = paint.measureText(text);
    String newText = text;
    // This is the total horizontal space, in pixels, kept free of text.
    int padding = 8;
    if (textWidth > (b.width() - padding) && text.length() > 0) {
      // Text must be non-empty here, since length() - 1 is used. The loop removes the character
      // just before "..." until the text fits or only "..." is left. For example, "Hello" becomes
      // "Hell..." and then "Hel...".
      StringBuilder sb = new StringBuilder(text.substring(0, text.length() - 1));
      sb.append("...");
      while (sb.length() > 3) {
        String checkText = sb.toString();
        textWidth = paint.measureText(checkText);
        if (textWidth > (b.width() - padding))
          sb.deleteCharAt(sb.length() - 4);
        else
          break;
      }
      newText = sb.toString();
    }

    canvas.drawText(
            newText,
            b.left + (b.width() - textWidth) / 2f,
            b.top + (b.height() - paint.ascent()) / 2f + baselineOffset,
            paint);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }

  @Override
  public Drawable.ConstantState getConstantState() {
    return constantState;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  private class TextDrawableState extends Drawable.ConstantState {
    @Override
    public Drawable newDrawable() {
      // Each clone gets its own copy of the paint, unlike the constructor, which keeps the given
      // one.
      return new EllipsizedTextDrawable(text, new Paint(paint));
    }

    @Override
    public int getChangingConfigurations() {
      return 0;
    }

  }
}
