package com.miritec.android.map.pillar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belroria.android.friendlocator.R;

/**
 * A panel that slides up from the bottom of its parent. It is hidden, resting (only its top
 * grape_profile_panel_height pixels show) or expanded (fully shown). Dragging moves it; on release
 * it settles on the nearest of the three states. Reaching the hidden state from another state calls
 * onPanelHidden.
 */
public class SlidingPanelLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    private static final int HIDDEN = 0;
    private static final int RESTING = 1;
    private static final int EXPANDED = 2;

    private final GestureDetector gestureDetector;
    private int state = HIDDEN;
    private View scrollableView;

    public SlidingPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, this);
    }

    public int getRestingPanelHeight() {
        return getResources().getDimensionPixelSize(R.dimen.grape_profile_panel_height);
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void showResting() {
        setVisibility(VISIBLE);
        state = RESTING;
        setTranslationY(Math.max(0, getHeight() - getRestingPanelHeight()));
    }

    public void showExpanded() {
        setVisibility(VISIBLE);
        state = EXPANDED;
        setTranslationY(0);
    }

    public void hide() {
        boolean wasShown = state != HIDDEN;
        state = HIDDEN;
        setTranslationY(getHeight());
        setVisibility(GONE);
        if (wasShown) {
            onPanelHidden();
        }
    }

    /**
     * Called when the panel becomes hidden after having been shown.
     */
    protected void onPanelHidden() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (state == RESTING) {
            setTranslationY(Math.max(0, h - getRestingPanelHeight()));
        } else if (state == HIDDEN) {
            setTranslationY(h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Settles on the state nearest to the current position once a drag ends.
     */
    private void settle() {
        float y = getTranslationY();
        int restingY = Math.max(0, getHeight() - getRestingPanelHeight());
        if (y > restingY + getRestingPanelHeight() / 2f) {
            hide();
        } else if (y < restingY / 2f) {
            showExpanded();
        } else {
            showResting();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // While expanded, an upward drag scrolls the content rather than the panel.
        if (state == EXPANDED && distanceY > 0 && scrollableView != null) {
            return false;
        }
        float y = getTranslationY() - distanceY;
        setTranslationY(Math.max(0, Math.min(getHeight(), y)));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
