/*
 * A RelativeLayout that reports its width and height, passed through DensityUtils.pxToDp, to one
 * listener by posting a shared Runnable. Three paths refresh the two cached values and post that
 * Runnable: a global-layout listener, onLayout when the bounds changed, and onSizeChanged. The
 * Runnable reads the fields when it runs and calls the listener only while the view is attached,
 * so a listener set before attachment hears nothing until a later layout.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.miritec.android.utils.DensityUtils;

public class RelativeLayoutWithSizeChangeListener extends RelativeLayout {
  public interface OnSizeChangeListener {
    void onSizeChanged(int w, int h);
  }

  int mDpWidth = 0;
  int mDpHeight = 0;
  /**
   * Set in onAttachedToWindow and cleared in onDetachedFromWindow. A posted Runnable that runs
   * after detach skips the callback.
   */
  boolean mAttached = false;

  OnSizeChangeListener mListener;
  /**
   * Fires after every global layout of the tree, whether or not this view's size changed, so the
   * listener can get the same values many times.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      mDpWidth = DensityUtils.pxToDp(getContext(), getWidth());
      mDpHeight = DensityUtils.pxToDp(getContext(), getHeight());
      post(mRunnable);
    }
  };

  public RelativeLayoutWithSizeChangeListener(Context context) {
    super(context);
    init();
  }

  public RelativeLayoutWithSizeChangeListener(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Removing before adding keeps a single registration on the observer in use after attachment,
    // even though init already added it.
    getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
    getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    mAttached = true;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
    mAttached = false;
  }

  /**
   * Posting at once delivers the cached size, or 0 and 0 before any layout, but only if the view
   * is attached when the Runnable runs.
   */
  public void setOnSizeChangeListener(OnSizeChangeListener listener) {
    mListener = listener;
    post(mRunnable);
  }

  /**
   * Reads mDpWidth and mDpHeight at run time. Several posts queued before it runs all report the
   * latest values.
   */
  final Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      if (mListener != null && mAttached) {
        mListener.onSizeChanged(mDpWidth, mDpHeight);
      }
    }
  };

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (changed && mListener != null) {
      mDpWidth = DensityUtils.pxToDp(getContext(), r - l);
      mDpHeight = DensityUtils.pxToDp(getContext(), b - t);
      post(mRunnable);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Unlike onLayout, this needs no changed flag, because it runs only on a size change.
    if (mListener != null) {
      mDpWidth = DensityUtils.pxToDp(getContext(), w);
      mDpHeight = DensityUtils.pxToDp(getContext(), h);
      post(mRunnable);
    }
  }
}
