package com.miritec.koko.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a background (child 0) and a panel (child 1) that slides up over it from the bottom. The
 * panel shows at least the resting height and at most the max height (the whole layout while that
 * is 0). Vertical drags that start on the panel move it; while the panel is fully up, a drag that
 * its scrollable view can still scroll goes to that view instead.
 */
public class SlidingPanelLayout extends FrameLayout {

    public interface PanelScrollListener {
        /**
         * The panel's top, in pixels from the top of this layout.
         */
        void onPanelTopChanged(int top);

        /**
         * The velocity, in pixels per second, when a drag is released.
         */
        void onPanelScrolled(float velocityX, float velocityY);

        /**
         * The panel's tops when a drag started and when it ended.
         */
        void onPanelScrollFinished(int start, int end);
    }

    public interface PanelLaidOutListener {
        void onPanelLaidOut();
    }

    public interface PanelFocusChangeListener {
        void onFocusChanged(boolean hasFocus);
    }

    private final int touchSlop;
    private PanelScrollListener scrollListener;
    private PanelLaidOutListener laidOutListener;
    private PanelFocusChangeListener focusChangeListener;
    private View scrollableView;
    private VelocityTracker velocityTracker;
    private int restingPanelHeight;
    private int maxPanelHeight;
    private float panelHeight;
    /**
     * -1 until the first layout.
     */
    private int panelTop = -1;
    private float downY;
    private int dragStartTop;
    private boolean dragging;

    public SlidingPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelScrollListener(PanelScrollListener listener) {
        scrollListener = listener;
    }

    public void setPanelLaidOutListener(PanelLaidOutListener listener) {
        laidOutListener = listener;
    }

    public void setFocusChangeListener(PanelFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public int getRestingPanelHeight() {
        return restingPanelHeight;
    }

    public void setRestingPanelHeight(int height) {
        restingPanelHeight = height;
        applyPanelHeight();
    }

    public int getMaxPanelHeight() {
        return maxPanelHeight;
    }

    public void setMaxPanelHeight(int height) {
        maxPanelHeight = height;
        applyPanelHeight();
    }

    /**
     * Shows the panel this many pixels tall, kept between the resting and the max height.
     */
    public void setPanelHeight(float height) {
        panelHeight = height;
        applyPanelHeight();
    }

    public void setPanelOffset(float offset) {
        setPanelHeight(restingPanelHeight + offset);
    }

    public boolean isPanelExpanded() {
        return panelTop >= 0 && panelTop <= getHeight() - maxVisibleHeight();
    }

    public void expandPanel() {
        setPanelHeight(getHeight());
    }

    public void reset() {
        setPanelHeight(restingPanelHeight);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int maxVisibleHeight() {
        return maxPanelHeight > 0 ? Math.min(maxPanelHeight, getHeight()) : getHeight();
    }

    /**
     * Moves the panel to the requested height once this layout has a size, and reports a new top.
     */
    private void applyPanelHeight() {
        View panel = getPanel();
        if (panel == null || getHeight() == 0) {
            return;
        }
        int max = maxVisibleHeight();
        int visible = (int) Math.max(Math.min(restingPanelHeight, max), Math.min(max, panelHeight));
        panelHeight = visible;
        int top = getHeight() - visible;
        panel.setTranslationY(top);
        if (top != panelTop) {
            panelTop = top;
            if (scrollListener != null) {
                scrollListener.onPanelTopChanged(top);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyPanelHeight();
        // Read once, since the listener may clear itself.
        PanelLaidOutListener listener = laidOutListener;
        if (listener != null) {
            listener.onPanelLaidOut();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && isOnPanel() && Math.abs(dy) > touchSlop && !contentTakesDrag(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch.
                startTouch(event);
                dragging = isOnPanel();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setPanelHeight(getHeight() - (dragStartTop + event.getY() - downY));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    if (scrollListener != null) {
                        scrollListener.onPanelScrolled(velocityTracker.getXVelocity(),
                                velocityTracker.getYVelocity());
                        scrollListener.onPanelScrollFinished(dragStartTop, panelTop);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return dragging;
        }
    }

    private void startTouch(MotionEvent event) {
        downY = event.getY();
        dragStartTop = panelTop;
    }

    private boolean isOnPanel() {
        return getPanel() != null && panelTop >= 0 && downY >= panelTop;
    }

    /**
     * While the panel is fully up, upward drags and downward drags the scrollable view can still
     * scroll belong to that view.
     */
    private boolean contentTakesDrag(float dy) {
        return isPanelExpanded() && scrollableView != null
                && (dy < 0 || scrollableView.canScrollVertically(-1));
    }
}
