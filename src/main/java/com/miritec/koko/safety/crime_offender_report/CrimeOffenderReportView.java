/*
 * Screen view hosting the crime map, the safety pillar bottom sheet, a tab strip and a details
 * container for child controllers. The presenter drives it through the `CrimeOffenderReportView2`
 * methods, and user actions (tabs, pillar items, redo search, location clicks) go back to the
 * presenter. Map padding is kept in one mutable `MapPadding`, updated on layout and tab changes
 * and published through `mapPaddingSubject`. Subscribers receive copies from that subject.
 * Transitions between the map and a tab's details pane block touches with `FLAG_NOT_TOUCHABLE` and
 * run 200 ms animations and delayed callbacks.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.android.material.appbar.AppBarLayout;
import com.jakewharton.rxbinding2.view.RxView;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.map.MapView2;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.koko.tab_view.TabUi;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.conductor.ConductorRouterHolder;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.safety.items.CrimeViewModel;
import com.miritec.safety.items.NoSafetyDataViewModel;
import com.miritec.safety.items.OffenderViewModel;
import com.miritec.safety.safety_pillar.SafetyPillar;
import com.miritec.safety.safety_pillar.SafetyPillarBehavior;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Objects;

public class CrimeOffenderReportView extends CoordinatorLayout implements CrimeOffenderReportView2, ConductorRouterHolder {
    /**
     * Shared duration for the details, tab and title transitions and for the delays that follow
     * them.
     */
    private static final int MILLISECONDS = 200;
    @BindView(R.id.view_toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_tab)
    TabUi crimesOffendersTab;
    @BindView(R.id.crimes_map_container)
    ViewGroup crimesMapContainer;
    @BindView(R.id.crime_offender_toolbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.crimes_pillar)
    SafetyPillar safetyPillar;
    @BindView(R.id.crimes_offenders_detail_container)
    FrameLayout detailsContainer;
    @BindView(R.id.crimes_offenders_redo_search_btn)
    Button redoSearchButton;
    @BindView(R.id.button_current_user_location)
    ImageView currentUserLocation;
    private CrimeOffenderReportPresenter presenter;
    /**
     * Stored so the same listener instance can be removed in `onAppBarPreDraw` and
     * `onDetachedFromWindow`.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Animation slideDownAnimation;
    /**
     * Null until `showLoading` runs, so `hideOptions`, `showMap`, `setSheetNoDataState` and
     * `showTab` require `showLoading` first.
     */
    private SafetyPillarBehavior pillarBehavior;
    private Window window;
    private final int edgePadding;
    /**
     * Base padding mutated in place by `onAppBarPreDraw`; `animateDetailsIn` works on a copy so
     * this base stays intact for `showMapReady`.
     */
    private final MapPadding mapPadding;
    private PublishSubject<MapPadding> mapPaddingSubject;
    /**
     * Set only by `updateConductorRouter` during `render`; `renderOverlay` uses whatever value it
     * left.
     */
    private Router router;
    private final Observable<Object> currentUserLocationClicks;
    private final int toolbarPadding;

    public void setPresenter(CrimeOffenderReportPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Observable<Object> getCurrentUserLocationClicks() {
        return currentUserLocationClicks;
    }

    public CrimeOffenderReportView(Context context) {
        this(context, null);
    }

    public CrimeOffenderReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrimeOffenderReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        slideDownAnimation = AnimationUtils
                .loadAnimation(getContext().getApplicationContext(),
                        R.anim.slide_down_from_bottom);
        // Inflation must precede `ButterKnife.bind`, and binding must precede `RxView.clicks`,
        // which needs the bound `currentUserLocation`.
        inflate(context, R.layout.crime_offender_report_view, this);
        ButterKnife.bind(this);
        // The view must be created with an `Activity` context, or this cast throws.
        window = ((Activity) getContext()).getWindow();
        // `share()` lets several subscribers use one click listener on the button instead of each
        // installing its own.
        this.currentUserLocationClicks = RxView.clicks(currentUserLocation).share();
        mapPaddingSubject = PublishSubject.create();
        // The int cast truncates; at density 2.0 this is 32 px, and `toolbarPadding` is 50 px.
        edgePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics());
        toolbarPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                25,
                getResources().getDisplayMetrics());
        int pillarHeight = getResources()
                .getDimensionPixelOffset(R.dimen.safety_pillar_inner_data_height);
        int additionalTopPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12,
                getResources().getDisplayMetrics());
        // Top starts at 0 and is replaced on the first pre-draw; at density 2.0 with a 200 px
        // pillar height the bottom is 200 + 32 + 24 = 256 px.
        mapPadding = new MapPadding(edgePadding,
                0, edgePadding,
                pillarHeight + edgePadding + additionalTopPadding);
        setupCrimesTab();
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.showKeyboard(this);
        setupToolbar();
        // Presenter must already be set via `setPresenter`, otherwise this throws
        // `NullPointerException`.
        presenter.attachView(this);
        preDrawListener = () -> onAppBarPreDraw();
        appBarLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // The top map padding follows the app bar once it has been laid out.
    private boolean onAppBarPreDraw() {
        // Example: app bar bottom 168 px plus 32 px edge padding gives top 200 px; this writes
        // into the shared padding before emitting it.
        mapPadding.top = appBarLayout.getBottom() + edgePadding;
        mapPaddingSubject.onNext(mapPadding);
        // Removing itself makes this run once per attach; returning `true` lets the pending draw
        // proceed.
        appBarLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        return true;
    }

    public void setupCrimesTab() {
        ViewGroup.LayoutParams layoutParams =
                new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.crimes_offenders_tab_height));
        crimesOffendersTab.setLayoutParams(layoutParams);
        crimesOffendersTab.applyStyle(getContext(), R.style.CrimeOffenderTabUiStyle);
        crimesOffendersTab.setVisibility(VISIBLE);
    }

    @Override public void onDetachedFromWindow() {
        crimesOffendersTab.setVisibility(GONE);
        super.onDetachedFromWindow();
        presenter.detachView(this);
        appBarLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private void setupToolbar() {
        appBarLayout.setTargetElevation(0);
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setVisibility(VISIBLE);
        toolbar.setTitle(R.string.feature_crime_reports);
    }

    @Override public void setCrimesOffendersTab(List<TabModel> crimesOffenders) {
        if (crimesOffenders != null) {
            // A null tab list leaves the current tabs unchanged.
            crimesOffendersTab.setTabModels(crimesOffenders, tabModel -> onTabClicked(tabModel));
        }
    }

    private void onTabClicked(TabModel tabModel) {
        presenter.onTabSelected(tabModel);
    }

    @Override
    public void showLoading() {
        safetyPillar.initialize();
        safetyPillar.setCrimeClickListener(crimeViewModel -> onCrimeClicked(crimeViewModel));
        safetyPillar.setOffenderClickListener(offenderViewModel -> onOffenderClicked(offenderViewModel));
        // The pillar's `CoordinatorLayout` params must carry a `SafetyPillarBehavior`, otherwise
        // this cast throws.
        pillarBehavior = (SafetyPillarBehavior) ((CoordinatorLayout.LayoutParams) safetyPillar.getLayoutParams())
                .getBehavior();
        pillarBehavior.setEventListener(presenter.getCore360Component());
        pillarBehavior.setBottomSheetCallback(new SafetyPillarBehavior.StateCallback() {
            // Both settled states show the map through the presenter; only collapsing hides it.
            @Override public void onPillarDataSettled(View bottomSheet) {
                presenter.setMapVisible(true);
            }

            @Override public void onPillarNoDataSettled(View bottomSheet) {
                presenter.setMapVisible(true);
            }

            @Override public void onPillarCollapsed(View bottomSheet) {
                presenter.setMapVisible(false);
            }
        });
    }

    private void onCrimeClicked(CrimeViewModel crimeViewModel) {
        presenter.onCrimesLoaded(crimeViewModel);
    }

    private void onOffenderClicked(OffenderViewModel offenderViewModel) {
        presenter.onOffendersLoaded(offenderViewModel);
    }

    @Override public void showDialog(String title, String message) {
        safetyPillar.setTitles(title, message);
    }

    @Override public void setNoDataSafetyPillar(NoSafetyDataViewModel data) {
        safetyPillar.setNoDataSafetyPillar(data);
        setSheetNoDataState();
    }

    @Override public void setCrimesPillarData(List<CrimeViewModel> crimes) {
        safetyPillar.setCrimesPillarData(crimes);
    }

    @Override
    public void showPillarData(List<CrimeViewModel> crimes, boolean hasPrev, boolean hasNext) {
        // Passing null for a missing previous or next page means the pillar gets no handler for
        // that direction.
        safetyPillar.setCrimesPillarDataWithNav(crimes,
                hasPrev ? view -> onCrimesPillarClicked(view) : null,
                hasNext ? view -> onOffendersPillarClicked(view) : null);
    }

    private void onCrimesPillarClicked(View view) {
        presenter.refresh3();
    }

    private void onOffendersPillarClicked(View view) {
        presenter.onLoadFailed();
    }

    @Override public void hideLoading() {
        safetyPillar.showEmptyState();
    }

    @Override public void centerMap() {
        // The guard keeps the button from being shown and given a listener again while it is
        // already visible.
        if (redoSearchButton.getVisibility() == GONE) {
            redoSearchButton.setVisibility(VISIBLE);
            redoSearchButton.setOnClickListener(view -> onRedoSearchClicked(view));
        }
    }

    private void onRedoSearchClicked(View view) {
        // Hides the button and drops its listener before telling the presenter, so a second tap
        // cannot repeat the request.
        hideCrimesOffendersLayer();
        presenter.onDataCleared();
    }

    @Override public void hideCrimesOffendersLayer() {
        redoSearchButton.setVisibility(GONE);
        redoSearchButton.setOnClickListener(null);
    }

    @Override public boolean isMapLoaded() {
        // Reports visibility of the details container, which `animateDetailsIn` sets to `VISIBLE`
        // and `hideDetailsContainer` sets to `GONE`.
        return detailsContainer.getVisibility() == VISIBLE;
    }

    @Override public void setOffendersPillarData(List<OffenderViewModel> offenderViewModels) {
        safetyPillar.setOffendersPillarData(offenderViewModels);
    }

    @Override public void addChild(MvpView view) {
        View subview = view.getView();

        // Map views fill the map container, options views are added through `ViewGroupUtils`, and
        // any other child type is ignored.
        if (view instanceof MapView2) {
            subview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            crimesMapContainer.addView(subview);
        } else if (view instanceof MapOptionsContract) {
            ViewGroupUtils.addMapOptionsView(this, (MapOptionsContract) view);
        }
    }

    @Override public void removeChild(MvpView view) {
        if (view instanceof MapView2) {
            // Clears the whole map container, not just this child, and only for `MapView2`.
            crimesMapContainer.removeAllViews();
        }
    }

    @Override public void refresh() {
        crimesMapContainer.removeAllViews();
    }

    @Override public Context getViewContext() {
        return getContext();
    }

    @Override
    public void render(ViewState viewState) {
        // Looks up the router again on every render, because the parent's top controller can
        // change between renders.
        updateConductorRouter();

        if (router == null) {
            return;
        }

        // Popping the current root first means the new controller replaces it instead of stacking
        // on it; the state must be a `ControllerScreen` or the cast throws.
        if (router.hasRootController()) {
            router.popCurrentController();
        }
        router.setRoot(RouterTransaction.with(((ControllerScreen) viewState).getController()));
    }

    @Override public void renderOverlay(ViewState viewState) {
        if (router == null) {
            return;
        }

        // Unlike `render`, this pushes on top of the existing stack and does not refresh the
        // router.
        router.pushController(RouterTransaction.with(((ControllerScreen) viewState).getController()));
    }

    @Override public void showTab(int crimeOffenderTab) {
        //noinspection ResourceType
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // `INVISIBLE` keeps the container laid out, so `animateDetailsIn` can read a real height
        // later.
        detailsContainer.setVisibility(INVISIBLE);
        hideOptions();
        //noinspection ResourceType
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new Handler().postDelayed(() -> animateDetailsIn(), MILLISECONDS);
        appBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        crimesOffendersTab.collapseTabs(MILLISECONDS);
        new Handler()
                .postDelayed(() -> setToolbarTitle(crimeOffenderTab), MILLISECONDS);
    }

    private void animateDetailsIn() {
        // The zero-duration move places the container its own height below its position before it
        // becomes visible, then it slides up to 0 over 200 ms.
        detailsContainer
                .animate()
                .translationY(detailsContainer.getHeight())
                .setDuration(0L)
                .start();
        detailsContainer.setVisibility(VISIBLE);
        detailsContainer
                .animate()
                .translationY(0f)
                .setDuration(MILLISECONDS)
                .start();

        // Example: details height 600 px and toolbar height 112 px at density 2.0 give bottom 600
        // and top 112 + 50 = 162; the shared base padding stays unchanged.
        MapPadding padding = MapPadding.copy(mapPadding);
        padding.bottom = detailsContainer.getHeight();
        padding.top = toolbar.getHeight() + toolbarPadding;
        mapPaddingSubject.onNext(padding);
    }

    private void setToolbarTitle(int crimeOffenderTab) {
        // The int is passed as a string resource id to `Toolbar.setTitle`.
        toolbar.setTitle(crimeOffenderTab);
        //noinspection ResourceType
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override public void showMapReady() {
        //noinspection ResourceType
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Re-emits the base padding, undoing the details-pane padding published by
        // `animateDetailsIn`.
        mapPaddingSubject.onNext(mapPadding);
        detailsContainer.startAnimation(slideDownAnimation);
        // Both delayed callbacks are posted with the same 200 ms delay; the container is hidden
        // first, then the title resets and touches are allowed again.
        new Handler().postDelayed(() -> hideDetailsContainer(), MILLISECONDS);
        appBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        crimesOffendersTab.expandTabs(MILLISECONDS);
        new Handler().postDelayed(() -> resetToolbarTitle(), MILLISECONDS);
    }

    private void hideDetailsContainer() {
        detailsContainer.setVisibility(GONE);
        // Runs `showMap`, which adds and clears the touch flag itself around the pillar state
        // change.
        showMap();
    }

    private void resetToolbarTitle() {
        toolbar.setTitle(R.string.feature_crime_reports);
        //noinspection ResourceType
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override public void hideOptions() {
        //noinspection ResourceType
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The flag is added and cleared within this same call, around the pillar state change.
        pillarBehavior.setState(4);
        //noinspection ResourceType
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override public void showMap() {
        //noinspection ResourceType
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        pillarBehavior.setState(6);
        //noinspection ResourceType
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override public void setSheetNoDataState() {
        //noinspection ResourceType
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        pillarBehavior.setState(7);
        //noinspection ResourceType
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    @Override public void onViewStarted() {
        // Starts fully transparent and fades in with the default animation duration;
        // `onViewStopped` does the reverse.
        currentUserLocation.setAlpha(0f);
        currentUserLocation.animate().alpha(1f);
    }

    @Override public void onViewStopped() {
        currentUserLocation.setAlpha(1f);
        currentUserLocation.animate().alpha(0f);
    }

    @Override public Observable<MapPadding> getMapPaddingUpdates() {
        // Each emission is copied, so subscribers never hold the mutable shared `mapPadding` that
        // later updates change in place.
        return mapPaddingSubject
                .map(MapPadding::copy)
                .hide();
    }

    private void updateConductorRouter() {
        Router parentRouter = ConductorUtils.findRouter((View) getParent());
        if (parentRouter != null) {
            List<RouterTransaction> parentBackstack = parentRouter.getBackstack();
            // The parent router's backstack must not be empty, since index size minus one is read;
            // an empty backstack makes this `get` throw.
            int parentTop = parentRouter.getBackstackSize() - 1;
            Controller parent = parentBackstack
                    .get(parentTop)
                    .controller();
            if (parent != null) {
                // The child router is hosted in `detailsContainer`, so controllers rendered here
                // appear in the details pane.
                setConductorRouter(parent.getChildRouter(detailsContainer));
            } else {
                setConductorRouter(null);
            }
        } else {
            setConductorRouter(null);
        }
    }

    @Override public Router getConductorRouter() {
        return router;
    }

    @Override public void setConductorRouter(Router router) {
        this.router = router;
    }

    @Override public View getView() {
        return this;
    }

    /**
     * Mutable padding values; the outer view writes the private fields directly, while outside
     * code only reads them through the getters.
     */
    public static class MapPadding {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public MapPadding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }

        @Override public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Requires the exact same class, so equality never holds with a subclass instance.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MapPadding that = (MapPadding) o;

            return getLeft() == that.getLeft()
                    && getTop() == that.getTop()
                    && getRight() == that.getRight()
                    && getBottom() == that.getBottom();
        }

        @Override public int hashCode() {
            // Uses the same four values as `equals`, keeping equal paddings at equal hash codes.
            return Objects.hash(getLeft(), getTop(), getRight(), getBottom());
        }

        @Override public String toString() {
            return "MapPadding[" +
                    "left: " + left +
                    ", top: " + top +
                    ", right: " + right +
                    ", bottom: " + bottom + "]";
        }

        /**
         * Field-by-field copy, used to emit snapshots and to derive the details-pane padding
         * without touching the original.
         */
        public static MapPadding copy(MapPadding mapPadding) {
            return new MapPadding(mapPadding.getLeft(),
                    mapPadding.getTop(),
                    mapPadding.getRight(),
                    mapPadding.getBottom());
        }
    }
}
