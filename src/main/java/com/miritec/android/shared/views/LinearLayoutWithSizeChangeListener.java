/*
 * Linear layout that reports its size in pixels to a single listener. Sizes are captured from
 * global layout passes, from onLayout when bounds change and from onSizeChanged. They are stored
 * in two fields, and a shared runnable is posted to the message queue, so the listener runs later
 * on the UI thread with whatever values were stored last. The global layout listener is added at
 * construction, re-added on attach and removed on detach.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class LinearLayoutWithSizeChangeListener extends LinearLayout {
    private int mDpWidth = 0;
    private int mDpHeight = 0;
    private OnSizeChangeListener mListener;
    /**
     * Fires after every layout pass of the whole view tree, even when this view's size is
     * unchanged, so the listener can receive the same size repeatedly.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            mDpWidth = getWidth();
            mDpHeight = getHeight();
            LinearLayoutWithSizeChangeListener.this.post(mRunnable);
        }
    };

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can be posted before any listener is set; in that case it does nothing.
            if (mListener != null) {
                mListener.onSizeChanged(mDpWidth, mDpHeight);
            }
        }
    };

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
        // Removing first keeps exactly one registration, because init already added the listener
        // and attach can happen more than once.
        observer.removeGlobalOnLayoutListener(mGlobalLayoutListener);
        observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        super.onDetachedFromWindow();
    }

    public interface OnSizeChangeListener {

        public void onSizeChanged(int newDpWidth, int newDpHeight);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        mListener = listener;
        // Posting right away gives a new listener the last stored size, which is 0 by 0 if no
        // layout has run yet.
        post(mRunnable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Size is recorded here only when bounds changed and a listener exists.
        if (changed) {
            if (mListener != null) {
                mDpWidth = r - l;
                mDpHeight = b - t;
                post(mRunnable);
            }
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
}
