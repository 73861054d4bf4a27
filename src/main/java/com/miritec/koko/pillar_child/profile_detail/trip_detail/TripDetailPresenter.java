/*
 * Drives the map screen for one drive record. onStart loads the selected member and the first
 * circle from the member repository, gets the drive's waypoints from the profile record or the
 * history API, has the map delegate draw them, and reverse geocodes missing start and end
 * addresses. Flag emissions turn upsell clicks into analytics plus either a premium route or a
 * trial dialog. A started trial goes out on a shared subject, and a completed purchase reloads the
 * circle and the drive. The driver/passenger toggle writes a tag through the api and needs the
 * member that loadMember sets. Subscriptions are registered with addDisposable.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.app.Application;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.history.HistoryApiClient;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.models.AbstractLocation;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map.map_with_options.MapOptionsPresenter;
import com.miritec.koko.map.map_with_options.MapView2;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.model.ToggleState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.GeocodeId;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import com.miritec.utils360.StringUtils;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

/**
 * Loads drive information for a drive.
 */
public class TripDetailPresenter extends MapOptionsPresenter<TripDetailUpsell>
        implements ShakeFeedbackManager.ScreenshotCallback {

    private final String tag = TripDetailPresenter.class.getSimpleName();
    private final Application application;
    private final ReverseGeocodeRepository geocodeStore;
    private final MemberRepository circleStore;
    private final ProfileRecord profileRecord;
    private final String circleId;
    private final String sku;
    private final CompoundCircleId compoundCircleId;
    /**
     * Derived once in the constructor. It is null unless the record is a drive that carries a
     * Drive object, and it is used both for the drive fetch and for the user mode tag.
     */
    private final String tripId;
    private final PublishSubject<PremiumCheckout> premiumSubject;
    private final PremiumInAppBillingManager billingManager;
    private final CompoundCircleId activeCircleId;
    private final Life360Api api;
    /**
     * Fixed at construction from the active circle's feature and only reported through events().
     */
    private boolean driverPassengerEnabled;
    /**
     * Feature flag stream; only emissions with premium upsells enabled wire up upsell handling.
     */
    private Observable<FeatureFlags> driveEvents;
    private final DriveReportRepository driveStore;
    private final AnalyticsTracker tracker;
    private HistoryApiClient historyApi;
    /**
     * The same delegate object given to the superclass, kept here with its MapView2 type for
     * drawing, errors, dialogs and address labels.
     */
    private TripDetailPresenter2<MapView2> mapDelegate;
    /**
     * Placeholder shown while an address lookup is pending.
     */
    private String gettingAddressText;
    /**
     * Shown when a lookup fails or ends in any state other than SUCCESS.
     */
    private String unknownAddressText;
    /**
     * Kept from loadMember; only its first emission is consumed.
     */
    private Flowable<MemberEntity> memberObservable;
    /**
     * Null until the first emission from loadMember arrives. updateUserMode reads its id, so the
     * mode toggle requires the member to be loaded.
     */
    private MemberEntity selectedMember;
    private InAppMessenger eventTracker;
    private ShakeFeedbackManager lifecycleManager;

    /**
     * Builds a history client from the application context, reads the two address labels from
     * resources, then delegates. The labels are both Strings, so their order must match the other
     * constructor: the unknown address label first, then the getting address label.
     */
    TripDetailPresenter(Application application,
                        Scheduler subscribeScheduler,
                        Scheduler observeScheduler,
                        TripDetailPresenter2<MapView2> presenterDelegate,
                        MemberRepository circleStore,
                        ReverseGeocodeRepository geocodeStore,
                        DriveReportRepository driveStore,
                        ProfileRecord profileRecord,
                        String circleId,
                        String sku,
                        CompoundCircleId compoundCircleId,
                        PublishSubject<PremiumCheckout> premiumSubject,
                        EventBus eventBus,
                        boolean driverPassengerEnabled,
                        Observable<FeatureFlags> driveEvents,
                        AnalyticsTracker tracker,
                        Life360Api api,
                        InAppMessenger eventTracker,
                        ShakeFeedbackManager lifecycleManager,
                        PremiumInAppBillingManager billingManager) {
        this(application, subscribeScheduler, observeScheduler, presenterDelegate, circleStore, geocodeStore, driveStore, profileRecord, circleId, sku,
                compoundCircleId, premiumSubject, eventBus, driverPassengerEnabled, driveEvents, tracker, api,
                new HistoryApiClient(application.getApplicationContext()),
                application.getResources().getString(R2.string.unknown_address),
                application.getResources().getString(R2.string.getting_address),
                eventTracker, lifecycleManager, billingManager);
    }

    /**
     * Takes the history client and the labels as arguments instead of creating them. profileRecord
     * must not be null, because the trip id is read from it right here.
     */
    TripDetailPresenter(Application application,
                        Scheduler subscribeScheduler,
                        Scheduler observeScheduler,
                        TripDetailPresenter2<MapView2> presenterDelegate,
                        MemberRepository circleStore,
                        ReverseGeocodeRepository geocodeStore,
                        DriveReportRepository driveStore,
                        ProfileRecord profileRecord,
                        String circleId,
                        String sku,
                        CompoundCircleId compoundCircleId,
                        PublishSubject<PremiumCheckout> premiumSubject,
                        EventBus eventBus,
                        boolean driverPassengerEnabled,
                        Observable<FeatureFlags> driveEvents,
                        AnalyticsTracker tracker,
                        Life360Api api,
                        HistoryApiClient historyApi,
                        String unknownAddressText,
                        String gettingAddressText,
                        InAppMessenger eventTracker,
                        ShakeFeedbackManager lifecycleManager,
                        PremiumInAppBillingManager billingManager) {
        super(subscribeScheduler, observeScheduler, eventBus, presenterDelegate, application.getBaseContext());
        this.application = application;
        this.circleStore = circleStore;
        this.geocodeStore = geocodeStore;
        this.driveStore = driveStore;
        this.profileRecord = profileRecord;
        this.circleId = circleId;
        this.sku = sku;
        this.compoundCircleId = compoundCircleId;
        tripId = extractTripId(profileRecord);
        this.premiumSubject = premiumSubject;
        // Read once, so it does not follow later changes of the active circle.
        this.activeCircleId = ActiveCircleUtils.getActiveCompoundCircleId(application);
        this.driverPassengerEnabled = driverPassengerEnabled;
        this.driveEvents = driveEvents;
        this.tracker = tracker;
        this.api = api;
        this.historyApi = historyApi;
        this.mapDelegate = presenterDelegate;
        this.unknownAddressText = unknownAddressText;
        this.gettingAddressText = gettingAddressText;
        this.eventTracker = eventTracker;
        this.lifecycleManager = lifecycleManager;
        this.billingManager = billingManager;
    }

    /**
     * Subscribe to options
     */
    @Override
    public void onStart() {
        // The member, circle and drive loads run independently of each other. subscribeToOptions
        // runs now and runs again once the member arrives, and the screenshot callback is
        // registered last.
        super.onStart();

        subscribeToOptions();
        loadMember(compoundCircleId);
        loadCircle();
        fetchDriveInfo(circleId, compoundCircleId, tripId);
        observeDriveEvents();
        lifecycleManager.addScreenshotCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in onStart.
        lifecycleManager.removeScreenshotCallback();
    }

    /**
     * @return true if driver passenger is enabled for the active circle
     */
    public boolean events() {
        return driverPassengerEnabled;
    }

    /**
     * load current user mode
     */
    public DriverBehavior.UserMode loadMode() {
        // A record without a stored mode is treated as DRIVER.
        DriverBehavior.UserMode userMode = profileRecord.getUserMode();
        return userMode == null ? DriverBehavior.UserMode.DRIVER : userMode;
    }

    /**
     * set and store UserMode changes
     */
    public void setUserMode(final DriverBehavior.UserMode userMode) {
        // Only a mode that differs from the record's current one triggers a network call. The
        // record is updated only after the server accepts the change, so after a failure the same
        // choice can be sent again.
        if (userMode != profileRecord.getUserMode()) {
            updateUserMode(userMode);
        }
    }

    private void updateUserMode(DriverBehavior.UserMode userMode) {
        // DRIVER is sent as 0 and any other mode as 1.
        final int userModeTag = userMode == DriverBehavior.UserMode.DRIVER ? 0 : 1;
        // Needs selectedMember already loaded, and uses tripId, which is null for records that are
        // not drives. The call runs on the subscribe scheduler and its result is handled on the
        // observe scheduler.
        addDisposable(api.putDriveUserModeTag(circleId, selectedMember.getId().getValue(), tripId, userModeTag)
                .subscribeOn(getSubscribeScheduler())
                .map(response -> {
                    // Packs the HTTP success flag together with the tag into a ToggleState, so an
                    // unsuccessful response still arrives in onNext, with enabled set to false.
                    return new ToggleState(response.response().isSuccessful(), userModeTag);
                })
                .observeOn(getObserveScheduler())
                .subscribe(toggleState -> {
                    // A rejected request shows an error and leaves profileRecord unchanged.
                    if (!toggleState.enabled) {
                        mapDelegate.showGenericError();
                    } else {
                        profileRecord.setUserMode(userMode);
                    }
                }, error -> {
                    // Network or mapping errors also leave the record unchanged; the throwable is
                    // wrapped only so it can be logged with a message.
                    Exception e = new Exception(error);
                    L360Log.logError(tag, e.getMessage(), e);
                    mapDelegate.showGenericError();
                }));
    }

    /**
     * Nothing happens until a flag emission with premium upsells enabled arrives. The handler then
     * skips records that are not type 4 and picks one of two click handlers based on
     * isPremiumCarousel.
     */
    private void observeDriveEvents() {
        addDisposable(
                driveEvents.filter((io.reactivex.functions.Predicate<FeatureFlags>) FeatureFlags::isPremiumUpsells)
                        .subscribe((io.reactivex.functions.Consumer<FeatureFlags>) flags -> {
                            // record type 4 is a drive
                            if (profileRecord.getType() == 4) {
                                // Carousel mode: each click is logged and then routed straight to
                                // the premium upsell screen, with no dialog.
                                if (flags.isPremiumCarousel()) {
                                    addDisposable(mapDelegate.getUpsellClicks().subscribe((io.reactivex.functions.Consumer<DriveDetailView.UpsellType>) upsellType -> {
                                        // Default feature; only CRASH_REPORT replaces it. An
                                        // upsell type not listed below keeps DRIVE_REPORTS with a
                                        // null trigger and is still routed, but logs nothing.
                                        CircleFeatures.PremiumFeature feature = CircleFeatures.PremiumFeature.DRIVE_REPORTS;
                                        // The billing frequency attribute is monthly when all
                                        // hooks default to monthly, and annual otherwise.
                                        String billingFreq = flags.isAllHooksDpMonthly() ? "monthly" : "annual";
                                        String trigger = null;
                                        switch (upsellType) {
                                            case SAFE_DRIVE:
                                                trigger = "drive-details-summary";
                                                // The sku attribute is driver-protect-light only
                                                // when this screen's sku equals
                                                // driver_protect_sku_5, and driver-protect
                                                // otherwise. The same five attributes go to tracker
                                                // here and to eventTracker below.
                                                tracker.logEvent("premium-hook-viewed",
                                                        "sku",
                                                        sku.equals("driver_protect_sku_5") ? "driver-protect-light" : "driver-protect",
                                                        "feature",
                                                        "drive-reports",
                                                        "trigger",
                                                        "drive-details-summary",
                                                        "creative",
                                                        "purple-illustrated-carousel",
                                                        "default-billing-frequency",
                                                        billingFreq);
                                                // The key and value arrays are matched by position,
                                                // so both must keep the same five-entry order.
                                                eventTracker.triggerEventWithAttributes("premium-hook-viewed",
                                                        new String[]{"sku", "feature", "trigger", "creative", "default-billing-frequency"},
                                                        new String[]{sku.equals("driver_protect_sku_5") ? "driver-protect-light" : "driver-protect",
                                                                "drive-reports", "drive-details-summary", "purple-illustrated-carousel", billingFreq});
                                                break;
                                            case CRASH_REPORT:
                                                feature = CircleFeatures.PremiumFeature.CRASH_DETECTION;
                                                trigger = "drive-details-banner";
                                                // Unlike the other two cases, the sku attribute is
                                                // always driver-protect here. Example: a
                                                // CRASH_REPORT click routes with CRASH_DETECTION and
                                                // the trigger drive-details-banner.
                                                tracker.logEvent("premium-hook-viewed",
                                                        "sku", "driver-protect",
                                                        "feature", "crash-detection",
                                                        "trigger", "drive-details-banner",
                                                        "creative", "purple-illustrated-carousel",
                                                        "default-billing-frequency", billingFreq);
                                                eventTracker.triggerEventWithAttributes("premium-hook-viewed",
                                                        new String[]{"sku", "feature", "trigger", "creative", "default-billing-frequency"},
                                                        new String[]{"driver-protect", "crash-detection", "drive-details-banner", "purple-illustrated-carousel", billingFreq});
                                                break;
                                            case SAFE_DRIVE_MARKER:
                                                trigger = "drive-details-markers";
                                                // Same attributes as SAFE_DRIVE except for the
                                                // trigger, drive-details-markers.
                                                tracker.logEvent("premium-hook-viewed", "sku",
                                                        sku.equals("driver_protect_sku_5") ? "driver-protect-light" : "driver-protect", "feature",
                                                        "drive-reports", "trigger", "drive-details-markers",
                                                        "creative", "purple-illustrated-carousel",
                                                        "default-billing-frequency", billingFreq);
                                                eventTracker.triggerEventWithAttributes("premium-hook-viewed",
                                                        new String[]{"sku", "feature", "trigger", "creative", "default-billing-frequency"},
                                                        new String[]{sku.equals("driver_protect_sku_5") ? "driver-protect-light" : "driver-protect",
                                                                "drive-reports", "drive-details-markers", "purple-illustrated-carousel", billingFreq});
                                                break;
                                            default:
                                                break;
                                        }
                                        // Runs after the switch for every click, including
                                        // unlisted types.
                                        getRouter().showPremiumUpsell(feature, trigger);
                                    }));
                                } else {
                                    // Dialog mode: a click opens the upsell dialog instead of
                                    // routing at once.
                                    Observable<DriveDetailView.UpsellType> upsellClicks = mapDelegate.getUpsellClicks();
                                    if (upsellClicks == null) {
                                        // Returns only from this flags handler. The flags
                                        // subscription itself stays active, so a later qualifying
                                        // emission tries again.
                                        return;
                                    }
                                    addDisposable(upsellClicks.subscribe((io.reactivex.functions.Consumer<DriveDetailView.UpsellType>) upsellType -> {
                                        // The confirm action starts a monthly tier-2 trial and the
                                        // dismiss action routes to the upsell screen. The dialog
                                        // is given the number of monthly trial days for tier 2.
                                        mapDelegate.showUpsellDialog(
                                                (io.reactivex.functions.Consumer<KokoDialog>) dialog -> startTrial(dialog),
                                                (io.reactivex.functions.Consumer<KokoDialog>) dialog -> onUpsellDismissed(upsellType, dialog),
                                                upsellType,
                                                billingManager.getMonthTrialDaysForPremiumTier(CircleFeatures.PremiumTier.TIER_2));
                                    }));
                                }
                            }
                        }));
    }

    /**
     * Closes the dialog, then publishes a monthly TIER_2 checkout request on premiumSubject. A
     * PublishSubject delivers only to observers subscribed at that moment, so the request is
     * dropped if nothing is listening. The start-trial analytics event is logged after publishing
     * in either case.
     */
    private void startTrial(KokoDialog dialog) {
        dialog.dismissDialog();
        premiumSubject.onNext(
                new PremiumCheckout(CheckoutPremium.PlanType.MONTH, CircleFeatures.PremiumTier.TIER_2,
                        new PremiumInAppBillingManager.IABListener() {
                            @Override
                            public void premiumStatusUpdated(PremiumStatus status) {
                                // No-op
                            }

                            @Override
                            public void purchaseCompleted() {
                                // After a purchase the circle features and the drive are reloaded,
                                // so the screen shows the new premium state.
                                loadCircle();
                                fetchDriveInfo(circleId, compoundCircleId, tripId);
                            }

                            @Override
                            public void purchaseCancelled() {

                            }

                            @Override
                            public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo info) {
                                // No-op
                            }
                        },
                        mapDelegate,
                        eventTracker,
                        context
                )
        );
        tracker.logEvent("premium-hook-start-trial-tapped", "sku", "driver-protect");
    }

    /**
     * Example: dismissing a CRASH_REPORT dialog routes with CRASH_DETECTION, and any other type
     * routes with DRIVE_REPORTS. The trigger is always null here, unlike for carousel clicks.
     */
    private void onUpsellDismissed(DriveDetailView.UpsellType upsellType, KokoDialog dialog) {
        dialog.dismissDialog();
        CircleFeatures.PremiumFeature feature;
        if (upsellType == DriveDetailView.UpsellType.CRASH_REPORT) {
            feature = CircleFeatures.PremiumFeature.CRASH_DETECTION;
        } else {
            feature = CircleFeatures.PremiumFeature.DRIVE_REPORTS;
        }
        getRouter().showPremiumUpsell(feature, null);
    }

    /**
     * Load the selected member
     *
     * @param compoundCircleId compound circle id
     */
    private void loadMember(CompoundCircleId compoundCircleId) {
        // The member stream is stored, but only its first element is taken, so later changes to
        // the member do not reach the delegate.
        memberObservable = circleStore.getMember(compoundCircleId, false)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler());
        addDisposable(memberObservable.firstElement()
                .subscribe(selectedMember -> {
                    // Stored before anything else so that the user mode toggle can use the
                    // member's id.
                    this.selectedMember = selectedMember;
                    String logMessage = String.format("Selected Member = %s", selectedMember.getFirstName());
                    // The history position is computed from the profile record at this moment; see
                    // getHistoryPosition.
                    mapDelegate.updateSelectedMember(selectedMember, getHistoryPosition());
                    // Options are subscribed again now that a member is known.
                    subscribeToOptions();
                }));
    }

    private void loadCircle() {
        // Takes only the first emission of the first circle and passes it to the delegate's
        // updateCircleFeatures. This also runs again after a completed purchase.
        addDisposable(circleStore.getFirstCircle()
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .firstElement()
                .subscribe((io.reactivex.functions.Consumer<CircleEntity>) mapDelegate::updateCircleFeatures));
    }

    /**
     * Check if we need to fetch drive Info and finally show the drive
     *
     * @param circleId current circle id
     * @param memberId member id
     * @param tripId   trip id
     */
    private void fetchDriveInfo(String circleId, CompoundCircleId memberId, String tripId) {
        String logMessage = String.format("Get Drive info for circle= %s memberId= %s tripId= %s", circleId, memberId, tripId);
        // If any of the member id, circle id or trip id is empty, the record's own drive is shown
        // directly through the delegate. That skips the address lookups that showDrive would
        // start.
        if (StringUtils.isEmpty(memberId.getValue()) || StringUtils.isEmpty(circleId) || StringUtils.isEmpty(tripId)) {
            L360Log.logError(tag,
                    String.format("Trying to get User Drive Events with invalid data memberId= %s circleI= %s tripId= %s", memberId, circleId, tripId));
            // Use the drive we already have
            mapDelegate.showDrive(profileRecord.getDrive());
        } else {
            loadDriveDetails(memberId);
        }
    }

    /**
     * Loads drive details and displays drive on the map. It will only fetch the drive
     * details from the server if some of the details are missing.
     *
     * @param memberId member id
     */
    void loadDriveDetails(CompoundCircleId memberId) {
        // Two paths. A missing drive, or one without waypoints, is fetched from history and drawn
        // when it arrives, and on error the record's drive is drawn instead. A drive that already
        // has waypoints waits for the superclass's mapReadySignal, and each emission of that
        // signal draws it through onMapReady.
        final DrivesFromHistory.Drive existingDrive = profileRecord.getDrive();
        // Check if there was a drive associated with the profile record
        if (existingDrive == null || existingDrive.waypoints == null || existingDrive.waypoints.isEmpty()) {
            // We don't have all the Drive details, load them from history
            // before we redraw the drive
            addDisposable(historyApi.getApi()
                    .getUserDriveDetailsRx(circleId, memberId.getValue(), tripId)
                    .observeOn(getObserveScheduler())
                    .subscribeOn(getSubscribeScheduler())
                    .subscribe(result -> {
                        // Goes through showDrive, so address lookups run for the fetched drive.
                        onDriveHistoryLoaded(result); // redraw drive
                    }, error -> onDriveDetailsError(error))); // redraw the drive with the initial data
        } else {
            // We already have a good starting drive, wait for map to
            // be ready and then show it.
            addDisposable(mapReadySignal.subscribeOn(getSubscribeScheduler())
                    .subscribe(result -> onMapReady(result))); // When the map is ready show drive
        }
    }

    private void onDriveHistoryLoaded(DrivesFromHistory result) throws Exception {
        showDrive(result.drive); // redraw drive with the data we got from history
    }

    private void onDriveDetailsError(Throwable error) throws Exception {
        // Calls the delegate directly, so no address lookup runs on this fallback.
        mapDelegate.showDrive(profileRecord.getDrive()); // redraw drive with the initial data
    }

    private void onMapReady(Object result) throws Exception {
        // The emitted value is ignored; only the timing of the signal matters.
        showDrive(profileRecord.getDrive());
    }

    /**
     * Display the drive on the map
     *
     * @param drive drive to show
     */
    void showDrive(DrivesFromHistory.Drive drive) {
        Preconditions.checkNotNull(drive);
        Preconditions.checkNotNull(profileRecord);

        if (profileRecord == null || drive == null) {
            L360Log.logError(tag, "Profile record or drive was null. Cannot continue");
            return;
        }

        // The drive is drawn first, and the addresses are filled in afterwards as lookups
        // complete.
        mapDelegate.showDrive(drive);

        // End address is fetched when the end title is empty and there are at least two waypoints,
        // or when the title is an unknown-address marker and there is a waypoint. With 5 waypoints
        // the end uses index 4.
        if ((StringUtils.isEmpty(profileRecord.getLastTitle()) && drive.waypoints != null && drive.waypoints.size() >= 2)
                || (AbstractLocation.isUnknownAddress(profileRecord.getLastTitle()) && drive.waypoints != null && !drive.waypoints.isEmpty())) {
            // last waypoint
            DriverBehavior.Location lastWaypoint = drive.waypoints.get(drive.waypoints.size() - 1);
            // With isStart false, this sets the end label.
            fetchAddress(lastWaypoint.latitude, lastWaypoint.longitude, false);
        }

        // Mirrors the end check, using the first title and waypoint 0. Example: with one waypoint,
        // an empty title triggers no lookup but an unknown-address title does; if both titles are
        // unknown-address markers, both ends are looked up at that same point.
        if ((StringUtils.isEmpty(profileRecord.getFirstTitle()) && drive.waypoints != null && drive.waypoints.size() >= 2)
                || (AbstractLocation.isUnknownAddress(profileRecord.getFirstTitle()) && drive.waypoints != null && !drive.waypoints.isEmpty())) {
            // first waypoint
            DriverBehavior.Location firstWaypoint = drive.waypoints.get(0);
            fetchAddress(firstWaypoint.latitude, firstWaypoint.longitude, true);
        }
    }

    /**
     * Gets the address for the lat, lng specified and updates the corresponding endpoint
     * of the drive.
     *
     * @param isStart True if this is the starting point's geocode, false otherwise
     */
    void fetchAddress(final Double lat, final Double lng, final boolean isStart) {
        // Lookup entities whose id does not match these coordinates are dropped, and each matching
        // one updates the label until a final state arrives. The hand-written Subscriber keeps its
        // subscription so that onNext can cancel it and the presenter can dispose it.
        geocodeStore.getGeocode(lat, lng)
                .observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler())
                .filter(entity -> isSameGeocode(lat, lng, entity))
                .subscribe(new org.reactivestreams.Subscriber<ReverseGeocodeEntity>() {
                    org.reactivestreams.Subscription subscription;

                    @Override
                    public void onNext(ReverseGeocodeEntity entity) {
                        onGeocodeResult(entity);
                    }

                    public void onGeocodeResult(ReverseGeocodeEntity entity) {
                        String logMessage = String.format("RGC result= %s", entity.getRgcState());
                        // An in-progress entity keeps the placeholder and leaves the subscription
                        // open for the next state.
                        if (entity.getRgcState() == ReverseGeocodeEntity.RGCState.IN_PROGRESS) {
                            updateAddress(gettingAddressText, isStart);
                            // Wait for the next state which hopefully will be SUCCESS/FAILURE
                            return;
                        }

                        // SUCCESS shows the short address, and any other final state shows the
                        // unknown label. Either way the subscription is then cancelled, so later
                        // emissions for this point are ignored.
                        updateAddress(entity.getRgcState() == ReverseGeocodeEntity.RGCState.SUCCESS ?
                                entity.getShortAddress(context) : unknownAddressText, isStart);
                        subscription.cancel();
                    }

                    @Override
                    public void onSubscribe(org.reactivestreams.Subscription subscription) {
                        // The subscription is stored before requesting, because an entity can be
                        // delivered during request and onNext needs the subscription to cancel.
                        this.subscription = subscription;
                        // Registering it lets the presenter's disposal cancel a lookup that is
                        // still in progress.
                        addDisposable(io.reactivex.disposables.Disposables.fromSubscription(subscription));
                        this.subscription.request(Long.MAX_VALUE);
                        updateAddress(gettingAddressText, isStart);
                    }

                    // An error shows the unknown label.
                    @Override
                    public void onError(Throwable ex) {
                        updateAddress(unknownAddressText, isStart);
                    }

                    @Override
                    public void onComplete() {
                        // No-op.
                    }
                });
    }

    private static boolean isSameGeocode(Double lat, Double lng, ReverseGeocodeEntity entity) throws Exception {
        // True only when the GeocodeId value built from these coordinates equals the entity's id
        // value.
        return new GeocodeId(lat, lng).getValue().equals(entity.getId().getValue());
    }

    /**
     * Updates the endpoint with the address passed
     *
     * @param address Address to be updated with
     * @param isStart If true, the starting endpoint is updated. Otherwise, the
     *                stopping point will be updated
     */
    private void updateAddress(String address, boolean isStart) {
        String logMessage = String.format("Update Address = %s", address);
        // isStart chooses which of the delegate's endpoint labels changes.
        if (isStart) {
            mapDelegate.setStartPlace2(address); // start endpoint for the Drive
        } else {
            mapDelegate.setEndPlace2(address); // end endpoint for the Drive
        }
    }

    /**
     * @param profileRecord profile record to read the trip id from
     * @return Returns the trip id if this is a drive or null
     */
    private String extractTripId(ProfileRecord profileRecord) {
        // Requires both the drive record type and a non-null drive; otherwise the trip id is null.
        if (profileRecord.getType() == ProfileRecord.RecordType.TYPE_DRIVE && profileRecord.getDrive() != null) {
            return profileRecord.getDrive().tripId;
        }
        return null;
    }

    private int getHistoryPosition() {
        final DrivesFromHistory.Drive drive = profileRecord.getDrive();
        final List<HistoryRecord> records = profileRecord.getRecords();

        // A drive with a positive distance scores the records using that distance and its start
        // time. With no drive, or a distance of 0.0, the position is computeDistance over the
        // records instead.
        return drive != null && drive.distance > 0.0d ?
                HistoryRecord.computeScore(records, drive.distance, drive.getStartTime()) :
                HistoryRecord.computeDistance(records);
    }

    @Override
    public void requestMapSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        // The snapshot is taken by the delegate, which owns the map, and the result goes to the
        // given callback.
        mapDelegate.takeSnapshot(snapshotReadyCallback);
    }
}
