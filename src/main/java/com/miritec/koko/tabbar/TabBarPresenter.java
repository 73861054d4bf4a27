/*
 * Coordinates the app's bottom tab bar. It tracks which tab is selected, broadcasts each change as
 * a bundle on event bus channel 4, and reacts to bundles from other screens on channels 2, 14, 23,
 * 3, 31 and 26. It also reacts to activity lifecycle events such as permission results, resume and
 * stop. The location prompt and three view prompts (FUE, map tour, plus overlay) are queued so at
 * most one advances per check. As the TabBarNavigator, it returns deferred workflows that switch
 * tabs or open screens through the router and yield the next interactor. The prompt workflows
 * finish only when a prompt listener pushes the router presenter into tabSelectionSubject. Call
 * order is onCreate, onStart and onStop, then onPause; onStart's subscriptions are released in
 * onStop.
 */
package com.miritec.koko.tabbar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.circleswitcher.CircleSwitcherPresenter;
import com.miritec.koko.map.BaseMapPresenter;
import com.miritec.koko.plus.PlusInteractor;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractor;
import com.miritec.koko.safety.emergency_caller.workflow.EmergencyCallerWorkflow;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.tab.AbstractTabPresenter;
import com.miritec.koko.tab.member.workflow.MemberWorkflow;
import com.miritec.koko.tab.places2.PlacesTabWorkflow;
import com.miritec.koko.tab.safety.workflow.SafetyTabWorkflows;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;
import com.miritec.koko.circlecode.circlecodeinvite.workflow.InviteWorkflow;
import com.miritec.koko.circlecreate.workflow.CircleCreateWorkflow;
import com.miritec.koko.places.checkin.workflow.CheckInWorkflow;
import com.miritec.koko.places.home.routing.PlacesHomeWorkflow;
import com.miritec.koko.utilities.DefaultToggleState;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.ToggleState;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class TabBarPresenter extends BaseInteractor implements TabBarNavigator {

    public static final String TAG = "e";

    /**
     * Set once the location prompt has been shown, so showPendingPrompts skips it on later calls.
     * ON_STOP clears it together with the three pending flags below.
     */
    private boolean locationPromptShown = false;
    /**
     * Each pending flag means a ready listener was registered for that view prompt. On ON_RESUME,
     * a prompt whose flag is set but whose view no longer reports it pending is shown directly.
     */
    private boolean mapTourPending = false;
    private boolean plusOverlayPending = false;
    private boolean fuePending = false;
    private EventBus eventBus;
    private Flowable<MemberEntity> memberStream;
    /**
     * The trial button in the premium upsell pushes a PremiumCheckout request here; this class
     * only emits to it.
     */
    private PublishSubject<PremiumCheckout> premiumPurchaseSubject;
    private Observable<CircleEntity> circleStream;
    private Context context;
    private final AnalyticsTracker metrics;
    private Observable<ActivityEvent> activityEvents;
    private ModelStoreManager modelStoreManager;
    /**
     * Passed to the member view-model mapper when the add-family prompt is built.
     */
    private final String currentCircleId;
    /**
     * Receives a mirror of the premium-hook metric events with parallel name and value arrays, and
     * is also handed to each PremiumCheckout.
     */
    private final InAppMessenger analytics;

    /**
     * When set, tab selection changes are ignored.
     */
    boolean suppressTabChanges;
    /**
     * Tab index, with 0 for members, 1 for places, 2 for safety and 3 for settings, as the metric
     * names in selectTab show. Within this class only selectTab assigns it. The showTab calls
     * elsewhere leave it unchanged, so a broadcast made right after them sends whatever value is
     * held at that moment.
     */
    int selectedTab = 0;
    private List<AbstractTabPresenter> tabs = new ArrayList<>();
    /**
     * The add-home, add-family and upsell workflows each finish on the first value emitted here.
     * Being a PublishSubject, it keeps nothing, so only emissions made after a workflow subscribes
     * can finish it.
     */
    private PublishSubject<TabBarNavigator> tabSelectionSubject = PublishSubject.create();
    /**
     * Starts as INACTIVE so that a subscriber to events() receives the current lifecycle state at
     * once. It then flips to ACTIVE in onStart and back in onStop.
     */
    private BehaviorSubject<InteractorEvent> interactorEventSubject = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    /**
     * Enabled only while the members tab (0) is selected, and paused while the plus screen is open
     * or the bar is hidden. onMemberChanged changes suppressTabChanges only while this is enabled.
     */
    private ToggleState bottomBarState;
    /**
     * Captured from the context at construction. It is then updated on resume, on a permission
     * result, and when the location prompt is dismissed. The ON_RESUME branch uses it to refresh
     * circle data only once, on the not-granted to granted change.
     */
    private boolean permissionGranted;
    /**
     * A null value means no help alert subscription exists. subscribeHelpAlert subscribes only
     * when this is null, and onPause disposes it and resets it to null so a later call can
     * subscribe again.
     */
    private Disposable helpAlertSubscription;
    private FeatureFlags featureFlags;

    /**
     * Flag checks made through this interface. The instance built in the constructor queries
     * Features on every call, so a flag change takes effect at the next check.
     */
    interface FeatureFlags {
        boolean isTabMetricsEnabled();

        boolean isMidboardingEnabled();
    }

    /**
     * The last member emitted by memberStream since onCreate. It stays null until the stream
     * emits, and it is what the help-alert success screen is shown for.
     */
    private MemberEntity selectedMember;

    /**
     * Kept outside addDisposable. onPause is where this class disposes it, and the reference is
     * not cleared there.
     */
    private Disposable memberSubscription;

    public int getSelectedTab() {
        return selectedTab;
    }

    private final TabBarRouter router;
    private final TabBarViewPresenter tabBarView;

    /**
     * Besides storing its collaborators, the constructor reads the current location permission and
     * starts from a fresh DefaultToggleState. The feature flag lookups are bound to the given
     * context.
     */
    public TabBarPresenter(Scheduler subscribeScheduler, Scheduler observerScheduler,
                           TabBarRouter router, TabBarViewPresenter tabBarView,
                           EventBus eventBus,
                           Flowable<MemberEntity> memberStream,
                           PublishSubject<PremiumCheckout> premiumPurchaseSubject,
                           Observable<CircleEntity> circleStream,
                           Context context,
                           AnalyticsTracker metrics,
                           Observable<ActivityEvent> activityEvents,
                           ModelStoreManager modelStoreManager,
                           String currentCircleId,
                           InAppMessenger analytics) {
        super(subscribeScheduler, observerScheduler);

        this.router = router;
        this.tabBarView = tabBarView;
        this.eventBus = eventBus;
        this.memberStream = memberStream;
        this.premiumPurchaseSubject = premiumPurchaseSubject;
        this.circleStream = circleStream;
        this.context = context;
        this.metrics = metrics;
        this.activityEvents = activityEvents;
        this.modelStoreManager = modelStoreManager;
        this.currentCircleId = currentCircleId;
        permissionGranted = AndroidUtils.isLocationPermissionGranted(context);
        bottomBarState = new DefaultToggleState();
        featureFlags = new FeatureFlags() {
            @Override
            public boolean isTabMetricsEnabled() {
                return Features.isEnabledForAnyCircle(context, "kokoTabMetrics");
            }

            @Override
            public boolean isMidboardingEnabled() {
                return Features.isEnabledForAnyCircle(context, "kokoMidboardingQ219");
            }
        };
        this.analytics = analytics;
    }

    /**
     * Attaches the tab routers, shows the stored tab (0 on a fresh instance) and broadcasts it. It
     * then starts caching each member from memberStream into selectedMember, on the presenter's
     * schedulers.
     */
    @Override
    public void onCreate() {
        router.attachTabs();
        tabBarView.showTab(selectedTab);
        broadcastSelectedTab();
        memberSubscription = memberStream
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe((MemberEntity entity) -> {
                    selectedMember = entity;
                });
    }

    /**
     * Tears down what onCreate and subscribeHelpAlert set up. Nulling helpAlertSubscription lets
     * the next subscribeHelpAlert call subscribe again.
     */
    @Override
    public void onPause() {
        router.onTabSelected();
        tabs.clear();

        if (helpAlertSubscription != null && !helpAlertSubscription.isDisposed()) {
            helpAlertSubscription.dispose();
            helpAlertSubscription = null;
        }

        if (memberSubscription != null && !memberSubscription.isDisposed()) {
            memberSubscription.dispose();
        }
    }

    /**
     * Every subscription here goes through addDisposable, and onStop releases it with dispose(),
     * so each start and stop pair subscribes afresh. After signalling ACTIVE, it re-shows the
     * stored tab. The bottom bar is enabled only when that tab is 0.
     */
    @Override
    public void onStart() {
        addDisposable(eventBus.observe(2).subscribe(this::onTabBarToggle));
        addDisposable(eventBus.observe(14).subscribe(this::onMapTourWorkflowBundle));
        addDisposable(eventBus.observe(23).subscribe(this::onPlusScreenOpened));
        addDisposable(eventBus.observe(3).subscribe(this::onMemberSelectedBundle));
        addDisposable(eventBus.observe(31).subscribe(this::onPlusScreenToggled));
        addDisposable(eventBus.observe(26).subscribe(this::onSelectNewTab));
        // delayResumeEvent holds back only ON_RESUME, by one second. Because flatMap lets other
        // events pass at once, an ON_STOP arriving within that second is handled before the
        // delayed resume.
        addDisposable(activityEvents.flatMap(TabBarPresenter::delayResumeEvent).subscribe(this::onActivityEvent));

        interactorEventSubject.onNext(InteractorEvent.ACTIVE);

        tabBarView.showTab(selectedTab);
        bottomBarState.setEnabled(selectedTab == 0);
    }

    /**
     * A bundle without the key reads as false, which hides the tab bar.
     */
    private void onTabBarToggle(Bundle bundle) throws Exception {
        boolean showTabBar = bundle.getBoolean("KEY_TAB_BAR_TOGGLE");
        tabBarView.setTabBarVisible(showTabBar);
    }

    /**
     * When the map tour bundle reports that the tour is not running, the next queued prompt
     * advances. With midboarding on, midboarding is visible only on tab 0.
     */
    private void onMapTourWorkflowBundle(Bundle bundle) throws Exception {
        boolean isRunning = bundle.getBoolean("KEY_MAP_TOUR_WORKFLOW");

        if (!isRunning) {
            showPendingPrompts();
            if (featureFlags.isMidboardingEnabled()) {
                tabBarView.setMidboardingVisible(selectedTab == 0);
            }
        }
    }

    /**
     * The plus-open flag wins over the non-member flag. When neither key is true, nothing happens.
     */
    private void onPlusScreenOpened(Bundle bundle) throws Exception {
        if (bundle.getBoolean("KEY_PLUS_SCREEN_OPEN", false)) {
            router.openPlusScreen();
        } else if (bundle.getBoolean("KEY_NON_MEMBER_TAB_SELECTED", false)) {
            tabBarView.showTab(0);
            //Broadcast new tab.
            broadcastSelectedTab();
        }
    }

    private void onMemberSelectedBundle(Bundle bundle) throws Exception {
        // A missing key yields null. onMemberChanged compares it with Objects.equals, so null is
        // handled as an ordinary non-default member.
        onMemberChanged((MemberEntity) bundle.getParcelable("KEY_MEMBER_SELECTED"));
    }

    private void onPlusScreenToggled(Bundle bundle) throws Exception {
        // A missing key reads as false, which unpauses the bottom bar and re-shows the stored tab.
        onTabBarVisibilityChanged(bundle.getBoolean("KEY_PLUS_SCREEN_OPEN", false));
    }

    private void onSelectNewTab(Bundle bundle) throws Exception {
        // A missing index reads as 0, the members tab.
        final int newTab = bundle.getInt("KEY_SELECT_NEW_TAB_INDEX");
        tabBarView.showTab(newTab);
        broadcastSelectedTab();
    }

    /**
     * Only ON_RESUME is delayed, by 1000 ms, which gives a permission dialog time to close before
     * the resume checks run. All other states are re-emitted unchanged.
     */
    private static ObservableSource<ActivityEvent> delayResumeEvent(ActivityEvent event) throws Exception {
        if (event.getActivityState() == ActivityEvent.ActivityState.ON_RESUME) {
            return Observable.just(event).delay(1000L, TimeUnit.MILLISECONDS);
        } else {
            return Observable.just(event);
        }
    }

    private void onActivityEvent(ActivityEvent event) throws Exception {
        event.getActivityState().toString();
        // Any state other than the three handled below is ignored.
        switch (event.getActivityState()) {
            case ON_REQUEST_PERMISSION_RESULT:
                onRequestPermissionsResult(
                        event.getRequestCode(),
                        event.getPermissions(),
                        event.getGrantResults());
                break;
            // On resume, the location prompt is dismissed only if it was shown and the permission
            // is now granted. Circle data is refreshed only on the first change from not granted.
            // After that, each pending view prompt the view no longer reports as pending is shown.
            case ON_RESUME:
                Activity activity = tabBarView.getActivity();
                //check if user returned to the app after the permission-grant dialog
                if (locationPromptShown && AndroidUtils.isLocationPermissionGranted(activity)) {
                    tabBarView.dismissLocationPrompt();

                    //if we just now granted the permission, then do the stuff here
                    if (!permissionGranted) {
                        modelStoreManager.getCircleEntityObservable();
                        permissionGranted = true;
                    }
                }
                //Show pending prompt views if not yet shown.
                if (fuePending && !tabBarView.isFuePromptPending()) {
                    tabBarView.showFuePrompt();
                }
                if (mapTourPending && !tabBarView.isMapTourPending()) {
                    tabBarView.showMapTour();
                }
                if (plusOverlayPending && !tabBarView.isPlusOverlayPending()) {
                    tabBarView.showPlusOverlay();
                }
                break;
            case ON_STOP:
                // Clearing these lets the next map-tour end, after a restart, queue the prompts
                // again from the beginning.
                locationPromptShown = false;
                fuePending = false;
                mapTourPending = false;
                plusOverlayPending = false;
                break;
            default:
                //nothing
        }
    }

    /**
     * dispose() releases onStart's subscriptions along with those added by runPillarScroll and
     * runPremiumUpsell. INACTIVE then reaches events() subscribers.
     */
    @Override
    public void onStop() {
        dispose();
        interactorEventSubject.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    public Observable<InteractorEvent> events() {
        return interactorEventSubject;
    }

    @Override
    public Workflow<Workflow.NoValue, MemberWorkflow> memberTabWorkflow() {
        // Single.defer delays the tab switch until the workflow is subscribed, and reruns it on
        // each subscription. The same pattern holds for every workflow below except
        // premiumWorkflow.
        return Workflow.of(Single.defer(this::runMemberTab));
    }

    /**
     * If the members tab is already selected, this collapses the circle switcher and closes the
     * plus menu instead of switching. Either way it yields the member tab's interactor.
     */
    private SingleSource runMemberTab() throws Exception {
        if (selectedTab != 0) {
            tabBarView.showTab(0);
            //Broadcast new tab.
            broadcastSelectedTab();
        } else {
            resetTabOverlays();
        }
        return Single.just(Workflow.Item.of(
                router.getMemberTab().getInteractor()));
    }

    @Override
    public Workflow<Workflow.NoValue, PlacesTabWorkflow> placesTabWorkflow() {
        return Workflow.of(Single.defer(this::runPlacesTab));
    }

    /**
     * When places is already selected, nothing is broadcast and the activity tab presenter is
     * still returned. Otherwise the bundle it builds carries the same index key that
     * broadcastSelectedTab sends.
     */
    private SingleSource runPlacesTab() throws Exception {
        if (selectedTab != 1) {
            tabBarView.showTab(1);
            //Broadcast new tab.
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_TAB_INDEX_SELECTED", selectedTab);
            eventBus.emit(4, bundle);
        }
        return Single.just(Workflow.Item.of(
                router.getActivityTab().getPresenter()));
    }

    @Override
    public Workflow<Workflow.NoValue, PlacesTabWorkflow> circleTabWorkflow(String placeId) {
        return Workflow.of(Single.defer(() -> runPlaceTab(placeId)));
    }

    /**
     * Same as runPlacesTab, but it adds the place id to the channel 4 bundle. Example: with
     * selectedTab already 1 and placeId "p", no bundle is emitted, so the place id never reaches
     * the event bus.
     */
    private SingleSource runPlaceTab(String placeId) throws Exception {
        if (selectedTab != 1) {
            tabBarView.showTab(1);
            //Broadcast new tab.
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_TAB_INDEX_SELECTED", selectedTab);
            bundle.putString("KEY_PLACE_ID", placeId);
            eventBus.emit(4, bundle);
        }
        return Single.just(Workflow.Item.of(
                router.getActivityTab().getPresenter()));
    }

    @Override
    public Workflow<Workflow.NoValue, SafetyTabWorkflows> safetyTabWorkflow() {
        return Workflow.of(Single.defer(this::runSafetyTab));
    }

    /**
     * Switches to index 2 only if needed, then yields the safety tab's interactor.
     */
    private SingleSource runSafetyTab() throws Exception {
        if (selectedTab != 2) {
            tabBarView.showTab(2);
            //Broadcast new tab.
            broadcastSelectedTab();
        }
        return Single.just(Workflow.Item.of(
                router.getSafetyTab().getInteractor()));
    }

    /**
     * Shows the member the stream last gave, where the help alert was sent from.
     */
    private void openSelectedMemberProfile() {
        tabBarView.showHelpAlertSent(selectedMember);
    }

    /**
     * Allows only one help alert subscription at a time, and later streams are ignored until
     * onPause clears it. It is not registered with addDisposable, so onStop leaves it running.
     */
    void subscribeHelpAlert(Observable<EmergencyCallerInteractor.HelpAlertState> helpAlertStateStream) {
        if (helpAlertSubscription == null) {
            helpAlertSubscription = helpAlertStateStream.subscribe(this::onHelpAlertState);
        }
    }

    /**
     * SUCCESS shows the help-alert screen for selectedMember, and ERROR shows a failure message.
     * Any other state does nothing.
     */
    private void onHelpAlertState(EmergencyCallerInteractor.HelpAlertState state) throws Exception {
        if (EmergencyCallerInteractor.HelpAlertState.SUCCESS == state) {
            openSelectedMemberProfile();
        } else if (EmergencyCallerInteractor.HelpAlertState.ERROR == state) {
            tabBarView.showMessage(R.string.help_alert_failed, false);
        }
    }

    /**
     * Returns false only while tab changes are suppressed. Re-selecting the current tab still
     * rebroadcasts channel 4 and channel 22 and returns true, but skips metrics and the bottom bar
     * update. Example: with selectedTab 2 and newTab 2, index 2 is broadcast and
     * KEY_NON_MEMBER_TAB_SELECTED is true.
     */
    boolean selectTab(int newTab) {
        //Ignore tab-changes if a pseudo-switch is enabled.
        if (!suppressTabChanges) {
            if (newTab != selectedTab) {
                selectedTab = newTab;
                bottomBarState.setEnabled(selectedTab == 0);

                if (featureFlags.isTabMetricsEnabled()) {
                    switch (selectedTab) {
                        case 0:
                            metrics.logEvent("members-tab-viewed");
                            break;
                        case 1:
                            metrics.logEvent("places-tab-viewed");
                            break;
                        case 2:
                            metrics.logEvent("safety-tab-viewed");
                            break;
                        case 3:
                            metrics.logEvent("settings-tab-viewed");
                        default:
                            break;
                    }
                }
            }
            if (featureFlags.isMidboardingEnabled()) {
                tabBarView.setMidboardingVisible(selectedTab == 0);
            }
            //Broadcast new tab.
            broadcastSelectedTab();
            // Tells listeners on channel 22 whether a tab other than members is now selected.
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("KEY_NON_MEMBER_TAB_SELECTED",
                    selectedTab != 0);
            eventBus.emit(22, bundle);
            return true;
        }
        return false;
    }

    /**
     * Refused while tab changes are suppressed. Otherwise it opens the plus screen, pauses the
     * bottom bar and announces the open state on channel 31.
     */
    boolean activatePlusScreen() {
        if (!suppressTabChanges) {
            router.openPlusScreen();
            bottomBarState.setPaused(true);

            Bundle bundle = new Bundle(1);
            bundle.putBoolean("KEY_PLUS_SCREEN_OPEN", true);
            eventBus.emit(31, bundle);
            return true;
        }
        return false;
    }

    //Show pending popups, only 1 popup at a time in an order.
    private void showPendingPrompts() {
        // Checks in priority order: location permission, then FUE, map tour and plus overlay. Each
        // call advances at most one of them, and the flags stop a prompt from being queued twice.
        // Example: with the permission granted, FUE not yet queued and the view reporting FUE
        // pending, a FUE listener is registered and the map tour waits for the next call. That
        // call comes from a map-tour end or a permission grant.
        final Activity activity = tabBarView.getActivity();
        if (!locationPromptShown && !AndroidUtils.isLocationPermissionGranted(activity)) {
            tabBarView.showLocationPrompt(locationPromptOkListener, locationPromptDismissListener);
            locationPromptShown = true;
        } else if (!fuePending && tabBarView.isFuePromptPending()) {
            tabBarView.setFuePromptListener(this::onFueReady);
            fuePending = true;
        } else if (!mapTourPending && tabBarView.isMapTourPending()) {
            tabBarView.setMapTourListener(this::onMapTourReady);
            mapTourPending = true;
        } else if (!plusOverlayPending && tabBarView.isPlusOverlayPending()) {
            tabBarView.setPlusOverlayListener(this::onPlusOverlayReady);
            plusOverlayPending = true;
        }
    }

    /**
     * Each ready listener ignores its argument and shows its prompt when the view signals
     * readiness.
     */
    private void onFueReady(Object o) throws Exception {
        tabBarView.showFuePrompt();
    }

    private void onMapTourReady(Object o) throws Exception {
        tabBarView.showMapTour();
    }

    private void onPlusOverlayReady(Object o) throws Exception {
        tabBarView.showPlusOverlay();
    }

    /**
     * Callback invoked when the member been focused on has changed.
     */
    void onMemberChanged(MemberEntity member) {
        // Updated only while the bottom bar is enabled, so on tab 0. There, focusing any member
        // other than the map's default member locks tab switching, and returning to the default
        // member unlocks it. On other tabs the previous value is kept.
        if (bottomBarState.isEnabled()) {
            suppressTabChanges = !Objects.equals(member, BaseMapPresenter.DEFAULT_MEMBER);
        }
        if (featureFlags.isMidboardingEnabled()) {
            // Midboarding is hidden while a member is focused, even on tab 0.
            tabBarView.setMidboardingVisible(selectedTab == 0 && !suppressTabChanges);
        }
    }

    /**
     * Callback invoked when the state of the TabBar has changed.
     */
    void onTabBarVisibilityChanged(boolean isHidden) {
        // The tab is re-shown only when the toggle state reports itself unpaused after the update.
        bottomBarState.setPaused(isHidden);
        if (!bottomBarState.isPaused()) {
            tabBarView.showTab(selectedTab);
        }
    }

    /**
     * The OK button closes the prompt and then asks for fine location. The answer returns as an
     * ON_REQUEST_PERMISSION_RESULT event with request code 52.
     */
    private final Consumer<KokoDialog> locationPromptOkListener = new Consumer<KokoDialog>() {
        @Override
        public void accept(KokoDialog kokoDialog) throws Exception {
            handleDialog(kokoDialog);
        }

        public void handleDialog(KokoDialog dialog) {
            tabBarView.dismissLocationPrompt();
            requestLocationPermission();
        }
    };

    /**
     * Dismissing the prompt records the permission as not granted and refreshes circle data
     * without asking for the permission.
     */
    private final Consumer<KokoDialog> locationPromptDismissListener =
            new Consumer<KokoDialog>() {
                @Override
                public void accept(KokoDialog kokoDialog) throws Exception {
                    handleDialog(kokoDialog);
                }

                public void handleDialog(KokoDialog dialog) {
                    tabBarView.dismissLocationPrompt();
                    modelStoreManager.getCircleEntityObservable();
                    permissionGranted = false;
                }
            };

    /**
     * With no activity available, nothing is requested. The request code must stay equal to the
     * one onRequestPermissionsResult checks.
     */
    private void requestLocationPermission() {
        final Activity activity = tabBarView.getActivity();
        if (activity == null) {
            return;
        }
        AndroidUtils.requestPermissionsIfNeeded(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                52);
    }

    /**
     * Logs the action, closes the prompt and finishes the wait in runHomePrompt, the backWorkflow,
     * by emitting the router presenter.
     */
    private final Consumer<KokoDialog> addHomePromptListener = new Consumer<KokoDialog>() {
        @Override
        public void accept(KokoDialog kokoDialog) throws Exception {
            handleDialog(kokoDialog);
        }

        public void handleDialog(KokoDialog dialog) {
            metrics.logEvent("fue-addhome-prompt-action");
            tabBarView.dismissPrompt();
            tabSelectionSubject.onNext(router.getPresenter());
        }
    };

    /**
     * Finishes the wait in runPillarScroll, the dismissWorkflow, the same way the add-home
     * listener does.
     */
    private View.OnClickListener addFamilyPromptListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            metrics.logEvent("fue-addfamily-prompt-action");
            tabBarView.dismissPrompt();
            tabSelectionSubject.onNext(router.getPresenter());
        }
    };

    /**
     * Both upsell dismiss listeners finish the wait in runPremiumUpsell. They differ only in the
     * action attribute logged.
     */
    private View.OnClickListener plusUpsellDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            metrics.logEvent("fue-plusupsell-prompt-action", "action", "dismiss-x");
            tabBarView.dismissPrompt();
            tabSelectionSubject.onNext(router.getPresenter());
        }
    };

    private View.OnClickListener plusUpsellNoThanksListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            metrics.logEvent("fue-plusupsell-prompt-action", "action", "dismiss-no-thanks");
            tabBarView.dismissPrompt();
            tabSelectionSubject.onNext(router.getPresenter());
        }
    };

    /**
     * Upsell variant from the nativeFUEUpsell feature: variants 2 and 4 bill annually,
     * variants 3 and 4 offer driver protect.
     */
    private View.OnClickListener plusTrialClickListener = new View.OnClickListener() {
        // Variant mapping traced through the helpers: 1 gives a monthly plus plan, 2 an annual
        // plus plan, 3 a monthly driver-protect plan and 4 an annual driver-protect plan. Any
        // other value takes the monthly plus path. Example: variant 4 gives YEAR, TIER_2, sku
        // "driver-protect" and billing "annual".
        @Override
        public void onClick(View v) {
            int upsellVariant = Features.get(context, "nativeFUEUpsell");
            metrics.logEvent(isDriverProtectTier(upsellVariant)
                            ? "fue-driverupsell-prompt-action"
                            : "fue-plusupsell-prompt-action",
                    "action", "click-trial");
            // Overlays and the prompt are cleared before the checkout request is handed off.
            tabBarView.hideOverlays();
            tabBarView.dismissPrompt();
            // A completed purchase finishes the upsell workflow's wait. A cancelled one rebuilds
            // the same upsell with the same three listeners, so the workflow keeps waiting and the
            // user can retry.
            premiumPurchaseSubject.onNext(new PremiumCheckout(
                    isAnnualBilling(upsellVariant) ? CheckoutPremium.PlanType.YEAR : CheckoutPremium.PlanType.MONTH,
                    isDriverProtectTier(upsellVariant) ? CircleFeatures.PremiumTier.TIER_2 : CircleFeatures.PremiumTier.TIER_1,
                    new PremiumInAppBillingManager.IABListener() {
                        @Override
                        public void purchaseCompleted() {
                            tabBarView.dismissPrompt();
                            tabSelectionSubject.onNext(router.getPresenter());
                        }

                        @Override
                        public void purchaseCancelled() {
                            tabBarView.preparePrompt();
                            tabBarView.showPremiumUpsell(plusUpsellDismissListener, plusUpsellNoThanksListener, plusTrialClickListener);
                        }

                        @Override
                        public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo purchaseInfo) {
                        }

                        @Override
                        public void premiumStatusUpdated(PremiumStatus premiumStatus) {
                        }
                    },
                    tabBarView,
                    analytics,
                    context));

            // The variant is re-read into these strings so all three tracking calls below report
            // the same sku and billing frequency.
            String billingFrequency = isAnnualBilling(upsellVariant) ? "annual" : "monthly";
            String sku = isDriverProtectTier(upsellVariant) ? "driver-protect" : "plus";
            MetricsApi.trackEvent(context, "premium-hook-start-trial-tapped", "sku", sku);
            metrics.logEvent("premium-hook-start-trial-tapped",
                    "sku", sku,
                    "feature", isDriverProtectTier(upsellVariant) ? "driver-protect-summary" : "plus-summary",
                    "trigger", "fue",
                    "creative", "shield-icon-on-photo",
                    "selected-billing-frequency", billingFrequency);
            analytics.triggerEventWithAttributes("premium-hook-start-trial-tapped",
                    new String[]{"sku", "feature", "trigger", "creative", "selected-billing-frequency"},
                    new String[]{sku, isDriverProtectTier(upsellVariant) ? "driver-protect-summary" : "plus-summary", "fue", "shield-icon-on-photo", billingFrequency});

        }
    };

    /**
     * Sends the current selectedTab under KEY_TAB_INDEX_SELECTED on channel 4. Most tab changes in
     * this class end with this call.
     */
    private void broadcastSelectedTab() {
        //Broadcast new tab.
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TAB_INDEX_SELECTED", selectedTab);
        eventBus.emit(4, bundle);
    }

    /**
     * Only request code 52, the one requestLocationPermission uses, is handled. An empty result
     * array leaves permissionGranted unchanged. Only the first entry is checked, matching the
     * single permission requested.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 52) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //if the permission is granted now, then show pending prompts, if appropriate
                showPendingPrompts();
                context.sendBroadcast(SharedIntents.getAppIntent(context,
                        ".SharedIntents.LOCATION_PERMISSION_GRANTED"));
                modelStoreManager.getCircleEntityObservable();
                permissionGranted = true;
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
            }
        }
    }

    /**
     * Both overlays are checked before acting, because toggleMenu flips the plus menu. Calling it
     * on a closed menu would open it.
     */
    private void resetTabOverlays() {
        CircleSwitcherPresenter circleSwitcherPresenter = router.getCircleSwitcher().getListener();
        if (circleSwitcherPresenter.isOpen()) {
            circleSwitcherPresenter.setCollapsed(true);
        }
        PlusInteractor plusInteractor = router.getPlusTab().getPlusInteractor();
        if (plusInteractor.isOpen()) {
            plusInteractor.toggleMenu();
        }
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> selfWorkflow() {
        return Workflow.of(Single.defer(this::runSelf));
    }

    /**
     * Moves to the members tab if needed, then yields the router presenter, which continues the
     * navigator chain.
     */
    private SingleSource runSelf() throws Exception {
        if (selectedTab != 0) {
            tabBarView.showTab(0);
            //Broadcast new tab.
            broadcastSelectedTab();
        }
        return Single.just(Workflow.Item.of(
                router.getPresenter()));
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> dismissWorkflow() {
        return Workflow.of(Single.defer(this::runPillarScroll));
    }

    /**
     * Emits a scroll height of twice the pillar height on channel 5. For example, a pillar of 120
     * gives 240. It then shows the add-family prompt for the first member the stream emits, and
     * finishes when addFamilyPromptListener emits.
     */
    private SingleSource runPillarScroll() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putFloat("KEY_PILLAR_SCROLL_HEIGHT", tabBarView.getPillarHeight() * 2.0F);
        eventBus.emit(5, bundle);

        tabBarView.preparePrompt();
        addDisposable(memberStream
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::showFamilyPrompt));

        return tabSelectionSubject
                .map(Workflow.Item::of).firstOrError();
    }

    /**
     * Logs that the prompt was shown, then builds the member view model with the view's context
     * and the current circle id.
     */
    private void showFamilyPrompt(MemberEntity member) throws Exception {
        metrics.logEvent("fue-addfamily-prompt-shown");
        tabBarView.showAddFamilyPrompt(addFamilyPromptListener,
                MapperToMemberViewModel.mapMember(
                        member, tabBarView.getView().getViewContext(), currentCircleId, true, false));
    }

    @Override
    public Workflow<Workflow.NoValue, InviteWorkflow> circleCodeInviteWorkflow() {
        return Workflow.of(Single.defer(this::runCircleCodeInvite));
    }

    /**
     * Clears overlays before the router opens the circle code invite screen.
     */
    private SingleSource runCircleCodeInvite() throws Exception {
        tabBarView.hideOverlays();
        return Single.just(Workflow.Item.of(
                router.openCircleCodeInvite()));
    }

    @Override
    public Workflow<Workflow.NoValue, CircleCreateWorkflow> circleCreateWorkflow() {
        return Workflow.of(Single.defer(this::runCircleCreate));
    }

    /**
     * Opens circle creation through the router with no other changes to the tab bar.
     */
    private SingleSource runCircleCreate() throws Exception {
        return Single.just(Workflow.Item.of(
                router.openCircleCreate()));
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> backWorkflow() {
        return Workflow.of(Single.defer(this::runHomePrompt));
    }

    /**
     * Prepares and shows the add-home prompt, then waits for addHomePromptListener to emit the
     * router presenter.
     */
    private SingleSource runHomePrompt() throws Exception {
        tabBarView.preparePrompt();
        metrics.logEvent("fue-addhome-prompt-shown");
        tabBarView.showAddHomePrompt(addHomePromptListener);
        return tabSelectionSubject
                .map(Workflow.Item::of)
                .firstOrError();
    }

    @Override
    public Workflow<Workflow.NoValue, PlacesHomeWorkflow> placesHomeWorkflow() {
        return Workflow.of(Single.defer(this::runPlacesHome));
    }

    /**
     * Clears overlays, then yields the home interactor of the places tab.
     */
    private SingleSource runPlacesHome() throws Exception {
        tabBarView.hideOverlays();
        return Single.just(Workflow.Item.of(
                router.getActivityTab().getHomeInteractor()));
    }

    @Override
    public Workflow<Workflow.NoValue, EmergencyCallerWorkflow> emergencyCallerWorkflow() {
        return Workflow.of(Single.defer(this::runEmergencyCaller));
    }

    private SingleSource runEmergencyCaller() throws Exception {
        return Single.just(Workflow.Item.of(
                router.openEmergencyCaller()));
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> upsellWorkflow() {
        return Workflow.of(Single.defer(this::runPremiumUpsell));
    }

    /**
     * Reads only the first circle's premium status. onPremiumStatusChanged then either finishes
     * the wait at once or shows an upsell whose listeners finish it later.
     */
    private SingleSource runPremiumUpsell() throws Exception {
        addDisposable(
                circleStream
                        .firstElement()
                        .map(CircleEntity::isPremium)
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler()).subscribe(this::onPremiumStatusChanged));

        return tabSelectionSubject
                .map(Workflow.Item::of)
                .firstOrError();
    }

    private void onPremiumStatusChanged(Boolean isPremium) throws Exception {
        // A premium circle, or the nativeFUEUpsell feature turned off for the active circle, skips
        // the upsell and finishes the workflow. Example: a non-premium circle on variant 3 logs
        // "fue-driverupsell-prompt-shown", with sku "driver-protect" and billing "monthly".
        if (!isPremium && Features.isEnabledForActiveCircle(context, "nativeFUEUpsell")) {
            int upsellVariant = Features.get(context, "nativeFUEUpsell");
            tabBarView.preparePrompt();
            metrics.logEvent(isDriverProtectTier(upsellVariant)
                    ? "fue-driverupsell-prompt-shown"
                    : "fue-plusupsell-prompt-shown");
            String billingFrequency = isAnnualBilling(upsellVariant) ? "annual" : "monthly";
            String sku = isDriverProtectTier(upsellVariant) ? "driver-protect" : "plus";
            metrics.logEvent("premium-hook-viewed",
                    "sku", sku,
                    "feature", isDriverProtectTier(upsellVariant) ? "driver-protect-summary" : "plus-summary",
                    "trigger", "fue",
                    "creative", "shield-icon-on-photo",
                    "default-billing-frequency", billingFrequency);
            analytics.triggerEventWithAttributes("premium-hook-viewed",
                    new String[]{"sku", "feature", "trigger", "creative", "default-billing-frequency"},
                    new String[]{sku, isDriverProtectTier(upsellVariant) ? "driver-protect-summary" : "plus-summary", "fue", "purple-illustrated-carousel", billingFrequency});
            tabBarView.showPremiumUpsell(plusUpsellDismissListener, plusUpsellNoThanksListener, plusTrialClickListener);
        } else {
            tabSelectionSubject.onNext(router.getPresenter());
        }
    }

    /**
     * True for variants 3 and 4, which select TIER_2 and the driver-protect strings.
     */
    private boolean isDriverProtectTier(int upsellVariant) {
        return upsellVariant == 3 || upsellVariant == 4;
    }

    /**
     * True for variants 2 and 4, which select YEAR billing and "annual".
     */
    private boolean isAnnualBilling(int upsellVariant) {
        return upsellVariant == 2 || upsellVariant == 4;
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> onboardingWorkflow() {
        return Workflow.of(Single.defer(this::runMapTour));
    }

    /**
     * Emits running=false under the same channel and key that onMapTourWorkflowBundle reads, then
     * yields the router presenter.
     */
    private SingleSource runMapTour() throws Exception {
        tabBarView.hideOverlays();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_MAP_TOUR_WORKFLOW", false);
        eventBus.emit(14, bundle);
        return Single.just(Workflow.Item.of(
                router.getPresenter()));
    }

    @Override
    public Workflow<Workflow.NoValue, CheckInWorkflow> placesCheckinWorkflow() {
        return Workflow.of(Single.defer(this::runCheckin));
    }

    /**
     * Yields the check-in screen the router opens, without touching the tab bar.
     */
    private SingleSource runCheckin() throws Exception {
        return Single.just(Workflow.Item.of(router.openPlacesCheckIn()));
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> premiumWorkflow(CircleFeatures.PremiumTier tier) {
        // Not wrapped in defer; firstOrError still waits for subscription and takes only the first
        // circle. The workflow errors if the circle stream completes without emitting.
        return Workflow.of(
                circleStream
                        .map((CircleEntity entity) -> resolvePremiumFeature(tier, entity))
                        .firstOrError());
    }

    /**
     * A premium circle shows general benefits with a null feature. Otherwise TIER_1 highlights
     * crime reports and TIER_2 roadside assistance. Any other tier shows nothing, but the router
     * presenter is still returned.
     */
    private Workflow.Item<Workflow.NoValue, TabBarNavigator> resolvePremiumFeature(CircleFeatures.PremiumTier tier,
                                                                                   CircleEntity entity)
            throws Exception {

        if (entity.isPremium()) {
            router.showPremiumBenefits((CircleFeatures.PremiumFeature) null);
        } else if (tier == CircleFeatures.PremiumTier.TIER_1) {
            router.showPremiumBenefits(CircleFeatures.PremiumFeature.CRIME_REPORT);
        } else if (tier == CircleFeatures.PremiumTier.TIER_2) {
            router.showPremiumBenefits(CircleFeatures.PremiumFeature.ROADSIDE_ASSISTANCE);
        }

        return Workflow.Item.of(router.getPresenter());
    }
}
