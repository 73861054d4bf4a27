/*
 * Shows a spinner that hides itself after ten seconds and then notifies an optional timeout
 * callback. show restarts the countdown by cancelling any pending hide before posting a new one,
 * while hide cancels it and clears the runnable, so an explicit hide never fires the callback. The
 * handler is created in initView on the constructing thread's looper.
 */
package com.miritec.koko.loading_spinner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.miritec.koko.R;

public class LoadingSpinnerView extends LinearLayout {
    public void setLoadingSpinnerTimeoutCallback(TimeoutCallback loadingSpinnerTimeoutCallback) {
        this.timeoutCallback = loadingSpinnerTimeoutCallback;
    }

    private Handler handler;
    private Runnable hideRunnable;
    private TimeoutCallback timeoutCallback;

    public LoadingSpinnerView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.loading_spinner_view , this , true);
        ButterKnife.bind(this);

        handler = new Handler();
    }

    public void show() {
        if (hideRunnable != null) {
            // Without this, calling show twice would leave the first timer running and hide the
            // spinner ten seconds after the earlier call.
            handler.removeCallbacks(hideRunnable);
        }
        hideRunnable = () -> onTimeout();
        setVisibility(View.VISIBLE);
        handler.postDelayed(hideRunnable, 10000L);
    }

    private void onTimeout() {
        // hide runs first, so the callback sees the spinner already gone and no timer pending.
        hide();
        if (timeoutCallback != null) {
            timeoutCallback.onTimeout();
        }
    }

    public void hide() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        setVisibility(View.GONE);
    }
    
    /**
     * Reports only this view's own visibility; a spinner inside a hidden parent still reads as
     * showing.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
