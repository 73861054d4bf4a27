/*
 * Turns sideways drags on list rows into dismissals. A down on a swipeable row records the row,
 * its position and the start point. Moves that are mostly sideways and past the slop become a
 * swipe, and the up either animates the row off and notifies the listener or slides it back. The
 * scroll listener blocks new swipes while the list moves.
 */
package com.miritec.android.ui.notification_center;

import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe-to-dismiss for the rows of a RecyclerView: a row dragged sideways follows the finger and
 * fades; let go past a third of its width (or flung), it is handed to the {@link SwipeListener},
 * otherwise it slides back. Swiping is paused while the list scrolls.
 */
class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Decides which rows may be swiped and hears the swiped ones.
     */
    interface SwipeListener {
        boolean canSwipe(int position);

        void onSwiped(RecyclerView recyclerView, int position);
    }

    private final RecyclerView recyclerView;
    private final SwipeListener listener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final long animationTime;

    private boolean paused;
    private float downX;
    private float downY;
    private boolean swiping;
    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;
    private VelocityTracker velocityTracker;

    SwipeTouchListener(RecyclerView recyclerView, SwipeListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform minimum, so only a fast flick
        // dismisses a row that has not travelled a third of its width.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * A scroll listener that pauses swiping while the list is being dragged or flung.
     */
    RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Dragging and settling both pause swiping; returning to idle allows it again.
                paused = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // Rows the listener refuses get no tracker, so later moves and the up fall
                    // through untouched.
                    if (position != RecyclerView.NO_POSITION && listener.canSwipe(position)) {
                        downView = child;
                        downPosition = position;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                }
                // Down is never consumed, so taps and scrolls still reach the list; a swipe claims
                // events only once it starts.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // For example, with a slop of 16, a move of 30 px sideways and 10 px down starts a
                // swipe (10 < 15), while 30 px sideways and 20 px down does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Stops the list from taking the rest of the gesture as a scroll.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha hits zero at half the width: on a 500 px row, a 125 px drag gives 1 -
                    // 250/500 = 0.5.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / downView.getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Passing 1000 gives pixels per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A fast fling back toward the start does not dismiss, because the fling must
                // point the same way as the drag.
                boolean dismiss = swiping && (Math.abs(deltaX) > downView.getWidth() / 3f
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (deltaX < 0)));
                if (dismiss) {
                    final View dismissed = downView;
                    final int position = downPosition;
                    dismissed.animate().translationX(deltaX < 0 ? -dismissed.getWidth() : dismissed.getWidth())
                            .alpha(0f).setDuration(animationTime).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The row is restored before the listener runs so that it
                                    // looks normal when it is reused; the position is the one
                                    // captured at down.
                                    dismissed.setTranslationX(0f);
                                    dismissed.setAlpha(1f);
                                    listener.onSwiped(recyclerView, position);
                                }
                            });
                } else if (swiping) {
                    downView.animate().translationX(0f).alpha(1f).setDuration(animationTime);
                }
                boolean consumed = swiping;
                // The reset runs while the dismiss animation is still going; the animation keeps
                // its own references.
                reset();
                return consumed;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (downView != null && swiping) {
                    downView.animate().translationX(0f).alpha(1f).setDuration(animationTime);
                }
                reset();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Clears the per-gesture state and recycles the tracker; paused is left alone because it
     * follows the scroll state.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }
}
