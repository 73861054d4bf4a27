package com.miritec.android.map.pillar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.belroria.android.friendlocator.R;

/**
 * A layout whose panel (the view given to setScrollableView) slides up from its bottom. The panel
 * is hidden, resting (only its top grape_profile_panel_height pixels show) or expanded (fully
 * shown); the layout's other children stay in place. Dragging the panel moves it; on release it
 * settles on the nearest of the three states. Touches outside the panel go on to the views below.
 * Reaching the hidden state from another state calls onPanelHidden.
 */
public class SlidingPanelLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    private static final int HIDDEN = 0;
    private static final int RESTING = 1;
    private static final int EXPANDED = 2;

    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private int state = HIDDEN;
    private View scrollableView;
    private float downY;

    public SlidingPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRestingPanelHeight() {
        return getResources().getDimensionPixelSize(R.dimen.grape_profile_panel_height);
    }

    /**
     * The panel: the child that slides, in the current state.
     */
    public void setScrollableView(View view) {
        scrollableView = view;
        place();
    }

    public boolean isExpanded() {
        return state == EXPANDED;
    }

    public void showResting() {
        state = RESTING;
        place();
    }

    public void showExpanded() {
        state = EXPANDED;
        place();
    }

    public void hide() {
        boolean wasShown = state != HIDDEN;
        state = HIDDEN;
        place();
        if (wasShown) {
            onPanelHidden();
        }
    }

    /**
     * Called when the panel becomes hidden after having been shown.
     */
    protected void onPanelHidden() {
    }

    private int restingY() {
        return Math.max(0, getHeight() - getRestingPanelHeight());
    }

    /**
     * Puts the panel where its state says.
     */
    private void place() {
        if (scrollableView != null) {
            scrollableView.setVisibility(state == HIDDEN ? GONE : VISIBLE);
            scrollableView.setTranslationY(state == HIDDEN ? getHeight() : state == RESTING ? restingY() : 0);
        }
    }

    private boolean onPanel(float y) {
        return scrollableView != null && scrollableView.getVisibility() == VISIBLE && y >= scrollableView.getY();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * A vertical drag on the panel moves the panel, unless the panel is expanded and its content
     * can still scroll that way.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            gestureDetector.onTouchEvent(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && onPanel(downY)) {
            float dy = event.getY() - downY;
            return Math.abs(dy) > touchSlop
                    && (state != EXPANDED || dy > 0 && !scrollableView.canScrollVertically(-1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && !onPanel(event.getY())) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Settles on the state nearest to the current position once a drag ends.
     */
    private void settle() {
        float y = scrollableView.getTranslationY();
        int restingY = restingY();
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
        if (state == EXPANDED && distanceY > 0) {
            return false;
        }
        float y = scrollableView.getTranslationY() - distanceY;
        scrollableView.setTranslationY(Math.max(0, Math.min(getHeight(), y)));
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
