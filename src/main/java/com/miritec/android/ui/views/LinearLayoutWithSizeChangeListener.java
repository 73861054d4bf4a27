/*
 * A LinearLayout that reports its width and height, in layout pixels, to one registered listener.
 * Three paths store the size: onLayout when the bounds changed, onSizeChanged, and a global layout
 * listener that reads getWidth and getHeight. Each path posts the same Runnable, which reads the
 * shared fields only when it runs. The global layout listener is added at construction, added
 * again on attach, and removed on detach.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class LinearLayoutWithSizeChangeListener extends LinearLayout {
  /**
   * The last size stored by any path. mRunnable reads these when it runs, not when it is posted,
   * so several quick posts all deliver the newest values.
   */
  int mDpWidth = 0, mDpHeight = 0;
  
  public LinearLayoutWithSizeChangeListener(Context context) {
    super(context);
    init();
  }

  public LinearLayoutWithSizeChangeListener(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ViewTreeObserver observer = getViewTreeObserver();
    // Removing before adding leaves a single registration, even though init already added this
    // listener at construction.
    observer.removeGlobalOnLayoutListener(mGlobalLayoutListener);
    observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
    super.onDetachedFromWindow();
  }

  public interface OnSizeChangeListener {
    void onSizeChanged(int w, int h);
  }
  OnSizeChangeListener mListener;

  public void setOnSizeChangeListener(OnSizeChangeListener listener) {
    mListener = listener;
    // Posting here gives a listener set after layout the current size right away. Before the first
    // layout it receives 0 by 0.
    post(mRunnable);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Posts only when the bounds changed and a listener exists, so layout passes that keep the
    // same bounds stay quiet.
    if (changed && mListener != null) {
      mDpWidth = r - l;
      mDpHeight = b - t;
      post(mRunnable);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (mListener != null) {
      mDpWidth = w;
      mDpHeight = h;
      post(mRunnable);
    }
  }
  
  private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      mDpWidth = getWidth();
      mDpHeight = getHeight();
      post(mRunnable);
    }
  };

  final Runnable mRunnable = new Runnable() {
    public void run() {
      if (mListener != null) {
        mListener.onSizeChanged(mDpWidth, mDpHeight);
      }
    }
  };
}
