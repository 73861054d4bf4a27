/*
 * Hosts the member tab's map and pillar views inside a SlidingPanelLayout and turns panel movement
 * into bus events. Changes to the panel top fade the map and tint the status bar, and scroll
 * velocities and finished scrolls are emitted as bundles. A height requested before the panel's
 * first layout is held until that layout happens. The nested Behavior reads the tab bar height
 * from the CoordinatorLayout and applies a resting and a peek height once. Attaching subscribes to
 * the presenter's RecyclerView subject; detaching unsubscribes from the bus and disposes that
 * subscription.
 */
package com.miritec.koko.tab.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.SlidingPanelLayout;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.map.MapViewLayout;
import com.miritec.koko.pillardi.PillarView2;
import com.miritec.koko.tab.TabCoordinatorView;
import com.miritec.koko.tab.TabPresenter;
import com.miritec.koko.tabbar.TabBarView;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.disposables.Disposable;

/**
 *  It is view of Members Tab.
 */
@SuppressLint("ViewConstructor")
public class MemberTabView extends TabCoordinatorView
        implements CoordinatorLayout.AttachedBehavior, MemberView {

    private static final String TAG = "MemberTabView";
    private SlidingPanelLayout slidingPanel;
    private EventBus analytics;
    /**
     * Last top reported by the panel; show() replays it so the fade and tint match the panel
     * again.
     */
    private int panelTop = 0;
    /**
     * Becomes true once either laid-out listener fires; until then, setSlidingPanelHeight defers
     * its value.
     */
    private boolean panelLaidOut = false;
    /**
     * A height waiting for the first panel layout; any negative value, such as -1, means none is
     * pending.
     */
    private float pendingPanelHeight = -1;
    private Disposable scrollDisposable;
    /**
     * The view whose alpha follows the panel top; addChild replaces it with the map view.
     */
    private View panelChild;

    public MemberTabView(Context context, TabPresenter presenter, EventBus analytics) {
        super(context, presenter, R.layout.view_member_tab);
        this.slidingPanel = findViewById(R.id.sliding_panel_layout);
        this.analytics = analytics;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new subscription is made on every attach and disposed on detach, so each attach
        // rebinds whatever recycler the subject delivers.
        scrollDisposable = ((MemberPresenter<?>) presenter)
                .getRecyclerViewSubject()
                .subscribe(this::bindRecyclerView);

        slidingPanel.setPanelScrollListener(new SlidingPanelLayout.PanelScrollListener() {
            @Override
            public void onPanelTopChanged(int top) {
                panelTop = top;
                onSliderTop(top);
            }

            @Override
            public void onPanelScrolled(float velocityX, float velocityY) {
                Bundle bundle = new Bundle();
                bundle.putFloat("KEY_SLIDER_SCROLL_X", velocityX);
                bundle.putFloat("KEY_SLIDER_SCROLL_Y", velocityY);
                analytics.emit(33, bundle);
            }

            @Override
            public void onPanelScrollFinished(int start, int end) {
                // Percentages are measured upward from the resting position. With a view height of
                // 1000 and a resting panel height of 200, y is 800. A start of 400 then gives (800
                // - 400) * 100 / 800 = 50, and an end of 200 gives 75; integer division truncates.
                final int y = getHeight() - slidingPanel.getRestingPanelHeight();
                final int heightTotal = y + 0;
                int startHeightPercent = (y - start) * 100 / heightTotal;
                int endHeightPercent = (y - end) * 100 / heightTotal;
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_PILLAR_START_HEIGHT_PERCENT", startHeightPercent);
                bundle.putInt("KEY_PILLAR_END_HEIGHT_PERCENT", endHeightPercent);
                // The home-tab flag is what MemberTabInteractor.handlePillarScroll checks before
                // logging these percentages.
                bundle.putBoolean("KEY_PILLAR_HOME_TAB", true);
                analytics.emit(5, bundle);
            }
        });

        // If a height was requested before attach, the pending listener is installed so it applies
        // that height; otherwise the initial listener only marks the panel as laid out.
        slidingPanel.setPanelLaidOutListener(pendingPanelHeight >= 0
                ? new PendingHeightPanelListener() : new InitialLayoutListener());
        // Reset on each attach to the panel's first child, the slot where addChild puts the map
        // view.
        panelChild = slidingPanel.getChildAt(0);
    }

    private void bindRecyclerView(RecyclerView rv) throws Exception {
        rv.setNestedScrollingEnabled(false);
        slidingPanel.setScrollableView(rv);
    }

    @Override
    public void setSlidingPanelHeight(float yFraction) {
        // Before the first layout, the value is stored and the pending listener replaces any
        // listener already installed, so only the last requested height is applied.
        if (panelLaidOut) {
            slidingPanel.setPanelHeight(yFraction);
            if (slidingPanel.getChildCount() > 1) {
                // Index 1 holds the pillar view, which addChild adds as GONE; it becomes visible
                // once a height is set.
                slidingPanel.getChildAt(1).setVisibility(VISIBLE);
            }
        } else {
            pendingPanelHeight = yFraction;
            slidingPanel.setPanelLaidOutListener(new PendingHeightPanelListener());
        }
    }

    private void onSliderTop(int top) {
        // With no panel child, nothing is faded and no event is emitted.
        if (panelChild == null) {
            return;
        }
        // Fading covers the top fifth of the panel. With a panel height of 1000, maxAnimTop is
        // 200, and a top of 50 gives alpha = 1 - 50/200 = 0.75. The map child then shows at 0.25
        // alpha, the status bar takes grey_100 at 0.75 alpha, and the circle switcher is
        // translated by 50 - 200 = -150.
        final float maxAnimTop = slidingPanel.getHeight() * 0.2f;

        // Emit the panel top position
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_SLIDER_TOP", top);
        analytics.emit(12, bundle);

        if (top <= maxAnimTop) {
            float alpha = 1 - (top / maxAnimTop);
            panelChild.setAlpha(1 - alpha);
            // Apply the alpha to the status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context context = getContext();
                int backgroundColor =
                        ContextCompat.getColor(context, R.color.grey_100);

                int transitionColor = ViewUtils.withAlpha(backgroundColor, alpha);
                Activity activity = ViewUtils.getActivity(context);
                activity.getWindow().setStatusBarColor(transitionColor);
            }
            Bundle translationBundle = new Bundle();
            translationBundle.putInt("KEY_CIRCLE_SWITCHER_TRANSLATION_Y", top - (int) maxAnimTop);
            analytics.emit(8, translationBundle);
        } else {
            // Above the fade zone everything resets: the child is opaque, the status bar is
            // transparent and the switcher translation is 0.
            panelChild.setAlpha(1);
            // Reset status bar color to transparent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ViewUtils.getActivity(getContext()).getWindow()
                        .setStatusBarColor(Color.TRANSPARENT);
            }
            Bundle translationBundle = new Bundle();
            translationBundle.putInt("KEY_CIRCLE_SWITCHER_TRANSLATION_Y", 0);
            analytics.emit(8, translationBundle);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        analytics.unsubscribe(this);
        // The check lets detach run even when no subscription is live.
        if (scrollDisposable != null && !scrollDisposable.isDisposed()) {
            scrollDisposable.dispose();
            scrollDisposable = null;
        }
    }

    @Override
    public void addChild(final MvpView view) {
        View childView = view.getView();
        childView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The map goes first in the panel and becomes the faded child; the pillar goes second and
        // stays GONE until a panel height is applied.
        if (childView instanceof MapViewLayout) {
            slidingPanel.addView(childView, 0);
            panelChild = childView;
        } else if (childView instanceof PillarView2) {
            childView.setVisibility(GONE);
            slidingPanel.addView(childView, 1);
            // The pre-draw listener rechecks the pillar's measured height before every draw and
            // returns true, so drawing goes ahead.
            childView.getViewTreeObserver().addOnPreDrawListener(
                    () -> updateMaxPanelHeight(childView));
        } else {
            // Any other view type is reported through Preconditions.fail and is not added.
            Preconditions.fail("unsupported view type being added to member tab view "
                    + childView.getClass().getSimpleName());
        }
    }

    private boolean updateMaxPanelHeight(View child) {
        // A pillar shorter than this view caps the panel at the pillar's own height; for example,
        // a 600 px pillar in a 1000 px view gives 600. A pillar at least as tall as the view sets
        // the maximum to 0.
        if (child.getMeasuredHeight() < getMeasuredHeight()) {
            // make panel to show max height if it measured height is smaller
            slidingPanel.setMaxPanelHeight(child.getMeasuredHeight());
        } else {
            slidingPanel.setMaxPanelHeight(0);
        }
        return true;
    }

    @Override
    public void refresh() {
        // Removes the whole sliding panel, map and pillar included, from this view.
        removeView(slidingPanel);
    }

    @Override
    public void hide() {
        super.hide();
        // Integer.MAX_VALUE is always past the fade zone, so hiding resets alpha, status bar
        // colour and switcher translation.
        onSliderTop(Integer.MAX_VALUE);
    }

    @Override
    public void show() {
        super.show();
        // Reapplies the last known top so the fade and tint match the panel again.
        onSliderTop(panelTop);
    }

    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new Behavior(getContext());
    }

    /**
     * Used in {@link androidx.coordinatorlayout.widget.CoordinatorLayout} to set dynamic height
     */
    public static class Behavior extends CoordinatorLayout.Behavior<MemberTabView> {

        /**
         * Height of the bottom {@link com.miritec.koko.tabbar.TabBarView}
         */
        private int panelHeight;
        /**
         * Added to the tab bar height to form the resting panel height.
         */
        private final int headerHeight;
        /**
         * One and a half profile cells, truncated to int; for example, an 80 px cell gives 120.
         */
        private final int peekHeight;
        /**
         * Set once the resting height is applied, so later layouts do not reset the panel.
         */
        private boolean restingHeightApplied;

        public Behavior(Context context) {
            this(context, null);
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
            int profileCellHeight =
                    context.getResources().getDimensionPixelSize(
                            R.dimen.pillar_profile_cell_height);
            headerHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.pillar_header_vertical_size);
            peekHeight = (int) (1.5f * profileCellHeight);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, MemberTabView child,
                View dependency) {
            // This view depends on the TabBarView
            return dependency instanceof TabBarView;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, MemberTabView fab,
                View dependency) {
            // Tracks the tab bar's current height; returning false reports that this view's size
            // or position was not changed here.
            panelHeight = dependency.getHeight();
            return false;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, final MemberTabView child,
                int layoutDirection) {
            // Default layout runs first. The resting height waits until the tab bar height is
            // known, and it is posted so it applies after this layout pass.
            parent.onLayoutChild(child, layoutDirection);
            // Apply the resting height once, after the tab bar height is known
            if (!restingHeightApplied && panelHeight != 0) {
                child.slidingPanel.post(() -> applyRestingHeight(child));
            }
            return true;
        }

        private void applyRestingHeight(MemberTabView child) {
            // For example, a 56 px tab bar and a 40 px header give a resting height of 96, and the
            // panel is then set to the peek height.
            child.slidingPanel.setRestingPanelHeight(panelHeight + headerHeight);
            child.slidingPanel.setPanelHeight(peekHeight);
            restingHeightApplied = true;
        }
    }

    private class PendingHeightPanelListener implements SlidingPanelLayout.PanelLaidOutListener {
        @Override
        public void onPanelLaidOut() {
            // Applies and clears any height stored by setSlidingPanelHeight and shows the pillar,
            // then removes itself so it runs only once.
            panelLaidOut = true;
            if (pendingPanelHeight >= 0) {
                slidingPanel.setPanelHeight(pendingPanelHeight);
                if (slidingPanel.getChildCount() > 1) {
                    slidingPanel.getChildAt(1).setVisibility(VISIBLE);
                }
                pendingPanelHeight = -1;
            }
            // clear listener because its intended purpose is done
            slidingPanel.setPanelLaidOutListener(null);
        }
    }

    private class InitialLayoutListener implements SlidingPanelLayout.PanelLaidOutListener {
        @Override
        public void onPanelLaidOut() {
            // Only marks the panel as laid out, so later setSlidingPanelHeight calls apply
            // immediately.
            panelLaidOut = true;
            // clear listener because its intended purpose is done
            slidingPanel.setPanelLaidOutListener(null);
        }
    }
}
