/*
 * Draws the circle switcher: a collapsed bar showing the active circle's name and an expandable
 * panel with the circle list, create and join buttons and a network banner. It forwards bar,
 * header and backdrop taps, circle picks and the create, join and invite buttons to the presenter
 * host, and receives state back through the CircleSwitcherView2 methods. expanded, activeCircle
 * and introShown are its own state: setViewState drives expanded, setActiveCircle keeps the label
 * and adapter selection in step, and hideContent decides when the whole view becomes visible. It
 * registers with the presenter host while attached to a window.
 */
package com.miritec.koko.circleswitcher;

import com.miritec.koko.R;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.circleswitcher.data.CircleData;
import com.miritec.koko.circleswitcher.data.CircleSwitcherAdapter;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.IntroUtils;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;

public class CircleSwitcherView extends FrameLayout implements CircleSwitcherView2 {
    private static final String TAG = "CircleSwitcherView";
    @BindView(R.id.circle_switcher_container)
    ViewGroup circleSwitcherContainer;
    @BindView(R.id.background_fade)
    ViewGroup backgroundFade;
    @BindView(R.id.collapsed_view)
    TextView collapsedView;
    @BindView(R.id.selection_view)
    ViewGroup selectionView;
    @BindView(R.id.circles_list)
    RecyclerView circlesRecyclerView;
    @BindView(R.id.switcher_header)
    View switcherHeader;
    @BindView(R.id.create_circle_button)
    Button createCircleButton;
    @BindView(R.id.join_circle_button)
    Button joinCircleButton;
    @BindView(R.id.cs_banner)
    View bannerView;
    /**
     * Run the first non-null compound drawable of collapsedView through its full level range, 0 to
     * 10000 and back, in 300 ms; they exist only when collapsedView has such a drawable.
     */
    private Animator showAnimator;
    private Animator hideAnimator;
    private CircleSwitcherAdapter circlesAdapter;
    /**
     * Top margin of the collapsed bar in pixels, status bar included on API 23 and up;
     * setBadgeCount offsets it and divides by it.
     */
    private int collapsedTopMargin;
    /**
     * Current panel state, changed only in setViewState; the collapsed click listener hands it to
     * the presenter host.
     */
    private boolean expanded;
    /**
     * Per-instance flag, so the intro is shown at most once for each view.
     */
    private boolean introShown;
    private CircleData activeCircle;

    private CircleSwitcherPresenter2 presenter;

    public CircleSwitcherView(Context context, CircleSwitcherPresenter2 presenter) {
        super(context, null);
        this.presenter = presenter;
        setupViews(context);
    }

    private View.OnClickListener collapsedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // only notifies the presenter, the view state is not changed here
            presenter.onViewStateChanged(expanded);
        }
    };
    private CircleSwitcherAdapter.OnCircleSelectedListener circleSelectionListener;

    private void setupViews(Context context) {
        inflate(context, R.layout.circle_switcher_view, this);
        ButterKnife.bind(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        circlesRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(context, linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(context.getResources().getDrawable(R2.drawable.linear_list_view_separator));
        circlesRecyclerView.addItemDecoration(dividerItemDecoration);
        circleSelectionListener = new CircleSwitcherAdapter.OnCircleSelectedListener() {
            @Override
            public void onCircleSelected(final CircleData circleData) {
                // The label and list selection update locally before the presenter host hears of
                // the pick.
                setActiveCircle(circleData);
                presenter.onCircleClicked(circleData);
            }
        };
        circlesAdapter = new CircleSwitcherAdapter(circleSelectionListener);
        // Must be set before setAdapter, because a RecyclerView adapter refuses to change its
        // stable-id mode once it has observers.
        circlesAdapter.setHasStableIds(true);
        circlesRecyclerView.setAdapter(circlesAdapter);
        circlesRecyclerView.setNestedScrollingEnabled(false);
        collapsedView.setOnClickListener(collapsedClickListener);
        backgroundFade.setOnClickListener(collapsedClickListener);
        switcherHeader.setOnClickListener(collapsedClickListener);

        // Status bar height is added on API 23 and up, the same rule used for the header height
        // and padding below; the check keeps setBadgeCount's division by this value away from
        // zero.
        collapsedTopMargin = getResources().getDimensionPixelSize(R2.dimen.circle_bar_margin_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            collapsedTopMargin += ViewUtils.getStatusBarHeight(context);
        }
        Preconditions.checkArgument(collapsedTopMargin > 0);
        ((RelativeLayout.LayoutParams) collapsedView.getLayoutParams()).setMargins(0,
                collapsedTopMargin, 0, 0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) switcherHeader.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R2.dimen.circle_bar_header);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutParams.height += ViewUtils.getStatusBarHeight(context);
        }
        int padding = getResources().getDimensionPixelSize(R2.dimen.circle_bar_padding_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            padding += ViewUtils.getStatusBarHeight(context);
        }
        switcherHeader.setPadding(0, padding, 0, 0);

        Drawable[] compoundDrawables = collapsedView.getCompoundDrawables();
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                showAnimator = ObjectAnimator.ofInt(drawable, "level", 0, 10000).setDuration(300);
                hideAnimator = ObjectAnimator.ofInt(drawable, "level", 10000, 0).setDuration(300);
                break;
            }
        }

        showContent();
    }

    @Override
    public void setViewState(boolean expanded) {
        // beginDelayedTransition records the current state, so the visibility changes below
        // animate: the panel fades and slides from the top, the backdrop fades, both over 300 ms
        // to match the drawable animators.
        TransitionManager.beginDelayedTransition(selectionView, new TransitionSet()
                .addTransition(new Fade())
                .addTransition(new Slide(Gravity.TOP))
                .setDuration(300));
        TransitionManager.beginDelayedTransition(backgroundFade, new TransitionSet()
                .addTransition(new Fade())
                .setDuration(300));

        this.expanded = expanded;
        if (!this.expanded) {
            // GONE removes the panels from layout; the two content description strings let
            // accessibility tools tell the states apart.
            selectionView.setVisibility(GONE);
            backgroundFade.setVisibility(GONE);
            collapsedView.setContentDescription("circle_switcher_collapsed");
        } else {
            selectionView.setVisibility(VISIBLE);
            backgroundFade.setVisibility(VISIBLE);
            collapsedView.setContentDescription("circle_switcher_expanded");
        }
        animateSelection(this.expanded);
    }

    private void animateSelection(boolean opening) {
        if (opening) {
            showAnimator.start();
        } else {
            hideAnimator.start();
        }
    }

    @Override
    public void showContent() {
        // Hidden until hideContent finds the circles loaded and fades the bar in.
        setVisibility(GONE);
    }

    @Override
    public void hideContent() {
        // Nothing is shown until the adapter has circles and a selected circle and the bar has a
        // name.
        if (!circlesAdapter.hasCircles() || !circlesAdapter.hasSelectedCircle() || TextUtils.isEmpty(collapsedView.getText())) {
            return;
        }
        // The first qualifying call shows the intro instead of setting the view VISIBLE; later
        // calls make it visible.
        if (!introShown) {
            introShown = true;
            IntroUtils.showIntro(this);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @OnClick({R.id.create_circle_button, R.id.join_circle_button, R.id.image_right})
    void onClickListener(View v) {
        String viewId = v.getId() + "  " + "id";
        // Dispatches by view id; the three ids are the ones bound through @OnClick above.
        if (v.getId() == R.id.create_circle_button) {
            presenter.onCreateCircle();
        } else if (v.getId() == R.id.join_circle_button) {
            presenter.onJoinCircle();
        } else if (v.getId() == R.id.image_right) {
            presenter.onInviteCircle();
        }
    }

    @Override
    public Context getViewContext() {
        // Returns the Activity resolved from this view's context rather than the context itself.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void addChild(MvpView child) {

    }

    @Override
    public void removeChild(MvpView child) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each window attach registers this view with the presenter host, and onDetachedFromWindow
        // removes it.
        presenter.attachView(this);
        hideSelectionIfCollapsed();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    private void hideSelectionIfCollapsed() {
        // On attach a collapsed panel is made INVISIBLE, keeping its layout space, whereas
        // setViewState(false) uses GONE.
        if (!expanded) {
            selectionView.setVisibility(INVISIBLE);
            backgroundFade.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setCircleData(ArrayList<CircleData> data) {
        circlesAdapter.setCircles(data);
    }

    @Override
    public void setActiveCircle(CircleData circleData) {
        // Skips work when the same id and name are already shown; circleData must not be null,
        // since its id and name are read.
        if (activeCircle != null && activeCircle.getId().equals(circleData.getId()) &&
                activeCircle.getName().equals(circleData.getName())) {
            return;
        }
        activeCircle = circleData;
        collapsedView.setText(circleData.getName());
        circlesAdapter.setSelectedCircleId(circleData.getId());
    }

    @Override
    public void setBadgeCount(int translationY) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) collapsedView.getLayoutParams();
        // E.g. with collapsedTopMargin 100 and translationY -40 the bar sits at 60 with alpha 0.6;
        // at translationY 0 it is back at 100, fully opaque and clickable again.
        int topMargin = collapsedTopMargin + translationY;
        params.setMargins(0, topMargin, 0, 0);
        collapsedView.setLayoutParams(params);
        collapsedView.setAlpha((float) topMargin / collapsedTopMargin);

        // clicks are only allowed while not translated
        if (translationY == 0) {
            collapsedView.setOnClickListener(collapsedClickListener);
        } else {
            collapsedView.setOnClickListener(null);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The flag maps to RED or GREEN for the banner helper; findViewById looks up the same
        // cs_banner view held in bannerView.
        NetworkManager.Status networkStatus = refreshing ? NetworkManager.Status.RED : NetworkManager.Status.GREEN;
        ViewUtils.setNetworkStatusVisibility(findViewById(R.id.cs_banner), null, networkStatus);
    }

    @Override
    public void setSwitcherEnabled(boolean enabled) {
        int yOffset;
        // getDimension is cast to int, which drops the fraction instead of rounding the way
        // getDimensionPixelSize does.
        int titleMarginTop = (int) getResources().getDimension(R2.dimen.circle_bar_margin_top);
        int bannerHeight = (int) getResources().getDimension(R2.dimen.circle_bar_layout_height);
        int bannerMarginTop = (int) getResources().getDimension(R2.dimen.banner_margin);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Enabled uses the profile_header_length_v2 dimension; disabled stacks the title
            // margin, bar height and banner margin, e.g. 16 + 48 + 8 plus a 24 pixel status bar
            // gives 96. Both add the status bar only on API 23 and up.
            yOffset = enabled
                    ? (int) getResources().getDimension(R2.dimen.profile_header_length_v2) + ViewUtils.getStatusBarHeight(getContext())
                    : titleMarginTop + bannerHeight + bannerMarginTop + ViewUtils.getStatusBarHeight(getContext());
        } else {
            yOffset = enabled
                    ? (int) getResources().getDimension(R2.dimen.profile_header_length_v2)
                    : titleMarginTop + bannerHeight + bannerMarginTop;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        layoutParams.setMargins(0, yOffset, 0, 0);
        bannerView.setLayoutParams(layoutParams);
    }
}
