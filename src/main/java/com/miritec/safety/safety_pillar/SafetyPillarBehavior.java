/*
 * Moves a CoordinatorLayout child up and down as a pull-up pillar. The child rests at one of
 * several tops: expanded, collapsed, hidden, or the data and no-data peeks. onLayoutChild derives
 * expandedOffset, collapsedOffset and pillarHeight from the laid-out views, and onMeasureChild
 * then sizes the list, no-data and spacer views to pillarHeight. During a nested scroll,
 * onNestedPreScroll moves the whole child until it reaches the expanded top, onNestedScroll passes
 * leftover distance to the list, and onStopNestedScroll may snap on release. setState and release
 * snaps animate through a ViewDragHelper that SettleRunnable steps each frame, and slider tops and
 * tab translations go to the EventBus given to setEventListener.
 */
package com.miritec.safety.safety_pillar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.KokoViewHelper;
import com.miritec.safety.R;

import java.lang.ref.WeakReference;

/**
 * An interaction behavior plugin for a child view of {@link CoordinatorLayout} to make it work as
 * a bottom sheet.
 */
public class SafetyPillarBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    // Behavior specific constants
    private static final int STATE_DRAGGING = 1;
    /**
     * These raw ints are written into SavedState and compared after restore, so changing their
     * values changes how saved instances are read back; STATE_HIDDEN is 5 although it is declared
     * last.
     */
    private static final int STATE_SETTLING = 2;
    private static final int STATE_EXPANDED = 3;
    private static final int STATE_COLLAPSED = 4;
    /**
     * DATA and NO_DATA are resting tops above the collapsed one, raised by defaultPeekHeight or
     * defaultNoDataPeekHeight; DATA is the initial state.
     */
    private static final int STATE_DATA = 6;
    private static final int STATE_NO_DATA = 7;
    private static final int STATE_HIDDEN = 5;

    /**
     * Only setState calls these, at the moment a settle is requested for COLLAPSED, DATA or
     * NO_DATA, so the call comes before the animation ends; drag-driven state changes never reach
     * it.
     */
    public abstract static class StateCallback {
        /**
         * @param bottomSheet The bottom sheet view.
         */
        public abstract void onPillarDataSettled(View bottomSheet);
        /**
         * @param bottomSheet The bottom sheet view.
         */
        public abstract void onPillarNoDataSettled(View bottomSheet);

        /**
         * Like the other two, receives the behavior's child view.
         */
        public abstract void onPillarCollapsed(View bottomSheet);
    }

    /**
     * The current state of the pillar behavior
     */
    private int state = STATE_DATA;

    /**
     * Peek at the 16:9 ratio keyline of its parent.
     * <p>
     * This can be used as a parameter for {@link #setPeekHeight(int)}.
     * {@link #getPeekHeight()} will return this when the value is set.
     * </p>
     */
    private static final int PEEK_HEIGHT_AUTO = -1;

    /**
     * Peek at the height of the pillar handle, including its margins, plus the pillar title.
     */
    private static final int PEEK_HEIGHT_DEFAULT_THREAT = -2;

    /**
     * Callback for monitoring events about pillar states.
     */
    private StateCallback callback;

    /**
     * Lower bound for the PEEK_HEIGHT_AUTO peek computed in onLayoutChild.
     */
    private int peekHeightMin;

    private boolean hideable;
    /**
     * Set when the peek is PEEK_HEIGHT_DEFAULT_THREAT; onLayoutChild then measures the peek from
     * the handle and title.
     */
    private boolean fitToContents;

    /**
     * True once onNestedPreScroll has run with the list visible; it gates onNestedScroll and
     * onStopNestedScroll, and it is reset when a nested scroll starts and after a release is
     * handled.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean nestedScrolled;

    private int parentHeight;
    private int peekHeight;
    private boolean peekHeightAuto;
    private int topOffset;

    /**
     * Tops of the child when collapsed and when fully expanded, recomputed on every layout so that
     * 0 <= expandedOffset <= collapsedOffset.
     */
    private int collapsedOffset;
    private int expandedOffset;

    /**
     * Set by setState for a programmatic settle and cleared by the next intercepted touch; while
     * it is true, nested pre-scrolls and release handling are skipped.
     */
    private boolean settling;

    private ViewDragHelper viewDragHelper;
    private int activePointerId;
    private VelocityTracker velocityTracker;
    /**
     * dy of the last pre-scroll in the gesture; a positive value means the pillar was last pushed
     * upward, which decides between snapping open and snapping down.
     */
    private int lastNestedDy;

    /**
     * Null until the first layout; setState then stores the state for onLayoutChild instead of
     * animating.
     */
    private WeakReference<V> viewRef;

    private View pillarHeaderView;

    private View bottomSheet;

    /**
     * Turns on the quarter-distance snap zones used in onStopNestedScroll.
     */
    private boolean snapEnabled = false;

    private int defaultPeekHeight = 0;
    private int defaultNoDataPeekHeight = 0;
    /**
     * True when the data peek was computed from cells times cell height; the data and no-data tops
     * then also subtract headerHeight, so the header sits above the cells.
     */
    private boolean heightInCells;
    private int headerHeight = 0;
    /**
     * Room left for the list between the expanded and collapsed tops after the header and scroll
     * padding; it is 0 until the first layout, which makes onMeasureChild skip.
     */
    private int pillarHeight;
    private int scrollPadding = 0;

    private SafetyPillarRecyclerView recyclerView;
    private LinearLayout noDataView;
    private View spacerView;

    private EventBus eventListener;

    private float maxFlingVelocity;

    private float topInset;
    private int bottomInset;
    private float totalInset;

    @SuppressWarnings("unused")
    public SafetyPillarBehavior() {
    }

    @SuppressWarnings("unused")
    public SafetyPillarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SafetyPillarBottomSheetBehavior);

        // peekValue exposes the raw attribute so the -1 and -2 sentinels can be told apart from a
        // dimension; anything else is read as pixels, with AUTO when the attribute is absent.
        TypedValue peekValue = a.peekValue(R.styleable.SafetyPillarBottomSheetBehavior_safety_behavior_peek_height);

        if (peekValue != null && (peekValue.data == PEEK_HEIGHT_AUTO ||
                peekValue.data == PEEK_HEIGHT_DEFAULT_THREAT)) {
            setPeekHeight(peekValue.data);
        } else {
            setPeekHeight(a.getDimensionPixelSize(R.styleable.SafetyPillarBottomSheetBehavior_safety_behavior_peek_height,
                    PEEK_HEIGHT_AUTO));
        }
        setHideable(a.getBoolean(R.styleable.SafetyPillarBottomSheetBehavior_safety_behavior_hideable, false));

        topOffset = a.getDimensionPixelSize(R.styleable.SafetyPillarBottomSheetBehavior_safety_behavior_top_offset, 0);
        snapEnabled = a.getBoolean(R.styleable.SafetyPillarBottomSheetBehavior_safety_behavior_snap, false);

        defaultPeekHeight = a.getDimensionPixelSize(R.styleable.SafetyPillarBottomSheetBehavior_safety_default_pillar_inner_data_height, 0);
        defaultNoDataPeekHeight = a.getDimensionPixelSize(R.styleable.SafetyPillarBottomSheetBehavior_safety_default_pillar_inner_no_data_height, 0);

        // For example, the default 1.5 cells with an 80px cell height give (int)(1.5 * 80) =
        // 120px; with no cell height the data peek stays 0.
        if (defaultPeekHeight == 0) {

            // if a custom pillar peek isn't set by default, override it
            defaultPeekHeight = (int) (a.getFloat(R.styleable.SafetyPillarBottomSheetBehavior_safety_default_height_in_cells, 1.5f)
                    * a.getDimensionPixelSize(R.styleable.SafetyPillarBottomSheetBehavior_safety_pillar_cell_height, 0));
            heightInCells = true;
        }

        // The no-data peek falls back to the data peek, including one computed from cells.
        if (defaultNoDataPeekHeight == 0) {
            defaultNoDataPeekHeight = defaultPeekHeight;
        }

        scrollPadding = a.getDimensionPixelSize(R.styleable.SafetyPillarBottomSheetBehavior_safety_pillar_scroll_padding, 0);

        a.recycle();

        maxFlingVelocity = (float) ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

        // Insets are read once here; their sum bounds where pre-scroll emits tab translations.
        topInset = KokoViewHelper.getTopInset(context);
        bottomInset = KokoViewHelper.getBottomInset(context);

        totalInset = topInset + bottomInset;

    }

    public void setEventListener(EventBus eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        // Only the state int is saved; offsets are recomputed on the next layout.
        return new SavedState(super.onSaveInstanceState(parent, child), state);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(parent, child, ss.getSuperState());
        // Intermediate states are restored as collapsed state
        if (ss.state == STATE_DRAGGING || ss.state == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
        } else {
            this.state = ss.state;
        }
    }

    /**
     * Relies on offsets set by onLayoutChild. Example: collapsedOffset 1700, expandedOffset 221, a
     * visible 100px header and 20px scrollPadding give 1700 - 221 - 100 - 20 = 1359px; a gone or
     * absent header counts as 0.
     */
    private void calculatePillarHeight() {
        headerHeight = pillarHeaderView != null && pillarHeaderView.getVisibility() == View.VISIBLE ? pillarHeaderView.getHeight() : 0;
        pillarHeight = collapsedOffset - expandedOffset - headerHeight - scrollPadding;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, V child, int parentWidthMeasureSpec,
                                  int widthUsed, int parentHeightMeasureSpec, int heightUsed) {

        // Before the first layout pillarHeight is 0, so nothing is adjusted. Both returns are
        // false, so the parent always measures the child itself, with these heights applied first.
        if(pillarHeight <= 0)
            return false;

        calculatePillarHeight();

        // The child must contain recycler_view, no_data_view and empty_pillar, because the lookups
        // are used without null checks. Only visible views are sized: the list gets pillarHeight
        // as both its maximum and minimum, while the no-data and spacer views get it as a minimum.
        recyclerView = child.findViewById(R.id.recycler_view);
        if(recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setMaxHeight(pillarHeight);
            recyclerView.setMinimumHeight(pillarHeight);
        }

        noDataView = child.findViewById(R.id.no_data_view);
        if(noDataView.getVisibility() == View.VISIBLE) {
            noDataView.setMinimumHeight(pillarHeight);
        }

        spacerView = child.findViewById(R.id.empty_pillar);
        if(spacerView.getVisibility() == View.VISIBLE) {
            spacerView.setMinimumHeight(pillarHeight);
        }

        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Carries the parent's fitsSystemWindows over to the child so the child also applies
        // window insets.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }

        pillarHeaderView = child.findViewById(R.id.header_view);
        View pillarHandle = child.findViewById(R.id.pillar_handle);
        View pillarTitle = child.findViewById(R.id.pillar_title);

        bottomSheet = child.findViewById(R.id.bottom_sheet);

        // Captured before the parent lays the child out again, so a drag or settle in progress can
        // be restored below.
        int savedTop = child.getTop();
        // First let the parent lay it out
        parent.onLayoutChild(child, layoutDirection);
        // Offset the bottom sheet
        parentHeight = parent.getHeight();

        // This changes the height only after the parent has already laid the child out in this
        // pass.
        if (topOffset > 0) {
            CoordinatorLayout.LayoutParams childParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            childParams.height = parent.getHeight() - topOffset;
        }

        // For DEFAULT_THREAT the peek is the handle height plus its vertical margins plus the
        // title height, e.g. 24 + 8 + 8 + 48 = 88px; the handle's params must be LinearLayout
        // params.
        if (getPeekHeight() == PEEK_HEIGHT_DEFAULT_THREAT) {
            // Calculate the peek height
            // margin + handle + pillar title
            LinearLayout.LayoutParams pillarHandleParams = (LinearLayout.LayoutParams) pillarHandle.getLayoutParams();
            int pillarHandleMargins = pillarHandleParams.topMargin + pillarHandleParams.bottomMargin;
            peekHeight = pillarHandle.getHeight() + pillarHandleMargins + pillarTitle.getHeight();

        } else if(getPeekHeight() == PEEK_HEIGHT_AUTO) {
            // Example: a 1080x2000 parent gives 2000 - 1080*9/16 = 2000 - 607 = 1393px, unless
            // peekHeightMin is larger.
            peekHeight = Math.max(
                    peekHeightMin,
                    parentHeight - ((parent.getWidth() * 9) / 16));
        }

        // Offset the handle so that it's visible when the pillar is fully expanded.
        // This truly offsets the rest of the pillar. In addition to the offset calculated above.
        int sheetTopOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, child.getResources().getDisplayMetrics());
        // Example at density 3: 7dp is 21px, so a 2000px parent and an 1800px child give max(0,
        // 2000 - 1800 + 21) = 221, and a 300px peek gives collapsedOffset max(1700, 221) = 1700.
        expandedOffset = Math.max(0, parentHeight - child.getHeight() + sheetTopOffset);
        collapsedOffset = Math.max(parentHeight - peekHeight, expandedOffset);
        calculatePillarHeight();
        // Fetched again because, on the first layout, onMeasureChild returned before looking them
        // up, and the collapsed branch below uses recyclerView.
        recyclerView = child.findViewById(R.id.recycler_view);
        noDataView = child.findViewById(R.id.no_data_view);
        spacerView = child.findViewById(R.id.empty_pillar);

        // Each branch shifts the child from where the parent just placed it; it does not set an
        // absolute top. Example for DATA: 1700 - 120 - 100 = 1480 with a cell-based peek and a
        // 100px header. Drag and settle states shift by savedTop minus the new top to keep the old
        // position. HIDDEN on a non-hideable pillar matches no branch.
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, expandedOffset);
        } else if (hideable && state == STATE_HIDDEN) {
            ViewCompat.offsetTopAndBottom(child, parentHeight);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset);
            // Collapsing also returns the list to its first item.
            recyclerView.scrollToPosition(0);
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        } else if (state == STATE_DATA) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset - defaultPeekHeight - (heightInCells ? headerHeight : 0));
        } else if (state == STATE_NO_DATA) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset - defaultNoDataPeekHeight - (heightInCells ? headerHeight : 0));
        }

        // The drag helper is created once and reused, while viewRef is refreshed on every layout;
        // returning true means the parent's own child layout is not applied again.
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);

        return true;
    }

    @Override
    @SuppressWarnings("PointlessBooleanExpression")
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Children that are not shown never intercept.
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with a fresh tracker and no active pointer.
            resetVelocityTracker();
        }

        // While the state is SETTLING, every event is intercepted, so touches cannot disturb the
        // animation.
        if (state == STATE_SETTLING) {
            return true;
        }

        // Any other touch clears the programmatic settling flag, which re-enables nested
        // pre-scrolls.
        settling = false;

        // Record the velocity
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }

        boolean preventTouch = false;

        // The drag helper gets the first say on interception.
        if (viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }

        // Otherwise only a down event inside the child but outside its bottom_sheet view is
        // intercepted, so the sheet's own content still receives its touches.
        return (action == MotionEvent.ACTION_DOWN && parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())
                && !parent.isPointInChildBounds(bottomSheet, (int) event.getX(), (int) event.getY()))
                || preventTouch;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Runs only after onNestedPreScroll has flagged this gesture, and only while the list is
        // visible.
        if (!nestedScrolled) {
            return;
        }

        if (recyclerView.getVisibility() == View.VISIBLE) {
            // Let's handle scrolling if it's not blocked.
            if (dyUnconsumed != 0 && !shouldBlockNestedScroll(dyUnconsumed, target, type)) {
                if (dyUnconsumed > 0) {
                    if (recyclerView.canScrollVertically(1)) {
                        dyConsumed += dyUnconsumed;
                        recyclerView.scrollBy(0, dyUnconsumed);
                        dyUnconsumed = 0;
                    }
                } else if (dyUnconsumed < 0) {
                    // We need to scroll to the top of the child...
                    if (recyclerView.canScrollVertically(-1)) {
                        dyConsumed += dyUnconsumed;
                        recyclerView.scrollBy(0, dyUnconsumed);
                        dyUnconsumed = 0;
                    }
                }
            }

            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                        View target, int nestedScrollAxes, int type) {
        // Each gesture starts with no recorded direction and no pre-scroll; only vertical scrolls
        // are accepted.
        lastNestedDy = 0;
        nestedScrolled = false;
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    private boolean shouldBlockNestedScroll(final int dyUnconsumed,
                                            final View target,
                                            final int type) {
        // Only flings (TYPE_NON_TOUCH) are blocked. Once the last item is fully visible while
        // moving toward the end, or the first item is visible while moving back, the fling is
        // stopped on the target. The list needs a LinearLayoutManager.
        if (recyclerView.getVisibility() == View.VISIBLE ) {
            if (type == ViewCompat.TYPE_NON_TOUCH) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = layoutManager.getItemCount() - 1;
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();

                if ( (dyUnconsumed > 0 && lastCompletelyVisibleItemPosition == lastPosition) ||
                        (dyUnconsumed < 0 && firstPosition == 0)){
                    ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
                    return true;
                }
            }
        }
        return false;
    }

    private void sendSliderTop(int top) {
        // Publishes the pillar's top in parent pixels as event 12; eventListener must already be
        // set.
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("KEY_SLIDER_TOP", top);
        eventListener.emit(12, dataBundle);
    }

    @Override
    @SuppressWarnings("PointlessBooleanExpression")
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx,
                               int dy, int[] consumed, int type) {
        // A programmatic settle owns the position until the next intercepted touch clears this
        // flag.
        if (settling) {
            return;
        }

        int currentTop = child.getTop();
        int newTop = currentTop - dy;

        // A positive dy raises the pillar and all of it is consumed, so the list scrolls only once
        // the pillar is expanded. Example: top 500, expandedOffset 221 and dy 400 give newTop 100,
        // so only 279px are consumed and the top lands on 221.
        if (dy > 0) { // Upward
            if (newTop < expandedOffset) {
                consumed[1] = currentTop - expandedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                updateState(SafetyPillarBehavior.STATE_EXPANDED);
                sendSliderTop(expandedOffset);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                updateState(SafetyPillarBehavior.STATE_DRAGGING);

                //manually set tab translation so toolbar and tab change at same time
                if(newTop <= totalInset) {
                    // The -dy shift matches the pillar's own movement once its new top is within
                    // totalInset of the parent's top.
                    Bundle dataBundle = new Bundle();
                    dataBundle.putInt("KEY_SAFETY_TAB_TRANSLATION_Y", -dy);
                    eventListener.emit(27, dataBundle);
                }
                sendSliderTop(newTop);
            }
        } else if (dy < 0) { // Downward
            // Downward moves go to the pillar only when the list is at its top or not visible;
            // otherwise the list scrolls first.
            if (!recyclerView.canScrollVertically(-1) || recyclerView.getVisibility() != View.VISIBLE) {

                // The lowest allowed top is collapsedOffset, or a further peekHeight (normally
                // parentHeight) when hideable.
                int proposedFlattenedOffset = collapsedOffset;
                if (hideable()) {
                    proposedFlattenedOffset += peekHeight;
                }

                if (newTop <= proposedFlattenedOffset) {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    updateState(SafetyPillarBehavior.STATE_DRAGGING);
                    //manually set tab translation so toolbar and tab change at same time
                    if(newTop > expandedOffset && newTop < totalInset) {
                        // Tab translation is emitted only while the new top is between the
                        // expanded top and totalInset.
                        Bundle dataBundle = new Bundle();
                        dataBundle.putInt("KEY_SAFETY_TAB_TRANSLATION_Y", -dy);
                        eventListener.emit(27, dataBundle);
                    }
                    sendSliderTop(newTop);
                } else {
                    // Overshoot is clamped: only the distance to the lowest top is consumed, and
                    // the pillar ends collapsed or hidden; only the collapsed case publishes the
                    // slider top.
                    consumed[1] = currentTop - proposedFlattenedOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);

                    if(proposedFlattenedOffset == collapsedOffset) {
                        sendSliderTop(collapsedOffset);
                        updateState(SafetyPillarBehavior.STATE_COLLAPSED);
                    }
                    else {
                        updateState(SafetyPillarBehavior.STATE_HIDDEN);

                    }
                }
            }
        }


        // Bookkeeping happens only with the list visible, so while the no-data view shows,
        // onNestedScroll and release handling stay inactive.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            onViewPositionChanged(child.getTop());
            // Because we bypassed an event-step earlier cache this for later classification.
            lastNestedDy = dy;
            nestedScrolled = true;
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {

        if (nestedScrolled && !settling) {

            // A release exactly at the expanded top needs no settle.
            if (child.getTop() == expandedOffset) {
                updateState(STATE_EXPANDED);
                return;
            }

            // Without a snap the pillar stays where it was released
            int top = child.getTop();
            int targetState = STATE_DRAGGING;

            // Example, not hideable: collapsedOffset 1700 and expandedOffset 221 give a snap-down
            // zone below 1700 - 425 = 1275 and an expand zone where top - 221 < 1479/4 = 369, i.e.
            // top < 590. A pillar last moved upward expands only from its zone; otherwise it snaps
            // down only from the lower zone.
            final int calculatedCutoff;
            if (hideable()) {
                calculatedCutoff = parentHeight;
            } else {
                calculatedCutoff = collapsedOffset;
            }

            final boolean shouldPillarSnap = snapEnabled
                    && child.getTop() > (calculatedCutoff - (calculatedCutoff / 4));

            final boolean shouldPillarExpand =
                    snapEnabled && (child.getTop() - expandedOffset < (calculatedCutoff - expandedOffset) / 4);

            if (lastNestedDy > 0) {
                if (shouldPillarExpand) {
                    top = expandedOffset;
                    targetState = STATE_EXPANDED;
                }

            } else if (shouldPillarSnap) {
                // A hideable pillar snaps fully below the parent rather than to the collapsed top.
                if (hideable) {
                    top = parentHeight;
                    targetState = STATE_HIDDEN;
                } else {
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }

            }

            // smoothSlideViewTo returns false when the child is already at the target, so the
            // state is set directly.
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                updateState(STATE_SETTLING);
                ViewCompat.postOnAnimation(child,
                        new SettleRunnable(child, targetState));
            } else {
                updateState(targetState);
            }
            nestedScrolled = false;
        }
    }

    /**
     * Sets the height of the pillar when it is collapsed.
     *
     * @param peekHeight The height of the collapsed pillar in pixels, or {@link #PEEK_HEIGHT_AUTO}
     *                   or {@link #PEEK_HEIGHT_DEFAULT_THREAT}.
     * @attr ref com.miritec.safety.R.styleable#SafetyPillarBottomSheetBehavior_safety_behavior_peek_height
     */
    public final void setPeekHeight(int peekHeight) {
        // Each sentinel only sets its own flag, a pixel value clears both flags and is clamped at
        // 0, and getPeekHeight checks fitToContents before peekHeightAuto.
        boolean layout = false;
        if (peekHeight == PEEK_HEIGHT_AUTO) {
            if (!peekHeightAuto) {
                peekHeightAuto = true;
                layout = true;
            }
        } else if (peekHeight == PEEK_HEIGHT_DEFAULT_THREAT) {
            if (!fitToContents) {
                fitToContents = true;
                layout = true;
            }
        } else if (fitToContents || peekHeightAuto || this.peekHeight != peekHeight) {
            peekHeightAuto = false;
            fitToContents = false;
            this.peekHeight = Math.max(0, peekHeight);
            collapsedOffset = parentHeight - peekHeight;
            layout = true;
        }
        // A relayout is requested only for a change made while collapsed and laid out; otherwise
        // the new peek applies at the next layout.
        if (layout && state == STATE_COLLAPSED && viewRef != null) {
            V view = viewRef.get();
            if (view != null) {
                view.requestLayout();
            }
        }
    }

    /**
     * Gets the height of the pillar when it is collapsed.
     *
     * @return The height of the collapsed pillar in pixels, or {@link #PEEK_HEIGHT_DEFAULT_THREAT}
     *         or {@link #PEEK_HEIGHT_AUTO} when one of these was set.
     * @attr ref com.miritec.safety.R.styleable#SafetyPillarBottomSheetBehavior_safety_behavior_peek_height
     */
    @SuppressWarnings("unused")
    public final int getPeekHeight() {
        if (fitToContents) {
            return PEEK_HEIGHT_DEFAULT_THREAT;
        }
        return peekHeightAuto ? PEEK_HEIGHT_AUTO : peekHeight;
    }

    /**
     * Sets whether this bottom sheet can hide when it is swiped down.
     *
     * @param hideable {@code true} to make this bottom sheet hideable.
     * @attr ref com.miritec.safety.R.styleable#SafetyPillarBottomSheetBehavior_safety_behavior_hideable
     */
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    /**
     * Gets whether this bottom sheet can hide when it is swiped down.
     *
     * @return {@code true} if this bottom sheet can hide.
     * @attr ref com.miritec.safety.R.styleable#SafetyPillarBottomSheetBehavior_safety_behavior_hideable
     */
    @SuppressWarnings("unused")
    public boolean hideable() {
        return hideable;
    }

    /**
     * Sets a callback to be notified of pillar state changes.
     *
     * @param callback The callback to notify when pillar state changes.
     */
    public void setBottomSheetCallback(StateCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the state of the pillar. The pillar will immediately settle into the given state, with
     * an animation if its view has been laid out.
     *
     * @param state One of {@link #STATE_EXPANDED}, {@link #STATE_COLLAPSED}, {@link #STATE_HIDDEN},
     *              {@link #STATE_DATA} or {@link #STATE_NO_DATA}.
     */
    public final void setState(int state) {
        if (state == this.state) {
            return;
        }
        // Before the first layout only resting states are kept, and HIDDEN only when hideable; any
        // other value is dropped.
        if (viewRef == null) {
            // The view is not laid out yet; modify mState and let onLayoutChild handle it later
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED ||
                    state == STATE_DATA || state == STATE_NO_DATA ||
                    (hideable && state == STATE_HIDDEN) ) {
                this.state = state;
            }
            return;
        }

        final V child = viewRef.get();

        if (child == null) {
            return;
        }

        // Marks the move as programmatic so nested scrolling does not fight the animation. If the
        // parent has a layout pending for a child already laid out, the settle is posted so it
        // uses offsets from that layout.
        settling = true;
        ViewParent parent = child.getParent();
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isLaidOut(child)) {
            child.post(new Runnable() {
                @Override
                public void run() {
                    postSettle(child, state);
                }
            });
        } else {
            postSettle(child, state);
        }

        // EXPANDED and HIDDEN requests notify no callback.
        if (callback != null) {
            if (state == STATE_COLLAPSED) {
                callback.onPillarCollapsed(child);
            }
            else if (state == STATE_DATA) {
                callback.onPillarDataSettled(child);
            }
            else if (state == STATE_NO_DATA) {
                callback.onPillarNoDataSettled(child);
            }
        }
    }

    private void postSettle(View child, int state) {
        startSettling(child, state);
    }

    /**
     * Records the state without notifying StateCallback; repeated values are ignored.
     */
    void updateState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        viewRef.get();
    }

    private void resetVelocityTracker() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Maps a resting state to its top with the same formulas as onLayoutChild, and throws for
     * DRAGGING, SETTLING, or HIDDEN on a non-hideable pillar. The destination top is published
     * before the animation starts.
     */
    void startSettling(View child, int state) {

        int top;
        if (state == STATE_COLLAPSED) {
            top = collapsedOffset;
        } else if (state == STATE_EXPANDED) {
            top = expandedOffset;
        } else if (hideable && state == STATE_HIDDEN) {
            top = parentHeight;
        } else if (state == STATE_DATA) {
            top = collapsedOffset - defaultPeekHeight - (heightInCells ? headerHeight : 0);
        } else if (state == STATE_NO_DATA) {
            top = collapsedOffset - defaultNoDataPeekHeight - (heightInCells ? headerHeight : 0);
        } else {
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }

        sendSliderTop(top);

        // The child stays in SETTLING while SettleRunnable steps the helper each frame, then takes
        // the requested state.
        if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            updateState(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
        } else {
            updateState(state);
        }
    }

    /**
     * Used only for animated slides: tryCaptureView refuses every view, so touch never starts a
     * drag. The vertical range runs from the expanded top to the collapsed top, or to parentHeight
     * when hideable.
     */
    private final ViewDragHelper.Callback dragCallback =
            new ViewDragHelper.Callback() {

                @Override
                public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                    SafetyPillarBehavior.this.onViewPositionChanged(top);
                }

                @Override
                public boolean tryCaptureView(@NonNull View child, int pointerId) {
                    return false;
                }

                @Override
                public int getViewVerticalDragRange(View child) {
                    if (hideable) {
                        return parentHeight - expandedOffset;
                    } else {
                        return collapsedOffset - expandedOffset;
                    }
                }
            };

    void onViewPositionChanged(int top) {
        viewRef.get();
    }

    /**
     * Parcels the behavior state after the superclass state; the parcel constructor must read in
     * the same order that writeToParcel writes.
     */
    protected static class SavedState extends AbsSavedState {
        final int state;

        public SavedState(@NonNull Parcel source, ClassLoader loader) {
            super(source, loader);
            //noinspection ResourceType
            state = source.readInt();
        }

        public SavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

        /**
         * ClassLoaderCreator lets the restore path pass a class loader through to AbsSavedState.
         */
        public static final Creator<SavedState> CREATOR =
                new ClassLoaderCreator<SavedState>() {
                    @NonNull
                    @Override
                    public SavedState createFromParcel(@NonNull Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in, null);
                    }

                    @NonNull
                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Reposts itself on each animation frame while continueSettling(true) reports motion left,
     * then records the final state; without a helper it finishes at once.
     */
    private class SettleRunnable implements Runnable {

        private final View view;

        private final int state;

        SettleRunnable(View view, int state) {
            this.view = view;
            this.state = state;
        }

        @Override
        public void run() {
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                updateState(state);
            }
        }
    }
}
