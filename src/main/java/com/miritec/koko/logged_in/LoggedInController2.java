/*
 * Runs the logged-in session: onStart reads settings, wipes the model store if a reset flag is
 * stored, then subscribes to the store's active identifier, activity lifecycle events, several
 * event-bus channels and the member, place, circle and flag streams before putting up the root or
 * onboarding screen. While the activity is resumed it sends repeated smart realtime requests for
 * the active circle, and restarts them when channel 1 carries a new circle id. Intents and channel
 * 14 bundles become workflows that run only after the router stacks are popped back to a single
 * root tab. setRouter and the map-tour setters must be called before onStart, which reads them;
 * onStop stops the realtime requests, calls dispose and reports INACTIVE through events().
 */
package com.miritec.koko.logged_in;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.arch.core.util.Function;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.root.push.WorkflowRouter;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;
import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.koko.utilities.AppboyUserAttributesUpdater;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.utils360.Optional;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LoggedInController2 extends BaseInteractor implements WorkflowRouter {

    /**
     * Log tag for the error logs written by hasCircles and onRealtimeFailure.
     */
    private static final String TAG = "d";
    public final LoggedInController navigator;
    /**
     * Set only in onCircleSwitched from channel 1 bundles; while it is null or empty no realtime
     * series is started.
     */
    String activeCircleId;
    Observable<NetworkManager.Status> networkStatus;
    private Context context;
    private final AnswersAdRepository mapCamera;
    private boolean shouldShowMapTour = false;
    private boolean mapTourIsAdmin = true;
    /**
     * One-shot switch: when true, the next identifier from the store is not saved to settings and
     * the flag drops back to false.
     */
    private boolean ignoreCircleChange = false;
    /**
     * When true, onStart shows onboarding instead of ensuring the root, and the map tour is never
     * shown.
     */
    private boolean mapTourSuppressed = false;
    private ModelStoreManager lifecycleHandler;
    private ModelStore activeCircleStore;
    private PublishSubject<ActivityEvent> activityEvents;
    private EventBus messenger;
    private KokoNetworkApi realtimeApi;
    private ShakeFeedbackManager metricsTracker;
    private MemberRepository metricsSource;
    private Flowable<List<CircleEntity>> circles;
    private AppboyInAppMessageManager inAppMessageManager;
    private AnalyticsTracker eventLogger;
    /**
     * Non-null from the start of a realtime series until stopRealtimeRequests clears it;
     * startRealtimeRequests uses it as its running guard.
     */
    private Disposable realtimeDisposable;
    /**
     * Maps an intent to a factory that builds a workflow from this router; a null result is
     * wrapped as an empty Optional in resolveWorkflow.
     */
    private final Function<Intent, Function<WorkflowRouter, Workflow<?, ?>>> intentToWorkflow;
    /**
     * Holds only the latest launchWorkflow subscription; each call overwrites it, so onStop can
     * dispose only the most recent one.
     */
    private Disposable intentDisposable;
    private int tabIndex;
    /**
     * A BehaviorSubject, so each subscriber to events() gets the current state at once; it starts
     * INACTIVE until onStart reports ACTIVE.
     */
    private BehaviorSubject<InteractorEvent> interactorEvents =
            BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    private PremiumInAppBillingManager billingManager;
    private AppboyUserAttributesUpdater memberStats;
    private Flowable<List<PlaceEntity>> places;
    private String selfMemberId;
    private Flowable<List<MemberEntity>> members;
    private final Observable<FeatureFlags> circleEvents;
    /**
     * Must be set before onStart, which passes it to the navigator, and before any workflow
     * launch, since awaitTransition reads its backstack.
     */
    private Router router;

    public void setRouter(Router router) {
        this.router = router;
    }

    public PremiumInAppBillingManager getBillingManager() {
        return billingManager;
    }

    public LoggedInController2(Scheduler subscribeScheduler, Scheduler observeScheduler, Context context, LoggedInController navigator, ModelStoreManager lifecycleHandler, ModelStore activeCircleStore, PublishSubject<ActivityEvent> activityEvents, EventBus messenger, KokoNetworkApi realtimeApi, ShakeFeedbackManager metricsTracker, MemberRepository metricsSource, Flowable<List<CircleEntity>> circles, AppboyInAppMessageManager inAppMessageManager, AnalyticsTracker eventLogger, Function<Intent, Function<WorkflowRouter, Workflow<?, ?>>> intentToWorkflow, Observable<NetworkManager.Status> status, PremiumInAppBillingManager billingManager, AppboyUserAttributesUpdater memberStats, Flowable<List<PlaceEntity>> places, String selfMemberId, Flowable<List<MemberEntity>> members, Observable<FeatureFlags> flags, AnswersAdRepository mapCamera) {
        super(subscribeScheduler, observeScheduler);
        this.context = context;
        this.navigator = navigator;
        this.lifecycleHandler = lifecycleHandler;
        this.activeCircleStore = activeCircleStore;
        this.activityEvents = activityEvents;
        this.messenger = messenger;
        this.realtimeApi = realtimeApi;
        this.metricsTracker = metricsTracker;
        this.metricsSource = metricsSource;
        this.circles = circles;
        this.inAppMessageManager = inAppMessageManager;
        this.eventLogger = eventLogger;
        this.intentToWorkflow = intentToWorkflow;
        this.networkStatus = status;
        this.billingManager = billingManager;
        this.memberStats = memberStats;
        this.places = places;
        this.selfMemberId = selfMemberId;
        this.members = members;
        this.circleEvents = flags;
        this.mapCamera = mapCamera;
    }

    public void setShouldShowMapTour(boolean shouldShowMapTour) {
        this.shouldShowMapTour = shouldShowMapTour;
    }

    public void setMapTourIsAdmin(boolean mapTourIsAdmin) {
        this.mapTourIsAdmin = mapTourIsAdmin;
    }

    public void setIgnoreCircleChange(boolean ignoreCircleChange) {
        this.ignoreCircleChange = ignoreCircleChange;
    }

    public void setMapTourSuppressed(boolean mapTourSuppressed) {
        this.mapTourSuppressed = mapTourSuppressed;
    }

    public Observable<NetworkManager.Status> getNetworkStatus() {
        return networkStatus;
    }

    /**
     * The reset check runs before any store subscription, so the wipe happens before the active
     * identifier is observed and the stores are bound.
     */
    private void subscribe() {
        // Any stored value, even empty, triggers the reset: the store is cleared, the flag
        // removed, and a clear marker is sent as the active circle id on channel 1.
        String resetKoko = SettingsProvider.getString(context, "reset_koko", null);
        if (resetKoko != null) {
            activeCircleStore.deleteAll(context);
            SettingsProvider.deleteByName(context, "reset_koko");
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ACTIVE_CIRCLE_ID", "VALUE_CLEAR_ACTIVE_CIRCLE_ID");
            messenger.emit(1, bundle);
        }

        // Every identifier the store reports is passed to onActiveCircleChanged, which saves it as
        // the active circle unless a one-shot skip is set.
        addDisposable(activeCircleStore.getUserIdentifier().subscribe(identifier -> onActiveCircleChanged(identifier)));
        lifecycleHandler.setParentIdObservable(activeCircleStore.getUserIdentifier());
        lifecycleHandler.bindStores();
        // The saved id defaults to the empty string, in which case selectCircle sends nothing up
        // front and only resolves an id from the circle list.
        selectCircle(SettingsProvider.getString(context, "active_circle_id", ""));

        addDisposable(activityEvents.subscribe(event -> onActivityEvent(event), error -> onRealmError(error)));

        // Channel 4 carries tab selections; they are handled on the observe scheduler.
        addDisposable(messenger.observe(4)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(bundle -> onTabSelected(bundle)));
        addDisposable(messenger.observe(1).subscribe(bundle -> onCircleSwitched(bundle)));
        addDisposable(messenger.observe(14).subscribe(bundle -> relaunchWithExtras(bundle)));
        addDisposable(places.subscribe(list -> updateCircleCount(list)));
        // firstElement means only the first channel 10 message loads the circles; later messages
        // on that channel are ignored.
        addDisposable(messenger.observe(10).firstElement().subscribe(bundle -> onCirclesRequested(bundle)));
        // Flattens each member list, keeps only the signed-in member, and drops emissions whose
        // admin flag has not changed; e.g. admin values true, true, false lead to setAdmin(true)
        // and then setAdmin(false) only.
        addDisposable(members.flatMapIterable(list -> membersAsIterable(list))
                             .filter(entity -> isSelfMember(entity))
                             .distinctUntilChanged((previous, current) -> haveSameAdminStatus(previous, current))
                             .subscribe(entity -> onMemberSelected(entity)));
        // When the flags change and are lead-gen, the member stream is searched for the signed-in
        // member; firstElement stops after the first match, so at most one ad fetch runs per
        // subscribe, and none if that member has no location.
        addDisposable(circleEvents.distinctUntilChanged()
                .filter(FeatureFlags::isLeadGen)
                .flatMap(flags -> loadMembers(flags))
                .flatMapIterable(list -> circlesAsIterable(list))
                .filter(entity -> isSelfMemberById(entity))
                .firstElement()
                .filter(entity -> hasLocation(entity))
                .map(MemberEntity::getLocation)
                .subscribe(memberLocation -> onMemberLocation(memberLocation)));
    }

    /**
     * The cast requires the identifier's value to be a String; it is stored under the
     * active_circle_id setting that subscribe reads back.
     */
    private void onActiveCircleChanged(Identifier identifier) throws Exception {
        if (!ignoreCircleChange) {
            SettingsProvider.setStrings(context,
                    new String[]{"active_circle_id", (String) identifier.getValue()});
        } else {
            ignoreCircleChange = false;
        }
    }

    /**
     * Both pause paths stop realtime requests; a finishing pause calls pause on the store manager
     * while any other pause calls stop. Resume starts both again, and a new intent is launched as
     * a workflow.
     */
    private void onActivityEvent(ActivityEvent event) throws Exception {
        switch (event.getActivityState()) {
            case ON_PAUSE:
                if (event.isFinishing()) {
                    lifecycleHandler.pause();
                } else {
                    lifecycleHandler.stop();
                }
                stopRealtimeRequests();
                break;
            case ON_RESUME:
                lifecycleHandler.start();
                startRealtimeRequests();
                break;
            case ON_NEW_INTENT:
                launchWorkflow(event.getData());
                break;
        }
    }

    /**
     * Any error from the activity event stream only logs an analytics event, and under RxJava
     * rules that subscription ends after the error.
     */
    private void onRealmError(Throwable error) throws Exception {
        eventLogger.logEvent("koko-realm-compact-error");
    }

    /**
     * Only selecting tab 0 requests display of an in-app message; the index is kept in tabIndex.
     */
    private void onTabSelected(Bundle bundle) throws Exception {
        tabIndex = bundle.getInt("KEY_TAB_INDEX_SELECTED");
        if (tabIndex == 0) {
            inAppMessageManager.requestDisplayInAppMessage();
        }
    }

    /**
     * Stopping first ends the old series, so the new one begins at tick 0 with the full 31
     * requests; if the new id is empty nothing restarts.
     */
    private void onCircleSwitched(Bundle bundle) throws Exception {
        stopRealtimeRequests();
        activeCircleId = bundle.getString("KEY_ACTIVE_CIRCLE_ID");
        startRealtimeRequests();
    }

    /**
     * Channel 14 bundles become intent extras and take the same route as new intents; onStart and
     * showMapTour also send on this channel.
     */
    private void relaunchWithExtras(Bundle bundle) throws Exception {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        launchWorkflow(intent);
    }

    /**
     * Stores the size of the places list as the place count each time the places stream emits.
     */
    private void updateCircleCount(List list) throws Exception {
        memberStats.setPlaceCount(list.size());
    }

    /**
     * The circles subscription is added to the disposables, so every later circles emission
     * recomputes the member count until dispose.
     */
    private void onCirclesRequested(Bundle bundle) throws Exception {
        addDisposable(circles.subscribe(list -> onCirclesLoaded(list)));
    }

    private void onCirclesLoaded(List list) throws Exception {
        updateMemberCount(list);
    }

    private boolean isSelfMember(MemberEntity entity) throws Exception {
        return entity.getId().getValue().equals(selfMemberId);
    }

    /**
     * Used as the distinctUntilChanged comparer, so two members with equal admin flags count as
     * the same emission.
     */
    private static boolean haveSameAdminStatus(MemberEntity previous, MemberEntity current) throws Exception {
        return previous.isAdmin() == current.isAdmin();
    }

    private void onMemberSelected(MemberEntity entity) throws Exception {
        memberStats.setAdmin(entity.isAdmin());
    }

    /**
     * The flags value is ignored; each lead-gen flags emission switches to the member stream.
     */
    private ObservableSource<List<MemberEntity>> loadMembers(FeatureFlags flags) throws Exception {
        return members.toObservable();
    }

    private boolean isSelfMemberById(MemberEntity entity) throws Exception {
        return entity.getId().getValue().equals(selfMemberId);
    }

    private static boolean hasLocation(MemberEntity entity) throws Exception {
        return entity.getLocation() != null;
    }

    private void onMemberLocation(MemberLocation memberLocation) throws Exception {
        mapCamera.fetchAd(memberLocation.getLatitude(), memberLocation.getLongitude());
    }

    /**
     * subscribe runs before navigation so the bus and stream handlers exist when the root screen
     * and map tour messages are sent.
     */
    @Override
    public void onStart() {
        eventLogger.setUserFlag("is_koko", true);
        subscribe();

        if (mapTourSuppressed) {
            navigator.showOnboarding(router).onStart();
        } else {
            navigator.ensureRoot(router);
        }

        metricsTracker.setMemberStore(metricsSource);
        interactorEvents.onNext(InteractorEvent.ACTIVE);

        // The map tour runs only if requested, enabled for some circle and not suppressed;
        // otherwise channel 14 gets a bundle with the map-tour flag false.
        if (shouldShowMapTour && Features.isEnabledForAnyCircle(context, "mapTourWorkflow") && !mapTourSuppressed) {
            showMapTour();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_MAP_TOUR_WORKFLOW", false);
            messenger.emit(14, bundle);
        }

        navigator.showPremium();
    }

    @Override
    public void onStop() {
        stopRealtimeRequests();
        dispose();
        interactorEvents.onNext(InteractorEvent.INACTIVE);

        // Checks isDisposed first so a launch that is already finished or cancelled is not
        // disposed twice.
        if (intentDisposable != null && !intentDisposable.isDisposed()) {
            intentDisposable.dispose();
        }

        navigator.dismissPremium();
    }

    /**
     * A non-empty id is sent on channel 1 at once; the circle list then checks it and may replace
     * it.
     */
    void selectCircle(String circleId) {
        if (!TextUtils.isEmpty(circleId)) {
            saveActiveCircle(circleId);
        }

        // take(1) reads only the first circle list; an empty list logs an error and emits nothing.
        // E.g. id "b" with circles [a, c] resolves to "a", which is then sent; id "a" resolves to
        // itself and nothing more is sent.
        addDisposable(
                circles.subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .take(1L)
                        .filter(circleList -> hasCircles(circleList))
                        .map(circlesNA -> resolveCircleId(circleId, circlesNA))
                        .subscribe(resolvedCircleId -> onCircleResolved(circleId, resolvedCircleId))
        );
    }

    private static boolean hasCircles(List circlesNA) throws Exception {
        boolean hasCircles = false;
        if (circlesNA.isEmpty()) {
            L360Log.logError(TAG, "No circles found.");
        } else {
            hasCircles = true;
        }
        return hasCircles;
    }

    // Falls back to the first circle when the requested id is not among the user's circles.
    private static String resolveCircleId(String circleId, List circlesNA) throws Exception {
        String resolvedCircleId;
        if (!CircleEntity.hasMatchingId(circlesNA, circleId)) {
            if (circlesNA.size() > 0) {
                CircleEntity firstCircle = ((CircleEntity) circlesNA.get(0));
                resolvedCircleId = firstCircle.getId().getValue();
            } else {
                resolvedCircleId = null;
            }
        } else {
            resolvedCircleId = circleId;
        }
        return resolvedCircleId;
    }

    /**
     * Sending only when resolution changed the id avoids repeating the message selectCircle
     * already sent for a valid id.
     */
    private void onCircleResolved(String circleId, String resolvedCircleId) throws Exception {
        if (resolvedCircleId != null) {
            if (!resolvedCircleId.equals(circleId)) {
                saveActiveCircle(resolvedCircleId);
            }
        }
    }

    /**
     * Channel 1 with KEY_ACTIVE_CIRCLE_ID is the same message onCircleSwitched consumes to
     * retarget realtime requests.
     */
    private void saveActiveCircle(String circleId) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACTIVE_CIRCLE_ID", circleId);
        messenger.emit(1, bundle);
    }

    /**
     * Counts members other than the user per circle: each circle adds its size minus one, so
     * circles of 3, 1 and 2 members give 2 + 0 + 1 = 3.
     */
    private void updateMemberCount(List<CircleEntity> list) {
        int memberCount = 0;
        for (CircleEntity circle : list) {
            memberCount += circle.getMembers().size() == 1 ? 0 : circle.getMembers().size() - 1;
        }
        memberStats.setMemberCount(memberCount);
    }

    // Sends a smart realtime request for the active circle every 20 seconds, 31 times in total.
    private void startRealtimeRequests() {
        // No-op while a series is running or no circle is active. Ticks run 0 to 30, the first at
        // once and each 20000 ms apart, so the last is at 600 s; the field stays set after the
        // series ends or fails, so a new one starts only after stopRealtimeRequests.
        if (realtimeDisposable == null && !TextUtils.isEmpty(activeCircleId)) {
            realtimeDisposable = Observable.intervalRange(0l, 31l, 0l, 20000l, TimeUnit.MILLISECONDS)
                    .flatMap(tick -> requestRealtime(tick))
                    .subscribe((Consumer<Object>) realtimeRequest -> onRealtimeSuccess(realtimeRequest), (Consumer<Throwable>) error -> onRealtimeFailure(error));

            // Also registered with the base disposables, so dispose in onStop covers it as well.
            addDisposable(realtimeDisposable);
        }
    }

    /**
     * The tick value is unused; activeCircleId is read at each tick, when the request is made.
     */
    private ObservableSource requestRealtime(Long tick) throws Exception {
        return realtimeApi.startSmartRealTime(activeCircleId).toObservable();
    }

    private static void onRealtimeSuccess(Object realtimeRequest) throws Exception {
        String message = "Smart Realtime Request successful " + realtimeRequest;
    }

    /**
     * Wraps the throwable so the log entry carries an exception with its localized message.
     */
    private static void onRealtimeFailure(Throwable error) throws Exception {
        Exception exception = new Exception(error);
        L360Log.logError(TAG, "Smart Realtime Request failed " + exception.getLocalizedMessage(), exception);
    }

    /**
     * Clearing the field lets the next startRealtimeRequests call begin a fresh series.
     */
    private void stopRealtimeRequests() {
        if (realtimeDisposable != null) {
            realtimeDisposable.dispose();
            realtimeDisposable = null;
        }
    }

    /**
     * A null mapping becomes an empty Optional instead of a null emission, which
     * Observable.fromCallable would reject.
     */
    private Optional resolveWorkflow(Intent intent) throws Exception {
        return Optional.ofNullable(intentToWorkflow.apply(intent));
    }

    /**
     * Resolves the intent to a workflow factory, waits until the router stacks are back at the
     * root tab, then subscribes to the workflow's values; the subscription is kept in
     * intentDisposable.
     */
    public void launchWorkflow(Intent intent) {
        intentDisposable = Observable.fromCallable((Callable<Optional<Function<WorkflowRouter, Workflow<?, ?>>>>) () -> resolveWorkflow(intent))
                .compose(Optional.OptionalTransformer.create())
                .flatMap(workflow -> observeWorkflow(workflow))
                .flatMap(workflow -> runWorkflow(workflow))
                .subscribe();
    }

    /**
     * Builds the workflow with this router and returns its values stream, which launchWorkflow
     * subscribes to.
     */
    private ObservableSource runWorkflow(Function workflow) throws Exception {
        return ((Workflow<?, ?>) workflow.apply(this)).values();
    }

    /**
     * Sends the map-tour flag and admin flag on channel 14, which relaunchWithExtras turns into a
     * workflow launch once subscribe has run.
     */
    public void showMapTour() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_MAP_TOUR_WORKFLOW", true);
        bundle.putBoolean("KEY_MAP_TOUR_IS_ADMIN", mapTourIsAdmin);
        messenger.emit(14, bundle);
    }

    @Override
    public Observable<InteractorEvent> events() {
        return interactorEvents;
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> getTabbarWorkflow(String id) {
        // Single.defer delays the refresh and circle switch until the workflow is subscribed, not
        // when it is built.
        return Workflow.of(Single.defer(() -> loadTabbarWorkflow(id)));
    }

    /**
     * Requests a refresh, switches circle if an id is given, and returns the tab bar view as the
     * single workflow item.
     */
    private SingleSource loadTabbarWorkflow(String id) throws Exception {
        lifecycleHandler.requestRefresh();
        if (!TextUtils.isEmpty(id)) {
            saveActiveCircle(id);
        }

        return Single.just(Workflow.Item.of(navigator.getTabBarView()));
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> getRootWorkflow() {
        // Deferred like the tab bar workflow, but with no refresh or circle switch.
        return Workflow.of(Single.defer(() -> loadRootWorkflow()));
    }

    private SingleSource loadRootWorkflow() throws Exception {
        return Single.just(Workflow.Item.of(navigator.getTabBarView()));
    }

    /**
     * Each subscriber runs awaitTransition on its own, so the stack popping happens once per
     * subscription.
     */
    private Observable<Function<WorkflowRouter, Workflow<?, ?>>> observeWorkflow(Function<WorkflowRouter, Workflow<?, ?>> workflow) {
        return Observable.create((ObservableOnSubscribe<Function<WorkflowRouter, Workflow<?, ?>>>) emitter -> awaitTransition(workflow, emitter));
    }

    // Pops the root router and the child routers of its first controller back to their roots,
    // then emits the workflow once only the single root tab is left.
    private void awaitTransition(Function workFlow, ObservableEmitter emitter) throws Exception {

        // One listener is shared by the root router and every child router it is added to, so
        // whichever pop completes last can emit.
        ControllerChangeHandler.ControllerChangeListener changeListener = new ControllerChangeHandler.ControllerChangeListener() {
            @Override
            public void onChangeStarted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {

            }

            @Override
            public void onChangeCompleted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {

                // Only pop transitions count, and only once one root entry is left and the first
                // child router also has one entry; then the listener removes itself from all
                // routers.
                if (!isPush && isSingleTab()) {
                    emitter.onNext(workFlow);
                    router.removeChangeListener(this);

                    for (Router childRouter : router.getBackstack().get(0).controller().getChildRouters()) {
                        childRouter.removeChangeListener(this);
                    }
                }
            }
        };

        // True when any pop was started on the root or a child router; in that case the emit is
        // left to the listener.
        boolean didTransitionChildRouters = false;
        if (router.getBackstackSize() > 1) {
            router.addChangeListener(changeListener);
            router.popToRoot();
            didTransitionChildRouters = true;
        }

        // Child routers of the root's first backstack entry are each popped only if they hold more
        // than one controller.
        for (Router childRouter : router.getBackstack().get(0).controller().getChildRouters()) {
            if (childRouter.getBackstackSize() > 1) {
                childRouter.addChangeListener(changeListener);
                childRouter.popToRoot();
                didTransitionChildRouters = true;
            }
        }

        // When nothing needed popping, no transition will fire, so the workflow is emitted at
        // once.
        if (!didTransitionChildRouters) {
            emitter.onNext(workFlow);
        }
    }

    /**
     * Only the first child router of the root entry is checked; other child routers are ignored.
     */
    private boolean isSingleTab() {
        // Precondition: the backstack is non-empty and its first entry has at least one child router.
        // Otherwise get(0) throws.
        return router.getBackstack().size() == 1 && router.getBackstack().get(0).controller().getChildRouters().get(0).getBackstackSize() == 1;
    }

    /**
     * Returns the list unchanged so flatMapIterable in the lead-gen chain can emit its elements
     * one by one.
     */
    private static Iterable<MemberEntity> circlesAsIterable(List list) throws Exception {
        return list;
    }

    /**
     * Returns the list unchanged so flatMapIterable in the admin-status chain can emit each
     * member.
     */
    private static Iterable<MemberEntity> membersAsIterable(List<MemberEntity> list) throws Exception {
        return list;
    }
}
