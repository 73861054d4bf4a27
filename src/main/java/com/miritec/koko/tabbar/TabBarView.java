/*
 * Tab bar screen view. It hosts tab views in tabRoot, overlays such as map options, the circle
 * switcher, plus and messaging in fullscreenRoot, a BottomBar, and a carousel of midboarding
 * cards. A tap on a tab asks the view presenter first; if the presenter refuses, the bar is set
 * back to the presenter's selected tab after a delay. The presenter in turn drives the view
 * through TabBarViewable to select tabs, slide the bar, push controllers, and show tour,
 * permission and settings dialogs. setPresenter must be called before the view is attached,
 * because attaching registers the view with that presenter.
 */
package com.miritec.koko.tabbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.MapTourAddMemberTopView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.base_ui.dialogs.MapTourDialog;
import com.miritec.koko.base_ui.dialogs.MapTourUpsellDialog;
import com.miritec.koko.circleswitcher.CircleSwitcherView2;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.messaging.MessagingView;
import com.miritec.koko.plus.PlusViewContract;
import com.miritec.koko.safety.dialog.MapViewLite;
import com.miritec.koko.tab.TabView;
import com.miritec.koko.tab.member.MemberTabView;
import com.miritec.koko.tabbar.midboarding.MidboardingCard;
import com.miritec.koko.tabbar.midboarding.MidboardingModel;
import com.miritec.koko.utilities.KokoDialogFactory;
import com.miritec.koko.utilities.MapBoundsUtils;
import com.miritec.koko.utilities.ProfileCellUtils;
import com.miritec.kokocore.card.CardCarouselLayout;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.card.CardPagerAdapter;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.utils360.error_handling.Preconditions;
import com.roughike.bottombar.BottomBar;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TabBarView extends CoordinatorLayout implements TabBarViewable {
    @BindView(R.id.tab_bar)
    BottomBar tabBar;
    @BindView(R.id.tab_root)
    ViewGroup tabRoot;
    @BindView(R.id.fullscreen_root)
    ViewGroup fullscreenRoot;
    @BindView(R.id.midboarding_carousel)
    CardCarouselLayout midboardingCarousel;
    /**
     * A new adapter is built on each attach, and the dismiss handler repopulates it from
     * midboardingModels.
     */
    MidboardingCardAdapter midboardingAdapter;

    private static final String TAG = "TabBarView";
    /**
     * Handler for the looper of the thread that creates the view; it posts the 300 ms tab reverts.
     */
    private Handler handler = new Handler();
    /**
     * One midboarding card is made per entry on each attach, so the carousel starts with four
     * cards.
     */
    protected final String[] placeholderTexts = {
            "Placeholder text 1\nsecond line",
            "Placeholder text 2\nsecond line",
            "Placeholder text 3\nsecond line",
            "Placeholder text 4\nsecond line"
    };
    /**
     * Number of tab views at the front of tabRoot. addChild inserts at this index, and showTab
     * toggles only the children below it.
     */
    private int tabViewCount = 0;
    private MapTourUpsellDialog upsellDialog;
    private MapTourDialog mapTourDialog;
    private MapTourDialog.Builder mapTourBuilder;
    private KokoDialog locationDialog;
    private KokoDialog locationSettingsDialog;
    private KokoDialog batterySaverDialog;
    private KokoDialog appOptimizationDialog;

    //for animation
    private ViewPropertyAnimatorCompat animator;
    /**
     * Shared by every bar animation; with the 600 ms duration set in prepareAnimator, the bar
     * eases into its new position.
     */
    private static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    /**
     * Null until the first attach; setMidboardingVisible treats null the same as an empty list.
     */
    private List<MidboardingCard> midboardingModels;


    TabBarPresenter2 presenter;

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills tabBar, tabRoot, fullscreenRoot and midboardingCarousel; the rest of this view
        // depends on them, so nothing may use them before inflation finishes.
        ButterKnife.bind(this);
    }

    @Override
    public View getView() {
        return this;
    }

    public void setPresenter(TabBarPresenter2 presenter) {
        this.presenter = presenter;
        // Registers the tab listeners immediately, which relies on tabBar having been bound in
        // onFinishInflate.
        bindTabBar();
    }

    @Override
    public void setTabBarVisible(boolean visible) {
        //assign view and its value to animate
        int tabBarHeight = Math.round(getContext().getResources().
                getDimension(com.roughike.bottombar.R.dimen.bb_height));
        // An offset of 0 returns the bar to its laid-out position; the bar height moves it down by
        // exactly its own height.
        int offset = visible ? 0 : tabBarHeight;
        animateTranslation(tabBar, offset);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Throws NullPointerException if setPresenter was not called before the view was attached.
        presenter.attachView(this);

        // placeholder model array
        midboardingModels = new ArrayList<>();
        // The list is rebuilt on every attach, so cards dismissed earlier come back after a detach
        // and reattach.
        for (int i = 0; i < placeholderTexts.length; i++) {
            midboardingModels.add(new MidboardingCard(R.drawable.midboarding_driver_protect,
                    placeholderTexts[i], R.string.add_people_action,
                    MidboardingModel.MidboardingType.ADD_PEOPLE));
        }

        midboardingAdapter = new MidboardingCardAdapter();
        midboardingAdapter.setActionListener(new CardPagerAdapter.CardActionListener() {
            @Override
            public void onPrimaryAction(CardItem model, int position) {
                String message = "clicked on card with model: " + model;
            }

            @Override
            public void onSecondaryAction(CardItem model, int position) {
                String message = "dismissed with model: " + model;

                // empty the carousel
                midboardingCarousel.setAdapter(null);

                // Remove the model at the position from existing models
                midboardingModels.remove(position);
                // Once the last card is gone, the carousel is hidden and keeps no adapter.
                if (midboardingModels.size() == 0) {
                    // hide the carousel and return
                    midboardingCarousel.setVisibility(GONE);
                    return;
                }
                refreshMidboardingCards();

                //populate carousel again
                midboardingCarousel.setAdapter(midboardingAdapter);
                midboardingAdapter.notifyDataSetChanged();

                // Keeps the pager on the card that moved into the dismissed slot, or on the new
                // last card. For example, with three cards, dismissing position 2 leaves two cards
                // and selects 1, while dismissing position 0 selects 0.
                int curPosition = position >= midboardingModels.size() ? position - 1 : position;
                midboardingCarousel.getViewPager().setCurrentItem(curPosition);
            }
        });

        // setup the carousel and set the initial model list
        refreshMidboardingCards();
        midboardingCarousel.setPageIndicatorBottomVisible(false);
        midboardingCarousel.setPageIndicatorTopVisible(true);
        midboardingCarousel.setPageIndicatorTopStringId(R.string.page_indicator_text);
        midboardingCarousel.setOnCardSelectedListener(curPosition -> {
            String message = "selected card at position: " + curPosition;
        });
        midboardingCarousel.setAdapter(midboardingAdapter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the view from the presenter; the midboarding list stays until the next
        // attach replaces it.
        presenter.detachView(this);
    }

    private void refreshMidboardingCards() {
        // Clears the adapter, then re-adds every model, so the adapter matches midboardingModels
        // in order.
        midboardingAdapter.clearCards();
        for (CardItem model : midboardingModels) {
            midboardingAdapter.addCard(model);
        }
    }

    private void bindTabBar() {
        // Passing true makes BottomBar call the select listener at once for the tab already
        // selected; a reselect goes through the same handler.
        tabBar.setOnTabSelectListener(this::onTabSelected, true);
        tabBar.setOnTabReselectListener(this::onTabSelected);
    }

    private void onTabSelected(int resId) {
        // The plus tab has no tab view, so it is handled separately and never reaches getTabIndex,
        // which rejects it.
        if (resId == R.id.tab_plus) {
            onPlusTabClicked();
        } else {
            int tabIndex = getTabIndex(resId);
            // The presenter decides whether the tap is accepted; if not, the bar is reset to the
            // presenter's tab after 300 ms.
            boolean itemSelected = presenter.isItemSelected(tabIndex);
            if (itemSelected) {
                showTab(resId);
            } else {
                handler.postDelayed(this::revertToCurrentTab, 300);
            }
        }
    }

    private void revertToCurrentTab() {
        // revert the BottomBar tab selection to the currently selected tab
        selectTab(presenter.getSelectedTab());
    }

    private void unbindTabBar() {
        // The listeners are cleared while selectTab changes the bar, so a programmatic change
        // neither calls onTabSelected nor asks the presenter again.
        tabBar.setOnTabSelectListener(null, false);
        tabBar.setOnTabReselectListener(null);
    }

    private void showTab(int selectedTabId) {
        int selectedTabIndex = getTabIndex(selectedTabId);
        // The child index must equal the TabType ordinal, so tab views must be added in TabType
        // order (people, places, safety, profile) for the right one to show.
        for (int i = 0; i < tabViewCount; i++) {
            View tabView = tabRoot.getChildAt(i);
            if (i == selectedTabIndex) {
                tabView.setVisibility(View.VISIBLE);
            } else {
                tabView.setVisibility(View.GONE);
            }
        }
    }

    private int getTabIndex(int tabId) {
        // Throws for the plus tab, which has no tab view to index.
        Preconditions.checkArgument(tabId != R.id.tab_plus);
        return getTabTypeIndex(tabId);
    }

    /**
     * Maps a BottomBar item id to its TabType ordinal, from 0 to 3; an unknown id is logged and
     * treated as people (0).
     */
    private int getTabTypeIndex(int tabId) {
        if (tabId == R.id.tab_people) {
            return TabType.TAB_PEOPLE.ordinal();
        } else if (tabId == R.id.tab_places) {
            return TabType.TAB_PLACES.ordinal();
        } else if (tabId == R.id.tab_safety) {
            return TabType.TAB_SAFETY.ordinal();
        } else if (tabId == R.id.tab_profile) {
            return TabType.TAB_PROFILE.ordinal();
        } else {
            L360Log.logError(TAG, "Unknown or invalid Tab ID value: " + tabId);
            return TabType.TAB_PEOPLE.ordinal();
        }
    }

    /**
     * Inverse of getTabTypeIndex: 0 is people, 1 places, 2 safety and 3 profile, matching TabType
     * order; any other value is logged and gives the people id.
     */
    private int getTabId(int tabType) {
        switch (tabType) {
            case 0:
                return R.id.tab_people;
            case 1:
                return R.id.tab_places;
            case 2:
                return R.id.tab_safety;
            case 3:
                return R.id.tab_profile;
            default:
                L360Log.logError(TAG, "Unknown or invalid Tab Position: " + tabType);
                return R.id.tab_people;
        }
    }

    /**
     * Returns a Surface rotation constant, not the current rotation. ROTATION_0 and ROTATION_180
     * become ROTATION_90, ROTATION_90 and ROTATION_270 become ROTATION_180, and any other value is
     * returned unchanged.
     */
    private int getOrientation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int orient = windowManager.getDefaultDisplay().getRotation();
        if ((orient == Surface.ROTATION_0) ||
                (orient == Surface.ROTATION_180)) {
            orient = Surface.ROTATION_90;
        } else if ((orient == Surface.ROTATION_90) ||
                (orient == Surface.ROTATION_270)) {
            orient = Surface.ROTATION_180;
        }
        return orient;
    }

    /**
     * Sets an absolute Y translation rather than a relative one, so repeated calls with the same
     * offset leave the view where it is.
     */
    private void animateTranslation(View view, int offset) {
        //prepare animator
        prepareAnimator(view);
        //animating it
        animator.translationY((float) offset).start();
    }

    private void prepareAnimator(View view) {
        // The animator is bound to the first view passed in; only tabBar is passed here. A later
        // call cancels any run in progress, so the new translation starts from wherever the bar
        // currently is.
        if (animator == null) {
            animator = ViewCompat.animate(view);
            animator.setDuration(600L);
            animator.setInterpolator(interpolator);
        } else {
            animator.cancel();
        }
    }

    @Override
    public Context getViewContext() {
        // Returns the hosting Activity rather than the view's own context; the tour dialogs take
        // their strings from it.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void addChild(MvpView childView) {
        View view = childView.getView();
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Checked before TabView so the member tab is anchored to the top of the tab bar.
        if (childView instanceof MemberTabView) {
            layoutParams.setAnchorId(tabBar.getId());
            layoutParams.anchorGravity = Gravity.TOP;
            view.setLayoutParams(layoutParams);
            // Inserting at tabViewCount keeps the tab views ahead of any other children of
            // tabRoot.
            tabRoot.addView(view, tabViewCount++);
        } else if (childView instanceof TabView) {
            view.setLayoutParams(layoutParams);
            tabRoot.addView(view, tabViewCount++);
        } else if (childView instanceof MapOptionsContract) {
            view.setLayoutParams(layoutParams);
            fullscreenRoot.addView(view);
        } else if (childView instanceof CircleSwitcherView2) {
            view.setLayoutParams(layoutParams);
            fullscreenRoot.addView(view);
        } else if (childView instanceof PlusViewContract) {
            view.setLayoutParams(layoutParams);
            fullscreenRoot.addView(view);
        } else if (childView instanceof MessagingView) {
            view.setLayoutParams(layoutParams);
            fullscreenRoot.addView(view);
        }
    }

    /**
     * A PlusViewContract view is taken from fullscreenRoot without touching the tab count. Any
     * other view is removed from tabRoot, or from fullscreenRoot when it is not in tabRoot.
     */
    @Override
    public void removeChild(MvpView childView) {
        if (childView instanceof PlusViewContract) {
            fullscreenRoot.removeView(childView.getView());
            return;
        }
        int childIndex = tabRoot.indexOfChild(childView.getView());
        // A view that is not in tabRoot is treated as an overlay and removed from fullscreenRoot.
        if (childIndex < 0) {
            fullscreenRoot.removeView(childView.getView());
            return;
        }
        // Only a view inside the counted range lowers the count; a tabRoot child beyond it leaves
        // the count unchanged.
        if (childIndex < tabViewCount) {
            tabViewCount--;
        }
        tabRoot.removeView(childView.getView());
    }

    /**
     * Removes from the highest index down so the remaining indices stay valid. The overlays in
     * fullscreenRoot go too: the next attachTabs adds them again.
     */
    @Override
    public void refresh() {
        for (int i = tabViewCount - 1; i >= 0; i--) {
            tabRoot.removeViewAt(i);
        }
        tabViewCount = 0;
        fullscreenRoot.removeAllViews();
    }

    @Override
    public void render(ViewState viewState) {
        // Nothing is pushed when no router encloses this view.
        Router router = ConductorUtils.findRouter(this);
        if (router != null) {
            // viewState must be a ControllerScreen, or this cast throws ClassCastException; the
            // screen's controller is pushed with a fade in both directions.
            router.pushController(RouterTransaction.with(((ControllerScreen) viewState).getController())
                    .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler())
                    .popChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler()));
        }
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void selectTab(int tabType) {
        // The listeners are removed so this selection does not come back through onTabSelected,
        // and they are restored at the end.
        unbindTabBar();

        // Compensate for plus tab offset
        tabBar.selectTabAtPosition(tabType >= 2 ? tabType + 1 : tabType);
        showTab(getTabId(tabType));

        bindTabBar();
    }

    public void onPlusTabClicked() {
        // When the sheet is not expanded, the plus selection is undone after 300 ms by reselecting
        // the presenter's tab; when it is expanded, the plus selection stays.
        if (!presenter.isSheetExpanded()) {
            handler.postDelayed(this::revertPlusTab, 300);
        }
    }

    private void revertPlusTab() {
        // revert the BottomBar tab selection to the currently selected tab
        selectTab(presenter.getSelectedTab());
    }

    @Override
    public void showAddMemberTour(View.OnClickListener primaryListener, MemberViewModel viewModel) {
        // Each call creates a new builder and dialog; the dialog is kept so dismissMapTours can
        // close it.
        mapTourBuilder = new MapTourDialog.Builder();
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then given the member's avatar for the top area of the tour.
        MapTourAddMemberTopView view = (MapTourAddMemberTopView) inflater.inflate(R.layout.map_tour_add_member_top_view, null);
        view.setAvatar(viewModel);
        mapTourDialog = mapTourBuilder.setView(view)
                .setTitle(getViewContext().getString(R.string.welcome_to_your_map))
                .setMessage(getViewContext().getString(R.string.now_lets_add_the_most_important_part_your_family))
                .setDismissListener(primaryListener)
                .build(getContext());
        mapTourDialog.showDialog();
    }

    @Override
    public void showAddPlaceTour(Consumer<KokoDialog> primaryListener) {
        mapTourBuilder = new MapTourDialog.Builder();

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.map_tour_add_place_top_view, null);
        mapTourDialog = mapTourBuilder.setView(view)
                .setTitle(getViewContext().getString(R.string.customize_your_map))
                .setMessage(getViewContext().getString(R.string.make_it_easy_with_places))
                .setActionText(getViewContext().getString(R.string.add_home))
                .setPrimaryAction(primaryListener)
                .build(getContext());
        mapTourDialog.showDialog();
    }

    @Override
    public void showUpsellDialog(View.OnClickListener dismissListener,
                                 View.OnClickListener closeListener,
                                 View.OnClickListener startTrialListener) {
        // Stored so dismissMapTours can close it together with the tour dialog.
        upsellDialog = new MapTourUpsellDialog(getContext());
        upsellDialog.setDismissListeners(dismissListener, closeListener);
        upsellDialog.setStartTrialListener(startTrialListener);
        upsellDialog.showDialog();
    }

    @Override
    public void dismissMapTours() {
        // Either dialog may never have been shown, hence the null checks; the fields are not
        // cleared, so a later call dismisses the same dialogs again.
        if (mapTourDialog != null) {
            mapTourDialog.dismissDialog();
        }
        if (upsellDialog != null) {
            upsellDialog.dismissDialog();
        }
    }

    @Override
    public void showDialogBackground() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The hosting activity shows the background view, so it must be a BaseActivity or the cast
        // throws.
        View view = inflater.inflate(R.layout.dialog_bg, null);
        ((BaseActivity) ViewUtils.getActivity(getContext())).showDialogView(view, true);
    }

    @Override
    public void removeDialogBackground() {
        ((BaseActivity) ViewUtils.getActivity(getContext())).removeAnimatedDialogView();
    }

    @Override
    public float getProfileCellHeight() {
        return ProfileCellUtils.getPillarProfileCellHeight(getContext());
    }

    @Override
    public void setMidboardingVisible(boolean visible) {
        // Shown only when requested and at least one card remains; before the first attach the
        // list is null and the carousel stays hidden.
        midboardingCarousel.setVisibility((visible && midboardingModels != null && midboardingModels.size() > 0) ?
                VISIBLE : GONE);
    }

    @Override
    public void showLocationDialog(Consumer<KokoDialog> primaryListener, Consumer<KokoDialog> secondaryListener) {
        // The dialog appears after 500 ms; a dismissLocationDialog call before then finds no
        // dialog, and the dialog still appears afterward.
        postDelayed(() -> createLocationDialog(primaryListener, secondaryListener), 500);
    }

    private void createLocationDialog(Consumer primaryListener, Consumer secondaryListener) {
        locationDialog = KokoDialogFactory.createLocationPermissionDialog(getContext(), primaryListener, secondaryListener);
        locationDialog.showDialog();
    }

    @Override
    public void dismissLocationDialog() {
        if (locationDialog != null) {
            locationDialog.dismissDialog();
            locationDialog = null;
        }
    }

    @Override
    public void showLocationSettingsDialog(Consumer<KokoDialog> okListener) {
        // Uses the same 500 ms delay, so dismissing before the dialog exists finds nothing to
        // dismiss.
        postDelayed(() -> createLocationSettingsDialog(okListener), 500);
    }

    private void createLocationSettingsDialog(Consumer okListener) {
        locationSettingsDialog = KokoDialogFactory.createLocationOffDialog(getContext(), okListener);
        locationSettingsDialog.showDialog();
    }

    @Override
    public void dismissLocationSettingsDialog() {
        // Dismissing also opens the system location settings screen, but only when a dialog was
        // showing.
        if (locationSettingsDialog != null) {
            locationSettingsDialog.dismissDialog();
            locationSettingsDialog = null;
            // go to location settings
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void showBatterySaverDialog(Consumer<KokoDialog> okListener) {
        postDelayed(() -> createBatterySaverDialog(okListener), 500);
    }

    private void createBatterySaverDialog(Consumer okListener) {
        batterySaverDialog = KokoDialogFactory.createBatterySaverDialog(getContext(), okListener);
        batterySaverDialog.showDialog();
    }

    @Override
    public void showAppOptimizationDialog(Consumer<KokoDialog> okListener) {
        postDelayed(() -> createAppOptimizationDialog(okListener), 500);
        // The show event is tracked when the dialog is requested, before the delayed dialog
        // actually appears.
        MetricsApi.trackEvent(getContext(), "app-optimization-popup-show");
    }

    private void createAppOptimizationDialog(Consumer okListener) {
        appOptimizationDialog = KokoDialogFactory.createBatteryOptimizationDialog(getContext(), okListener);
        appOptimizationDialog.showDialog();
    }

    @Override
    public void dismissBatterySaverDialog() {
        if (batterySaverDialog != null) {
            // go to battery saver settings
            Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            getContext().startActivity(intent);
            batterySaverDialog.dismissDialog();
            batterySaverDialog = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void dismissAppOptimizationDialog() {
        if (appOptimizationDialog != null) {
            appOptimizationDialog.dismissDialog();
            appOptimizationDialog = null;
            // launch the app optimization screen
            Activity activity = ViewUtils.getActivity(getContext());
            // With no activity, neither the action event nor the exemption request happens, though
            // the dialog has already been dismissed.
            if (activity != null) {
                MetricsApi.trackEvent(activity, "app-optimization-popup-action", "action", "change-now");
                AndroidUtils.requestIgnoreBatteryOptimizations(activity);
            }
        }
    }

    @Override
    public void showHelpAlertSent(MemberEntity memberEntity) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MapViewLite mapView = (MapViewLite) inflater.inflate(R.layout.dialog_map_view, null);
        MemberLocation memberLocation = null;
        // With no member or no location, the dialog still shows, using a map that has no position
        // or warning set.
        if (memberEntity != null) {
            memberLocation = memberEntity.getLocation();
            if (memberLocation != null) {
                LatLng position = new LatLng(memberLocation.getLatitude(), memberLocation.getLongitude());
                mapView.setWarn(true);
                mapView.setPosition(position);
            }
        }

        // The dialog is not stored in a field, so this view has no way to dismiss it; the user can
        // cancel it.
        KokoDialog.Builder builder = new KokoDialog.Builder();
        builder.setContentView(mapView)
                .setTitle(getContext().getString(R.string.help_alert_sent))
                .setBody(getContext().getString(R.string.help_alert_body))
                .setCancelable(true)
                .setClickable(true)
                .build(this.getViewContext())
                .showDialog();
    }

    /**
     * Passes the midboarding card layout and its view ids to CardPagerAdapter and adds no
     * behaviour of its own.
     */
    class MidboardingCardAdapter extends CardPagerAdapter {
        public MidboardingCardAdapter() {
            super(R.layout.view_midboarding_card,
                    R.id.card_view,
                    R.id.card_image,
                    0,
                    R.id.card_text,
                    R.id.card_subtext,
                    0,
                    R.id.card_dismiss_button);
        }
    }
}
