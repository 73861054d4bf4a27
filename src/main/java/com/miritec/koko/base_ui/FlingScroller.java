package com.miritec.koko.base_ui;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Wraps an {@link OverScroller} to track a vertical scroll position
 * between limits, with a preferred resting position.
 */
public class FlingScroller {

    /**
     * Which OverScroller to use.
     */
    private final OverScroller scroller;

    /**
     * The current scroll position as a float.
     */
    private float position;

    /**
     * Maximum scroll position.
     */
    private int maxPosition;

    /**
     * Minimum scroll position.
     */
    private int minPosition;

    /**
     * Preferred resting scroll position.  Reached by calling
     * returnToRest()
     */
    private int restPosition;

    /**
     * True if a "fling" (uncontrolled animated scroll) is in
     * progress.
     */
    private boolean flinging;

    /**
     * True while a scroll or fling animation is in progress.  This is
     * different from {@link #manualControl}.
     */
    private boolean scrolling;

    /**
     * True once the position has been set with the {@link #setPosition}
     * API or by a scroll; a new rest position then no longer moves it.
     */
    private boolean manualControl;

    /**
     * Construct a {@link FlingScroller}.
     *
     * @param context We use the android {@link OverScroller} to
     *                animate the scroll.
     */
    public FlingScroller(Context context) {
        // The friction sets how far a fling travels for a given velocity.
        scroller = new OverScroller(context);
        scroller.setFriction(0.045F);
        maxPosition = Integer.MAX_VALUE;
        // Negating MAX_VALUE keeps the default range symmetric. Integer.MIN_VALUE has no positive
        // counterpart.
        minPosition = -Integer.MAX_VALUE;
        restPosition = 0;
        position = 0;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
        // Lowering the limit pulls the stored position in, e.g. position 500 and max 300 give 300.
        position = Math.min(this.maxPosition, position);
    }

    public void setMinPosition(int minPosition) {
        this.minPosition = minPosition;
        position = Math.max(this.minPosition, position);
    }

    public void setRestPosition(int restPosition) {
        this.restPosition = restPosition;
        // The position follows the rest position only until setPosition, startScrollTo or
        // returnToRest has run.
        if (!manualControl) {
            position = restPosition;
        }
    }

    public int getRestPosition() {
        return restPosition;
    }

    public boolean isFlinging() {
        // The flag is cleared lazily, only when it is queried after the OverScroller has finished.
        if (flinging && scroller.isFinished()) {
            flinging = false;
        }
        return flinging;
    }

    public void setPosition(float newPosition) {
        position = newPosition;
        manualControl = true;
    }

    public void offsetPosition(float delta) {
        // A positive delta lowers the position, e.g. 100 with delta 30 gives 70.
        position -= delta;
        position = Math.min(maxPosition, position);
    }

    public void startScrollTo(int destination) {
        stopScroll(true);
        // Start and distance are truncated to int, e.g. position 40.7 and destination 100 give
        // start 40 and dy 59. The duration is 1000 ms.
        scroller.startScroll(0, (int) position, 0, (int) (destination - position), 1000);
        manualControl = true;
        scrolling = true;
    }

    public void startFling(int velocity) {
        stopScroll(true);
        // Only Y moves, and the fling stops at minPosition and maxPosition. A fling leaves
        // manualControl as it was.
        scroller.fling(0, (int) position, 0, velocity,
                0, 0, minPosition, maxPosition);
        flinging = true;
        scrolling = true;
    }

    public void returnToRest() {
        startScrollTo(restPosition);
        manualControl = true;
    }

    public void stopScroll(boolean finished) {
        if (scrolling) {
            // The in-flight value is captured first, so stopping leaves the position where the
            // animation was.
            position = scroller.getCurrY();
        }
        scroller.forceFinished(finished);
        flinging = false;
        scrolling = false;
    }

    public boolean advance() {
        // This must run every frame while animating. getCurrY only changes when
        // computeScrollOffset is called.
        return scroller.computeScrollOffset();
    }

    public int getPosition() {
        // While scrolling, the position is re-read from the OverScroller. The flag clears once it
        // finishes.
        if (scrolling) {
            position = scroller.getCurrY();
            if (scroller.isFinished()) {
                scrolling = false;
            }
        }
        return (int) position;
    }

    public boolean isBeyondRest() {
        return position > restPosition;
    }

    public int getOverscroll() {
        // Positive past rest, e.g. position 250 with rest 200 gives 50.
        return (int) (position - restPosition);
    }

}
