/*
 * Reports this layout's size in dp to one listener, taking the size from three sources: a
 * global-layout callback, onLayout when the bounds changed, and onSizeChanged. Each source writes
 * the shared mDpWidth/mDpHeight fields and posts the same Runnable, which delivers whatever values
 * are stored when it runs. The global-layout callback is registered at construction, registered
 * again on attach and removed on detach. mAttached gates delivery, so a posted update that runs
 * after detach reaches nobody.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.miritec.android.shared.utils.AppUtils;

public class RelativeLayoutWithSizeChangeListener extends RelativeLayout {
    private int mDpWidth=0, mDpHeight=0;
    private OnSizeChangeListener mListener;
    private boolean mAttached = false;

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
        // Removing before adding keeps the callback from being registered twice, because init()
        // already added it at construction.
        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach no global-layout updates are stored or posted; the flag also blocks any
        // Runnable already queued.
        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        mAttached = false;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener)
    {
        // If no layout has happened yet, the stored size is still 0x0, and that is what the new
        // listener receives first.
        mListener = listener;
        // when setting a new listener, notify it with the current size
        post(mRunnable);
    }

    /**
     * Reports the new size in dp when the layout has changed and a listener is set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mListener!=null) {
            // right - left is the new pixel width, converted to dp before it is stored.
            mDpWidth = AppUtils.pxToDp(getContext(), right - left);
            mDpHeight = AppUtils.pxToDp(getContext(), bottom - top);
            post(mRunnable);
        }
    }

    /**
     * We get the information here only when listener is set.
     */
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener the size is not stored here, but the global-layout callback still
        // keeps the fields current.
        if (mListener!=null) {
            mDpWidth = AppUtils.pxToDp(getContext(), w);
            mDpHeight = AppUtils.pxToDp(getContext(), h);
            post(mRunnable);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs after every layout pass, whether or not a listener is set, so the fields hold
            // the latest size before a listener arrives.
            mDpWidth = AppUtils.pxToDp(getContext(), getWidth());
            mDpHeight = AppUtils.pxToDp(getContext(), getHeight());
            post(mRunnable);
        }
    };

    /**
     * Reads the fields when it runs, not when it was posted, so several quick posts each deliver
     * the newest size.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (mListener != null && mAttached) {
                mListener.onSizeChanged(mDpWidth, mDpHeight);
            }
        }
    };

    public interface OnSizeChangeListener {
        public void onSizeChanged(int width, int height);
    }
}
