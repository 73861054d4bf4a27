/*
 * Drives one member's profile pillar. It builds reactive streams for the selected member and the
 * signed-in (active) member, zips them into directions cells for the view, and routes view events
 * to navigation, analytics and premium upsells. Those events are record taps, nameplate clicks,
 * history actions, subscription changes and Wi-Fi reminder choices. onCreate must run before
 * onStart: it assigns selectedMemberStream, activeMemberStream and profileStream, which onStart
 * and the zip read. selectedMemberId must be set before either. Other screens are reached through
 * an EventBus, using integer channels and Bundle keys. onPause disposes subscriptions; onStop also
 * drops the broadcast receiver, bus subscriptions and the tab-bar subscription, then reports
 * INACTIVE.
 */
package com.miritec.koko.pillar_child.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.HistoryApiClient;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.history.flow.LaunchHistoryFlow;
import com.miritec.koko.map.BaseMapPresenter;
import com.miritec.koko.map.data.MapDataSource;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.workflow.TripDetailWorkflow;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.placesearch.PlaceSearchHelper;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.SingleSource;
import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Interactor behind the profile pillar; it also returns itself as the workflow item for history
 * and trip-detail launches.
 */
public class PillarChildProfilePresenter extends BaseInteractor
        implements LaunchHistoryFlow, MapDataSource, TripDetailWorkflow {

    /**
     * Checks whether one month history is enabled for a circle.
     */
    public static class HistoryFeatureChecker {
        private final Context appContext;
        public HistoryFeatureChecker(Context context) {
            this.appContext = context;
        }

        /**
         * @param circleId circle id for the circle where the feature might be availbale.
         * @return true if feature is enabled else false.
         */
        boolean isOneMonthHistoryEnabled(String circleId) {
            // Looks up the flag under the "skuOneMonthHistory" key scoped to the given circle; the
            // answer comes wholly from Features.
            return Features.isEnabled(appContext, "skuOneMonthHistory", circleId);
        }
    }

    /**
     * Tag passed to L360Log when saving a place fails.
     */
    private static final String LOG_TAG = "f";
    protected final Context appContext;
    /**
     * Router that opens the name-place flow, record details and premium upsells, and switches the
     * profile to another member.
     */
    private final ProfileRouter profileInteractor;
    protected final ProfilePresenter<ProfileView2> view;

    // Streams
    private io.reactivex.Observable<CircleEntity> circleStream;
    private Flowable<MemberEntity> activeMemberStream;
    /**
     * Null until onCreate calls subscribeSelectedMember; onStart, loadMemberWorkflow and the
     * profile zip all subscribe to it.
     */
    public Flowable<MemberEntity> selectedMemberStream;
    private final Flowable<List<PlaceEntity>> placesStream;
    private final io.reactivex.Observable<ProfileRecord> profileRecords;
    private final io.reactivex.Observable<PlaceViewModel> profileCellClicks;
    private final io.reactivex.Observable<IntHolder> historyActions;
    private final io.reactivex.Observable<Boolean> tabBarToggles;
    private final io.reactivex.Observable<FeatureFlags> subscriptionStream;
    /**
     * Assigned in onCreate and handed to the view there; it does no work until the view
     * subscribes.
     */
    private io.reactivex.Observable<DirectionsCellViewModel> profileStream;
    /**
     * Non-null only between registerUserLocatedReceiver and unregisterUserLocatedReceiver; the
     * null check on unregister depends on this.
     */
    private BroadcastReceiver userLocatedReceiver;

    // Models
    private final MemberRepository circleStore;
    private PlaceRepository placeStore;
    private final ModelStoreManager circleRepository;

    private List<PlaceEntity> places = new ArrayList<>();
    /**
     * Kept in its own field as well as the composite so finishRefresh can stop the 30 second wait
     * as soon as any outcome arrives.
     */
    private io.reactivex.disposables.Disposable memberRefreshDisposable;
    /**
     * Disposed in savePlace once the name-place flow yields an owner id.
     */
    private io.reactivex.disposables.Disposable placeCreateDisposable;
    /**
     * Shared by subscribeToRecord and subscribeRecordWorkflow; each assignment replaces the
     * previous handle.
     */
    private io.reactivex.disposables.Disposable recordDisposable;
    /**
     * Tab-bar subscription held outside addDisposable, so it is released only in tearDown.
     */
    private io.reactivex.disposables.Disposable interactorDisposable;
    private EventBus eventBus;
    private String activeCircleId;
    private String placeName;

    private final String className = PillarChildProfilePresenter.class.getSimpleName();
    private KokoNetworkApi apiClient;
    /**
     * Must be set through setSelectedMemberId before onCreate, because the member streams and
     * onStart read it.
     */
    protected CompoundCircleId selectedMemberId;
    /**
     * Starts from the stored active id; onCircleUpdated and loadDriveDetails keep its member part
     * and replace its circle part.
     */
    CompoundCircleId activeMemberId;
    private final AnalyticsTracker analytics;
    private final PublishSubject<PremiumCheckout> premiumSubject;
    /**
     * Null until subscriptionStream first emits; showExtendedHistoryPremium,
     * checkWeeklySummaryAccess and showWeeklySummaryPremium read it without a null check.
     */
    private FeatureFlags subscriptionStatus;
    /**
     * BehaviorSubject seeded with INACTIVE, so each subscriber to events() gets the current state
     * at once.
     */
    private io.reactivex.subjects.BehaviorSubject<InteractorEvent> interactorEvents =
            io.reactivex.subjects.BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    /**
     * Starts true so the first onStart does not re-announce the member; onPause clears it so the
     * next onStart emits the selected member on channel 3 once.
     */
    private boolean memberBundlePending =true;
    /**
     * Cleared when the map reports the default member; no shown code sets it back.
     */
    private boolean breadcrumbEnabled =true;
    /**
     * Limits the breadcrumb emission to once per start; onPause resets it.
     */
    private boolean breadcrumbShown;
    private boolean wifiAlertsEnabled;
    /**
     * Taken from the most recent selected-member update and used as the SMS recipient in
     * handleWifiReminderAction.
     */
    private String loginPhone;
    String premiumTag;
    /**
     * Compared in setOneMonthHistoryEnabled so the view refreshes only on a real change.
     */
    boolean oneMonthHistoryEnabled;
    HistoryFeatureChecker historyChecker;
    /**
     * Makes the doubled scroll-height emission happen at most once per presenter, whichever Wi-Fi
     * path shows the alert first.
     */
    private boolean scrollReported;
    /**
     * Ensures "history-viewed" is logged once per presenter, on the first scroll with a positive
     * offset.
     */
    private boolean historyViewTracked;
    private InAppMessenger tracker;
    private final PremiumInAppBillingManager billingManager;

    public CompoundCircleId getSelectedMemberId() {
        return selectedMemberId;
    }

    public void setSelectedMemberId(CompoundCircleId selectedMemberId) {
        this.selectedMemberId = selectedMemberId;
    }

    public String getActiveCircleId() {
        return activeCircleId;
    }

    public String getPremiumTag() {
        return premiumTag;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Only stores collaborators; nothing is subscribed here except building placesStream from the
     * repository. activeMemberId is read from ActiveCircleUtils before appContext is stored, using
     * the parameter.
     */
    protected PillarChildProfilePresenter(Scheduler subscribeScheduler,
                             Scheduler observeScheduler,
                             Context appContext,
                             ProfileRouter profileInteractor,
                             ProfilePresenter<ProfileView2> view,
                             io.reactivex.Observable<CircleEntity> circleStream,
                             EventBus eventBus,
                             ModelStoreManager storeManager,
                             MemberRepository memberRepository,
                             PlaceRepository placeRepository,
                             io.reactivex.Observable<ProfileRecord> profileRecords,
                             io.reactivex.Observable<PlaceViewModel> profileCellClicks,
                             io.reactivex.Observable<IntHolder> historyActions,
                             KokoNetworkApi apiClient,
                             AnalyticsTracker analytics,
                             PublishSubject<PremiumCheckout> premiumSubject,
                             io.reactivex.Observable<Boolean> tabBarToggles,
                             io.reactivex.Observable<FeatureFlags> subscriptionStream,
                             HistoryFeatureChecker historyChecker,
                             final boolean wifiAlertsEnabled , final InAppMessenger tracker,
                             final PremiumInAppBillingManager billingManager) {
        super(subscribeScheduler, observeScheduler);
        this.profileInteractor = profileInteractor;
        this.view = view;
        this.circleStream = circleStream;
        this.circleStore = memberRepository;
        this.circleRepository = storeManager;
        this.placeStore = placeRepository;
        this.eventBus = eventBus;
        this.activeMemberId = ActiveCircleUtils.getActiveCompoundCircleId(appContext);
        this.appContext = appContext;
        this.profileRecords = profileRecords;
        this.profileCellClicks = profileCellClicks;
        this.historyActions = historyActions;
        this.apiClient = apiClient;
        this.analytics = analytics;
        this.premiumSubject = premiumSubject;
        this.tabBarToggles = tabBarToggles;
        this.subscriptionStream = subscriptionStream;
        this.wifiAlertsEnabled = wifiAlertsEnabled;
        // A null checker falls back to one built on this presenter's appContext.
        if(historyChecker == null)
            this.historyChecker = new HistoryFeatureChecker(appContext);
        else
            this.historyChecker = historyChecker;
        this.placesStream = placeRepository.getAllPlaces();
        this.tracker = tracker;
        this.billingManager = billingManager;
    }

    /**
     * Convenience constructor: uses the default history checker and turns Wi-Fi alerts on.
     */
    protected PillarChildProfilePresenter(final Scheduler subscribeScheduler,
                             final Scheduler observeScheduler,
                             final Context appContext,
                             final ProfileRouter profileInteractor,
                             final ProfilePresenter<ProfileView2> view,
                             final io.reactivex.Observable<CircleEntity> circleStream,
                             final EventBus eventBus,
                             final ModelStoreManager storeManager,
                             final MemberRepository memberRepository,
                             final PlaceRepository placeRepository,
                             final io.reactivex.Observable<ProfileRecord> profileRecords,
                             final io.reactivex.Observable<PlaceViewModel> profileCellClicks,
                             final io.reactivex.Observable<IntHolder> historyActions,
                             final KokoNetworkApi apiClient,
                             final AnalyticsTracker analytics,
                             final PublishSubject<PremiumCheckout> premiumSubject,
                             final io.reactivex.Observable<Boolean> tabBarToggles,
                             final io.reactivex.Observable<FeatureFlags> subscriptionStream,
                             final InAppMessenger tracker,
                             final PremiumInAppBillingManager billingManager) {
        this(subscribeScheduler, observeScheduler, appContext, profileInteractor, view, circleStream, eventBus,
                storeManager, memberRepository, placeRepository, profileRecords, profileCellClicks, historyActions,
                apiClient,analytics, premiumSubject, tabBarToggles, subscriptionStream,null , true,
                tracker, billingManager);
    }

    private void showPlaceName(String placeName, int position) {
        // Skips empty names and negative positions, so a cell at position -1 shows nothing.
        if (!TextUtils.isEmpty(placeName) && position >= 0) {
            view.showPlaceName(placeName, position);
        }
    }

    /**
     * Order matters: both member streams must be assigned before subscribeProfileStream, whose
     * create callback zips them when the view subscribes. The scroll listener is registered here
     * and not in onStart. The final call emits three times the pillar height on channel 5.
     */
    @Override
    public void onCreate(){
        subscribeSelectedMember();
        subscribeActiveMember();
        registerScrollListener();
        subscribeProfileStream();
        this.view.setProfileStream(profileStream);
        sendScrollHeight(3f);
    }

    /**
     * Starts the name place flow and saves the place
     *
     * @param profileCell profile cell view model
     */
    private void createPlaceFromCell(PlaceViewModel profileCell) {
        LatLng placeLatLng = profileCell.getLocation();
        // A cell without a location cannot become a place, so only a failure is logged and no flow
        // opens.
        if (placeLatLng != null) {
            final PlaceSearchResult place = new PlaceSearchResult(
                    new Identifier("temp"), PlaceSearchResult.PlaceSearchType.USER_CREATED,
                    null, profileCell.getName(), placeLatLng.latitude, placeLatLng.longitude);
            // The name-place flow emits the chosen owner id; savePlace then builds and stores the
            // entity.
            placeCreateDisposable = profileInteractor.openNamePlace(place, selectedMemberId.getValue(), activeCircleId)
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .subscribe(placeOwnerId -> savePlace(place, profileCell,placeOwnerId));
        } else {
            analytics.logEvent("nameplace-result", "type", "fail");
        }
    }

    private void savePlace(PlaceSearchResult place, final PlaceViewModel profileCell, String placeOwnerId)
            throws Exception {
        // Stops listening after the first owner id, so later emissions from the flow cannot save
        // the same place twice.
        placeCreateDisposable.dispose();
        profileInteractor.closeNamePlace();
        final PlaceEntity placeEntity = PlaceSearchHelper.toPlaceEntity(place, activeCircleId,
                selectedMemberId.getValue(), placeOwnerId);
        // The fullscreen progress shown here is cleared by handlePlaceResult once the state leaves
        // PENDING, or by onPlaceError.
        setLoadingState(true);

        // addPlace may emit several Results, for example PENDING and then SUCCESS, and each goes
        // through handlePlaceResult.
        addDisposable(placeStore.addPlace(placeEntity)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(placeResult -> handlePlaceSaveResult(profileCell, placeResult),
                        e -> onPlaceError(e)));
    }

    private void handlePlaceSaveResult(PlaceViewModel profileCell, Result<PlaceEntity> placeResult)
            throws Exception {
        handlePlaceResult(placeResult, profileCell.getPosition());
    }

    /**
     * PENDING leaves the spinner on; any other state hides it. SUCCESS at position 0 fetches the
     * circle and refreshes cell 0, while SUCCESS at position 3 writes the entity's name into cell
     * 3. ERROR logs a failure and shows the connection toast.
     */
    public void handlePlaceResult(Result<PlaceEntity> placeResult, int position) {
        Result.State state = placeResult.getState();
        String message = state + " prev " + placeResult.getNewEntity()+" curr "+placeResult.getOldEntity();
        if (!state.equals(Result.State.PENDING)) {
            setLoadingState(false);
        }
        if (placeResult.getState().equals(Result.State.SUCCESS)) {
            //Success
            analytics.logEvent("nameplace-result", "type", "success");
            if (position == 0) {
                circleRepository.getCircleEntityObservable()
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .subscribe(circle -> selectTab(position, circle));
            } else {
                showPlaceName(placeResult.getOldEntity().getName(), position);
            }
        } else if (placeResult.getState().equals(Result.State.ERROR)) {
            //Failure
            analytics.logEvent("nameplace-result", "type", "fail");
            view.showToast(R.string.connection_error_toast, false);
        }
    }

    /**
     * The circle only triggers the refresh; just the cell position reaches the view.
     */
    private void selectTab(int position, CircleEntity circle) throws Exception {
        view.updateCell(position);
    }

    private void onPlaceError(Throwable e) {
        analytics.logEvent("nameplace-result", "type", "fail");
        setLoadingState(false);
        view.showToast(R.string.connection_error_toast, false);
        L360Log.logError(LOG_TAG, e.getMessage());
    }

    /**
     * Hands the view its inputs, then subscribes to every view and bus stream, almost all through
     * addDisposable so onPause can drop them. Viewing someone else watches that member's Wi-Fi
     * state; viewing yourself polls this device's Wi-Fi. It ends by re-reading the one-month flag
     * and reporting ACTIVE.
     */
    @Override
    public void onStart() {
        view.setPlaceName(placeName);
        view.setTabBarToggles(tabBarToggles);
        view.setSelectedMemberStream(selectedMemberStream);

        // 3: member selected on the map
        eventBus.subscribe(3, this,
                bundle -> onMemberSelectedBundle(bundle));
        // True on the first start; after a pause it is false, so the latest selected member is
        // re-emitted once.
        if(!memberBundlePending) {
            addDisposable(selectedMemberStream
                    .take(1L)
                    .subscribe(member -> requestMemberSelection(member)));
        }
        // distinctUntilChanged stops repeated values from re-emitting the same tab-bar state on
        // the bus.
        interactorDisposable = tabBarToggles.distinctUntilChanged()
                .subscribe(isShowing -> setTabBarVisibility(isShowing));

        // The view may return null for either event source; that subscription is then skipped.
        io.reactivex.Observable<Boolean> triggers = view.getEndOfHistoryEvents();
        if (triggers != null) {
            addDisposable(triggers.observeOn(getObserveScheduler())
                    .subscribe(status -> showExtendedHistoryPremium(status)));
        }

        // Only the first circle is used to set premiumTag, activeCircleId and the circle part of
        // activeMemberId.
        addDisposable(circleStream.firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(circle -> onCircleUpdated(circle)));

        addDisposable(profileCellClicks
                .subscribe(cellViewModel -> onHistoryNameplateClicked(cellViewModel)));

        // Records the filter rejects go no further: a weekly report for a non-subscriber shows the
        // upsell instead. Accepted weekly reports are logged as taps, and every accepted record
        // opens its detail.
        addDisposable(profileRecords
                .filter(profileRecord -> checkWeeklySummaryAccess(profileRecord))
                .doOnNext(profileRecord -> trackWeeklyReportTap(profileRecord))
                .subscribe(profileRecord -> subscribeToRecord(profileRecord)));

        addDisposable(historyActions
                .subscribe(intHolder -> onHistoryAction(intHolder)));

        addDisposable(subscriptionStream
                .subscribe(subscriptionStatus -> onSubscriptionUpdated(subscriptionStatus)));

        io.reactivex.Observable<Integer> dlgActions = view.getWifiReminderActions();
        if (dlgActions != null) {
            addDisposable(dlgActions.observeOn(getObserveScheduler())
                    .subscribe(actionId -> handleWifiReminderAction(actionId)));
        }
        // Compares the compound ids, so the same member in a different circle counts as another
        // member.
        if (!activeMemberId.equals(selectedMemberId)) {
            loadMemberWorkflow();
        } else {
            startWifiPolling();
        }

        refreshOneMonthHistoryFlag();
        interactorEvents.onNext(InteractorEvent.ACTIVE);
    }

    /**
     * A real member other than the current one is logged and switched to, and this presenter is
     * torn down. The default member disables the breadcrumb and tells the view. A null member, or
     * the one already selected, changes nothing.
     */
    private void onMemberSelectedBundle(Bundle bundle) throws Exception {
        final MemberEntity member = bundle.getParcelable("KEY_MEMBER_SELECTED");
        if (!Objects.equals(member, BaseMapPresenter.DEFAULT_MEMBER) && member != null &&
                !member.getId().equals(selectedMemberId)) {
            analytics.logEvent("member-selected", member.getId().toString());
            profileInteractor.switchToMember(member.getId(), member.getFirstName());
            tearDown();
        } else if (Objects.equals(member, BaseMapPresenter.DEFAULT_MEMBER)) {
            breadcrumbEnabled = false;
            view.onMemberDeselected();
        }
    }

    /**
     * Re-broadcasts the member on channel 3 and marks the announcement as done.
     */
    private void requestMemberSelection(MemberEntity member) throws Exception {
        final Bundle args = new Bundle();
        args.putParcelable("KEY_MEMBER_SELECTED", member);
        eventBus.emit(3, args);
        memberBundlePending = true;
    }

    /**
     * Emits the inverse of the toggle on channel 2: true becomes a KEY_TAB_BAR_TOGGLE of false.
     */
    private void setTabBarVisibility(Boolean isShowing) throws Exception {
        final Bundle args = new Bundle();
        args.putBoolean("KEY_TAB_BAR_TOGGLE", !isShowing);
        eventBus.emit(2, args);
    }

    /**
     * The sku comes from the subscription flags. With monthly hooks, the lite-disabled flag picks
     * one of two sku strings; otherwise "plus" is used. The analytics and tracker calls send the
     * same event, and the tracker's key and value arrays must stay aligned by index.
     */
    private void showExtendedHistoryPremium(Boolean showWeeklySummary) throws Exception {
        String default_billing_frequency = getBillingFrequency(subscriptionStatus);
        String sku;
        if(subscriptionStatus.isAllHooksDpMonthly()) {
            if (subscriptionStatus.isDpLiteDisabled()) {
                sku = "driver-protect-light";
            } else {
                sku = "driver-protect";
            }
        } else {
            sku = "plus";
        }
        analytics.logEvent("premium-hook-viewed",
                "sku", sku,
                "feature", "extended-history",
                "trigger", "end-of-history",
                "creative", "purple-illustrated-carousel",
                "default-billing-frequency",default_billing_frequency);
        tracker.triggerEventWithAttributes("premium-hook-viewed", new String[]{
                "sku",
                "feature",
                "trigger",
                "creative",
                "default-billing-frequency"
        }, new String[]{
                sku,
                "extended-history",
                "end-of-history",
                "purple-illustrated-carousel",
                default_billing_frequency
        });
        profileInteractor.openPremiumUpsell(CircleFeatures.PremiumFeature.EXTENDED_HISTORY,
                "end-of-history");
    }

    /**
     * Keeps the member part of activeMemberId and swaps in the circle id; a member m1 in circle a
     * becomes (m1, b) when circle b arrives.
     */
    private void onCircleUpdated(CircleEntity circle) throws Exception {
        premiumTag = PremiumUtils.getPremiumTag(circle);
        activeCircleId = circle.getId().toString();
        activeMemberId = new CompoundCircleId(activeMemberId.getValue(), activeCircleId);
        view.setSelectedMemberId(selectedMemberId);
    }

    private void onHistoryNameplateClicked(PlaceViewModel vm) throws Exception {
        analytics.logEvent("nameplace", "type", "history");
        createPlaceFromCell(vm);
    }

    /**
     * Returning false drops the record from the stream in onStart.
     */
    private boolean checkWeeklySummaryAccess(ProfileRecord profileRecord) throws Exception {
        // 10: weekly drive report record
        if (profileRecord.getType() == 10
                && !subscriptionStatus.isDriverBehavior()) {
            showWeeklySummaryPremium();
            return false;
        }
        return true;
    }

    private void trackWeeklyReportTap(ProfileRecord profileRecord) throws Exception {
        if (profileRecord.getType() == 10) {
            analytics.logEvent("weekly-drive-report-entry-point-tapped", "source", "pillar");
            tracker.triggerEventWithAttributes("weekly-drive-report-entry-point-tapped", new String[]{"source"},
                    new String[]{"pillar"});
        }
    }

    /**
     * The tap is logged when the detail opens and again when the detail emits a record back.
     */
    private void subscribeToRecord(ProfileRecord profileRecord) throws Exception {
        trackHistoryTap(profileRecord.getType(), profileRecord.getRecordCount());
        recordDisposable = profileInteractor.openRecordDetail(profileRecord, activeCircleId,
                selectedMemberId.getValue())
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(ar -> onRecordDone(ar));
    }

    /**
     * Stops listening after the detail's first result.
     */
    private void onRecordDone(ProfileRecord ar) throws Exception {
        recordDisposable.dispose();
        trackHistoryTap(ar.getType(), ar.getRecordCount());
    }

    private void onHistoryAction(IntHolder intHolder) throws Exception {
        String actionMessage = "Profile Action= " + intHolder;
        // Only action 1 has a handler; any other value is ignored.
        switch (intHolder.getValue()) {
            case 1:
                view.onHistoryActionSelected();
                break;
            default:
                String unhandledMessage = "Unhandled Profile Action= " + intHolder;
        }
    }

    /**
     * The one-month flag from the subscription and the one from refreshOneMonthHistoryFlag write
     * the same field, so the last call wins.
     */
    private void onSubscriptionUpdated(FeatureFlags subscriptionStatus) throws Exception {
        this.subscriptionStatus = subscriptionStatus;
        setOneMonthHistoryEnabled(subscriptionStatus.isOneMonthHistory());
    }

    @Override
    public void onStop() {
        tearDown();
        interactorEvents.onNext(InteractorEvent.INACTIVE);
    }

    /**
     * Clears the composite, and resets the breadcrumb and announcement flags so the next onStart
     * shows the breadcrumb and re-emits the selected member.
     */
    @Override
    public void onPause() {
        dispose();
        breadcrumbShown =false;
        memberBundlePending =false;
    }

    /**
     * Type 2 or 3, or type 1 with a count of 1, logs a place detail. Otherwise types 1, 4 and 9
     * log a drive or trip detail, so (1, 5) logs a drive and (4, 0) logs a drive. Any other type
     * logs nothing.
     */
    void trackHistoryTap(int itemSubType, int itemMainType) {
        if (itemSubType == 2
                || itemSubType == 3
                || (itemSubType == 1
                    && itemMainType == 1)) {
            analytics.logEvent("history-place-detail");
        } else if (itemSubType == 1
                || itemSubType == 4
                || itemSubType == 9) {
            analytics.logEvent("history-drive-or-trip-detail");
        }
    }

    /**
     * Unregisters the receiver first, then the tab-bar subscription, the bus subscriptions
     * (including the scroll listener from onCreate) and the composite.
     */
    private void tearDown() {
        unregisterUserLocatedReceiver();
        DisposableUtils.disposeQuietly(interactorDisposable);
        eventBus.unsubscribe(this);
        dispose();
    }

    private void setLoadingState(final boolean isLoading) {
        // Emits the progress bundle, tagged with this class's simple name, on channel 18.
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(isLoading, className);
        eventBus.emit(18, args);
    }

    private void showBreadcrumbForMember(final MemberEntity member) {
        // Emits at most once per start, and never after the map has reported the default member.
        if (breadcrumbEnabled && !breadcrumbShown) {
            final Bundle args = new Bundle();
            args.putBoolean("KEY_HISTORY_BREADCRUMB_BUTTON_VISIBILITY", true);
            args.putParcelable("KEY_HISTORY_BREADCRUMB_SELECTED_MEMBER", member);
            eventBus.emit(35, args);
            breadcrumbShown = true;
        }
    }

    /**
     * Single.defer postpones the member load until the workflow subscribes. The item returns at
     * once, without waiting for the member.
     */
    @Override
    public Workflow<Workflow.NoValue, LaunchHistoryFlow> loadHistory(CompoundCircleId circleId) {
        return Workflow.of(Single.defer(() -> loadCircleWorkflow(circleId)));
    }

    private SingleSource loadCircleWorkflow(CompoundCircleId circleId) throws Exception {
        // An empty bundle goes out on channel 30 when the member's first value arrives.
        addDisposable(circleStore.getMember(circleId, false)
                .firstElement()
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(entity -> onMemberLoadedForHistory(entity)));

        return Single.just(Workflow.Item.of(this));
    }

    private void onMemberLoadedForHistory(MemberEntity entity) throws Exception {
        eventBus.emit(30, new Bundle());
    }

    /**
     * The progress spinner starts when this method is called, not on subscription, and
     * subscribeRecordWorkflow clears it. Each circle emission fetches the drive, turns it into a
     * type 4 record and opens its detail; firstOrError keeps only the first result.
     */
    @Override
    public Workflow<Workflow.NoValue, TripDetailWorkflow> loadTripDetail(
            CompoundCircleId circleId,String driveId) {
        setLoadingState(true);
        return Workflow.of(circleStream
                .flatMap(circle -> loadDriveDetails(circleId, driveId, circle))
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .map(drivesFromHistory -> subscribeRecordWorkflow(toProfileRecord(drivesFromHistory)))
                .firstOrError()
        );
    }

    private io.reactivex.Observable<DrivesFromHistory> loadDriveDetails(
            CompoundCircleId circleId,
            String driveId,
            CircleEntity circle) throws Exception {
        // Refreshes the same circle-derived fields as onCircleUpdated before fetching the drive
        // for the given member, circle and drive id.
        if (circle != null) {
            premiumTag = PremiumUtils.getPremiumTag(circle);
            activeCircleId = circle.getId().toString();
            activeMemberId = new CompoundCircleId(activeMemberId.getValue(), activeCircleId);
            return new HistoryApiClient(appContext).getApi().getUserDriveDetailsRx(
                    circleId.getCircleId(),
                    circleId.getValue(),
                    driveId)
                    .toObservable();
        }
        return null;
    }

    private ProfileRecord toProfileRecord(DrivesFromHistory history) throws Exception {
        // Builds a type 4 record, which trackHistoryTap counts as a drive or trip detail, from the
        // drive; with no drive it returns null.
        if (history != null && history.drive != null) {
            ProfileRecord profileRecord;
            profileRecord = new ProfileRecord(4);
            profileRecord.applyDrive(appContext, history.drive);
            return profileRecord;
        }
        return null;
    }

    private Workflow.Item<Workflow.NoValue, TripDetailWorkflow> subscribeRecordWorkflow(ProfileRecord profileRecord) throws Exception {
        // A null record opens no detail, but the spinner is still cleared and the item still
        // returned.
        if (profileRecord != null) {
            recordDisposable = profileInteractor.openRecordDetail(profileRecord, activeCircleId,
                    selectedMemberId.getValue())
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .subscribe(ar -> onRecordReady(ar));
        }
        setLoadingState(false);
        return Workflow.Item.of(this);
    }

    /**
     * Stops listening after the detail's first result.
     */
    private void onRecordReady(ProfileRecord ar) throws Exception {
        recordDisposable.dispose();
        trackHistoryTap(ar.getType(), ar.getRecordCount());
    }

    @Override
    public io.reactivex.Observable<InteractorEvent> events() {
        return interactorEvents;
    }

    public void handleWifiReminderAction(int actionId) {
        // 0: open the Wi-Fi settings, 1: text the member a reminder
        switch (actionId) {
            case 0:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                appContext.startActivity(intent);
                break;

            case 1:
                // Texts the member's login phone with the reminder string, after the Wi-Fi
                // settings link is formatted into it.
                AndroidUtils.sendSmsToContext(
                        appContext,
                        loginPhone,
                        String.format(appContext.getString(R.string.wifi_off_other_reminder_text),
                                appContext.getResources().getString(R.string.wifi_settings_link))
                );
                break;
        }
    }

    String getActiveMemberIdString() {
        return activeMemberId.toString();
    }

    /**
     * Checks whether one month history is enabled for the circle of the active member id.
     */
    private void refreshOneMonthHistoryFlag() {
        // Keyed by the circle part of activeMemberId.
        boolean isOneMonthHistoryEnabled = historyChecker.isOneMonthHistoryEnabled(activeMemberId.getCircleId());
        String checkMessage = "check: isOneMonthHistoryEnabled = " + isOneMonthHistoryEnabled;
        setOneMonthHistoryEnabled(isOneMonthHistoryEnabled);
    }

    private void setOneMonthHistoryEnabled(final boolean isOneMonthHistoryEnabled) {
        // Only a change triggers view.refreshHistory, so repeated identical values cost nothing.
        if (isOneMonthHistoryEnabled != oneMonthHistoryEnabled) {
            oneMonthHistoryEnabled = isOneMonthHistoryEnabled;
            view.refreshHistory(null);
        }
    }

    /**
     * Built here but cold: each subscriber (onStart, loadMemberWorkflow, the profile zip) runs the
     * map and doOnNext separately, and breadcrumbShown keeps the breadcrumb from repeating.
     */
    private void subscribeSelectedMember() {
        selectedMemberStream = circleStore.getMember(selectedMemberId, true)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .map(member -> fixActiveMemberLocation(member))
                .doOnNext(member -> showBreadcrumbForMember(member));
    }

    private MemberEntity fixActiveMemberLocation(MemberEntity member) throws Exception {
        return MemberEntity.ignoreLocationPermissionsIssueForActiveMember(
                member, activeMemberId.getValue(), appContext);
    }

    /**
     * Cold stream of the active member, read only by the profile zip.
     */
    private void subscribeActiveMember() {
        activeMemberStream = circleStore.getMember(activeMemberId, false)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .map(member -> fixSelectedMemberLocation(member));
    }

    private MemberEntity fixSelectedMemberLocation(MemberEntity member) throws Exception {
        return MemberEntity.ignoreLocationPermissionsIssueForActiveMember(
                member, activeMemberId.getValue(), appContext);
    }

    /**
     * The create callback runs on each subscription, so the zip starts only when the view
     * subscribes.
     */
    private void subscribeProfileStream() {
        profileStream = io.reactivex.Observable.<DirectionsCellViewModel>create(
                emitter -> emitProfileState(emitter))
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler());
    }

    private void emitProfileState(final io.reactivex.ObservableEmitter<DirectionsCellViewModel> emitter) throws Exception {
        String activeMessage = "Active Member Id = " + activeMemberId;
        String selectedMessage = "Selected Member Id = " + selectedMemberId;
        // zip pairs the nth distinct active member with the nth distinct selected member. If the
        // selected member updates three times and the active member once, only one pair is emitted
        // until the active side catches up.
        addDisposable(Flowable.zip(activeMemberStream.distinctUntilChanged(), selectedMemberStream.distinctUntilChanged(),
                (first, second) -> pairMembers(first, second))
                .subscribe(pair -> loadProfileState(emitter, pair)));
    }

    /**
     * Assigns roles by comparing ids with activeMemberId, not by argument position.
     */
    private MemberPair pairMembers(MemberEntity first, MemberEntity second) throws Exception{
        MemberPair pair = new MemberPair();
        if (first.getId().toString().equals(activeMemberId.toString())) {
            pair.activeMember = first;
            pair.selectedMember = second;
        } else {
            pair.activeMember = second;
            pair.selectedMember = first;
        }
        return pair;
    }

    private void loadProfileState(
            final io.reactivex.ObservableEmitter<DirectionsCellViewModel> emitter, MemberPair members) throws Exception {
        // With no ETA source the view gets an empty cell; an ETA error also yields an empty cell,
        // so the view is never left waiting.
        final EtaProvider etaProvider = new EtaProvider(appContext, members);
        final Single<DirectionsCellViewModel> etaSingle = etaProvider.fetchEta(members);
        if (etaSingle != null) {
            addDisposable(
                    etaSingle
                            .observeOn(getObserveScheduler())
                            .subscribeOn(getSubscribeScheduler())
                            .subscribe(viewModel -> emitter.onNext(viewModel),
                                    e -> emitEmptyProfile(emitter, e)));
        } else {
            emitter.onNext(new DirectionsCellViewModel(null, null, false, null));
        }
    }

    private static void emitEmptyProfile(
            final io.reactivex.ObservableEmitter<DirectionsCellViewModel> emitter, Throwable e) throws Exception {
        emitter.onNext(new DirectionsCellViewModel(null, null, false, null));
    }

    /**
     * Sends push to update a selected circle member,
     * If member update received in 30 seconds then notifies view that refresh succeeded,
     * otherwise notifies view that refresh failed.
     */
    void refreshMember() {
        // Wall-clock milliseconds, compared later with the location's end timestamp.
        final long requestTime = System.currentTimeMillis();
        String requestMessage = "member " + selectedMemberId + " refresh requested at "
                + requestTime;

        // timeout fails the stream if no member update arrives for 30 seconds, and
        // onMemberRefreshFailed then reports failure.
        memberRefreshDisposable = circleStore.getMember(selectedMemberId, false)
                .timeout(30L, TimeUnit.SECONDS)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(member -> onMemberRefreshed(requestTime, member),
                        e -> onMemberRefreshFailed(e));

        addDisposable(memberRefreshDisposable);

        // A locate push for this member can end the refresh before any store update arrives.
        registerUserLocatedReceiver();

        // Sends the locate request; only a failure here is acted on, by reporting the refresh as
        // failed.
        apiClient.requestMemberLocation(selectedMemberId.getCircleId(), selectedMemberId.getValue())
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        String failureMessage = "member refresh failed2 " + selectedMemberId;
                        finishRefresh(false);
                    }
                });
    }

    /**
     * The end timestamp is in seconds and requestTime in milliseconds, hence the factor of 1000. A
     * request at 1,000,000 ms accepts a location ending at 1001 s (1,001,000 ms); older locations
     * are ignored and the wait goes on.
     */
    private void onMemberRefreshed(long requestTime, MemberEntity member) throws Exception {
        String updateMessage = "member update " + member;
        if (member.getLocation() != null &&
                member.getLocation().getEndTimestamp() * 1000L > requestTime) {
            String refreshedMessage = "member location refreshed " + member;
            finishRefresh(true);
        }
    }

    private void onMemberRefreshFailed(Throwable e) throws Exception {
        String failureMessage = "member refresh failed1 " + selectedMemberId;
        finishRefresh(false);
    }

    public void showMessagingNotSupported() {
        view.showToast(R.string.messaging_not_supported, false);
    }

    /**
     * Timeout, store update, API error or push can each call this; the isDisposed guard and the
     * receiver's null check let later calls run harmlessly, though each one notifies the view.
     */
    private void finishRefresh(boolean isTokenSent) {
        if( !memberRefreshDisposable.isDisposed()) memberRefreshDisposable.dispose();
        view.onRefreshFinished(isTokenSent);
        unregisterUserLocatedReceiver();
    }

    private void registerUserLocatedReceiver() {
        userLocatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final boolean successful = intent.getBooleanExtra(
                        "EXTRA_SUCCESS", false);
                final String userId = intent.getStringExtra(
                        "EXTRA_USER_ID");

                String pushMessage = "user locate push arrived "
                        + successful + " " + userId;

                // Pushes for other users are ignored; only the selected member's push ends the
                // refresh.
                if (selectedMemberId.getValue().equals(userId)) {
                    finishRefresh(successful);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SharedIntents.getAppIntent(appContext,
                ".SharedIntents.USER_LOCATED").getAction());
        appContext.registerReceiver(userLocatedReceiver, intentFilter);
    }

    private void unregisterUserLocatedReceiver() {
        // The null check lets both finishRefresh and tearDown call this without unregistering
        // twice.
        if (userLocatedReceiver != null) {
            appContext.unregisterReceiver(userLocatedReceiver);
            userLocatedReceiver = null;
        }
    }

    private String getBillingFrequency(FeatureFlags subscriptionStatus) {
        // Monthly hooks give "monthly"; any other state gives "annual".
        return subscriptionStatus.isAllHooksDpMonthly() ? "monthly" : "annual";
    }

    private void showWeeklySummaryPremium() {
        // Without premium upsells nothing is shown. With the carousel flag, the sku is chosen from
        // premiumTag, which must already be set, and the upsell opens. Otherwise the trial dialog
        // shows the month-trial days for tier 2.
        if (!subscriptionStatus.isPremiumUpsells()) {
            return;
        }
        if (subscriptionStatus.isPremiumCarousel()) {
            String default_billing_frequency = getBillingFrequency(subscriptionStatus);
            String sku;
            if (this.premiumTag.equals("driver_protect_sku_5")) {
                sku = "driver-protect-light";
            } else {
                sku = "driver-protect";
            }
            analytics.logEvent("premium-hook-viewed",
                    "sku", sku,
                    "feature", "weekly-drive-summary",
                    "trigger",
                    "weekly-drive-summary-profile",
                    "creative", "purple-illustrated-carousel",
                    "default-billing-frequency", default_billing_frequency);
            tracker.triggerEventWithAttributes("premium-hook-viewed", new String[]{
                    "sku",
                    "feature",
                    "trigger",
                    "creative",
                    "default-billing-frequency"
            }, new String[]{
                    sku,
                    "weekly-drive-summary",
                    "weekly-drive-summary-profile",
                    "purple-illustrated-carousel",
                    default_billing_frequency
            });
            profileInteractor.openPremiumUpsell(CircleFeatures.PremiumFeature.WEEKLY_SUMMARY,
                    "weekly-drive-summary-profile");
        } else {
            view.showDriveReportsDialog((io.reactivex.functions.Consumer<KokoDialog>) this::startMonthTrial,
                    (io.reactivex.functions.Consumer<KokoDialog>) this::dismissDriveReportsDialog,
                    billingManager.getMonthTrialDaysForPremiumTier(CircleFeatures.PremiumTier.TIER_2));
        }
    }

    /**
     * Dismisses the dialog and pushes a monthly tier 2 checkout to premiumSubject; the listener
     * ignores every billing callback.
     */
    private void startMonthTrial(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        premiumSubject.onNext(
                new PremiumCheckout(CheckoutPremium.PlanType.MONTH,
                        CircleFeatures.PremiumTier.TIER_2,
                        new PremiumInAppBillingManager.IABListener() {
                            @Override
                            public void premiumStatusUpdated(PremiumStatus premiumStatus) {

                            }

                            @Override
                            public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo info) {

                            }

                            @Override
                            public void purchaseCompleted() {

                            }

                            @Override
                            public void purchaseCancelled() {

                            }
                        }, view, tracker, appContext));
        analytics.logEvent("premium-hook-start-trial-tapped",
                "sku", "driver-protect");
    }

    /**
     * Declining the trial still opens the drive-reports upsell.
     */
    private void dismissDriveReportsDialog(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        profileInteractor.openPremiumUpsell(
                CircleFeatures.PremiumFeature.DRIVE_REPORTS,
                null);
    }

    /**
     * Registered once in onCreate; tearDown's unsubscribe removes it, and onStart does not add it
     * again.
     */
    public void registerScrollListener() {
        // 33: profile slider scrolled
        eventBus.subscribe(33, this,
                bundle -> onSliderScrolled(bundle));
    }

    private void onSliderScrolled(Bundle bundle) throws Exception {
        float yOffset = bundle.getFloat("KEY_SLIDER_SCROLL_Y");
        if (!historyViewTracked && yOffset > 0f) {
            analytics.logEvent("history-viewed");
            tracker.triggerEvent("history-viewed");
            historyViewTracked = true;
        }
    }

    /**
     * Each selected-member update re-evaluates the Wi-Fi alert for a member other than the user.
     */
    public void loadMemberWorkflow() {
        addDisposable(
                selectedMemberStream
                        .subscribe(member -> onMemberLocationUpdated(member))
        );
    }

    private void onMemberLocationUpdated(MemberEntity member) throws Exception {
        // Exits when alerts are off, when the update is for the user themself, or when there is no
        // location yet.
        if (!wifiAlertsEnabled) return;
        else if (member.getId().getValue().equals(activeMemberId.getValue())) return;
        else if (member.getLocation() == null) return;
        loginPhone = member.getLoginPhone();
        if (!member.getLocation().isWifiState()) {
            view.showMemberWifiOffAlert();
            if (!scrollReported) {
                sendScrollHeight(2f);
                scrollReported = true;
            }
        } else {
            view.hideWifiOffAlert();
        }
    }

    private void startWifiPolling() {
        // Checks the device Wi-Fi at once and then every second, until the composite is disposed.
        addDisposable(
                io.reactivex.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .observeOn(getObserveScheduler())
                        .subscribe(i -> checkWifiState(i))
        );
    }

    private void checkWifiState(Long i) throws Exception {
        // A missing WifiManager skips this tick.
        WifiManager mgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (mgr == null) return;
        boolean isOn = mgr.isWifiEnabled();
        onWifiStateChanged(isOn);
    }

    /**
     * Off shows the alert and, the first time only, emits twice the pillar height; on hides it.
     */
    public void onWifiStateChanged(boolean isOn) {
        if (!isOn) {
            view.showWifiOffAlert();
            if (!scrollReported) {
                sendScrollHeight(2f);
                scrollReported = true;
            }
        } else {
            view.hideWifiOffAlert();
        }
    }

    private void sendScrollHeight(float multiplier) {
        Bundle bundle = new Bundle();
        // The height is scaled before sending: a 200 pixel pillar with multiplier 3 sends 600 on
        // channel 5.
        bundle.putFloat("KEY_PILLAR_SCROLL_HEIGHT", view.getPillarHeight() * multiplier);
        eventBus.emit(5, bundle);
    }

    /**
     * Holds the active and selected members, sorted by pairMembers, for one directions cell.
     */
    static class MemberPair {
        MemberEntity activeMember;
        MemberEntity selectedMember;
    }
}
