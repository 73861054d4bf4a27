/*
 * Drives the safety dashboard screen as an interactor. Each onStart subscribes to the
 * feature-flag, circle id, premium tag, member and view-event streams, keeps the latest circle id,
 * sku, member and flags in fields, and gives the view a cell list built from the flags. Cell taps
 * go through the router to reports, emergency contacts, help alerts or the premium flow. Taps on
 * locked cells show either a carousel hook or an upsell dialog, depending on the flags. Tap
 * handlers read circleId, sku, selectedMember and features, which stay null until their streams
 * have emitted. onStop calls dispose() and publishes INACTIVE on events().
 */
package com.miritec.koko.safety_dashboard;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.utils.PhoneUtils;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.inapppurchase.models.PhoneNumberContainer;
import com.miritec.inapppurchase.network.PremiumNetworkUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.pillar_child.profile_detail.driver_report.workflow.DriverReportWorkflow;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractor;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor;
import com.miritec.koko.safety_dashboard.ui.LockedCellModel;
import com.miritec.koko.safety_dashboard.workflow.SafetyDashboardWorkflow;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.safety.dashboard.CellModel;
import com.miritec.utils360.Optional;

import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SafetyDashboardPresenter extends BaseInteractor<SafetyDashboardRouter> implements SafetyDashboardWorkflow {

    private final String logTag = SafetyDashboardPresenter.class.getCanonicalName();
    private final String className = SafetyDashboardPresenter.class.getSimpleName();
    /**
     * Maps a circle id to a single that emits the advisor phone number; the public constructor
     * path binds it to fetchLiveAdvisorPhone with the application.
     */
    private final rx.functions.Func1<String, Single<String>> liveAdvisorPhoneFunction;
    private Context appContext;
    private final PremiumInAppBillingManager billingManager;
    private String circleId;
    /**
     * Each emission overwrites circleId through setCircleId, but only while the onStart
     * subscription is alive.
     */
    private Observable<String> circleIdSubject;
    /**
     * Replaced on every showPremiumUpsell call with a consumer that dismisses the dialog and opens
     * the premium feature for that cell.
     */
    io.reactivex.functions.Consumer<KokoDialog> featureDialogConsumer;
    /**
     * Starts as INACTIVE; being a BehaviorSubject, it gives each new subscriber of events() the
     * latest lifecycle event at once.
     */
    private io.reactivex.subjects.BehaviorSubject<InteractorEvent> interactorEventSubject = io.reactivex.subjects.BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    private io.reactivex.functions.Consumer<PremiumCheckout> premiumConsumer;
    /**
     * Set when the emergency contact cell is tapped, and stopped and cleared by the next onStart.
     */
    private EmergencyContactsInteractor emergencyContactsHelper;
    private MemberEntity selectedMember;
    private Observable<MemberEntity> memberStream;
    /**
     * Holds the current help-alert subscription, which each help-alert tap replaces.
     */
    private io.reactivex.disposables.Disposable helpAlertDisposable;
    /**
     * Bound to the view again on every alert tap through refreshCells.
     */
    private final com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter cellSelector;
    private SafetyDashboardPresenter2<SafetyDashboardView2> view;
    private AnalyticsTracker analytics;
    private String sku;
    /**
     * Premium tag stream; each emission overwrites sku, which the drive report routes and
     * createPremiumFlow read.
     */
    private Observable<String> skuSubject;
    private Observable<FeatureFlags> featuresStream;
    private FeatureFlags features;
    private EventBus core360Dispatcher;
    private InAppMessenger eventTracker;

    /**
     * Splits one circle stream into two: the circle id string, taken through the entity
     * identifier, and the premium tag that later fills sku. Neither is subscribed until onStart.
     */
    SafetyDashboardPresenter(Scheduler ioScheduler,
                             Scheduler uiScheduler,
                             Application application,
                             SafetyDashboardPresenter2<SafetyDashboardView2> view,
                             Observable<CircleEntity> circleStream,
                             Flowable<MemberEntity> memberSource,
                             com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter cellSelector,
                             PublishSubject<PremiumCheckout> premiumSubject,
                             Observable<FeatureFlags> featuresStream,
                             AnalyticsTracker analytics,
                             EventBus core360Dispatcher,
                             InAppMessenger eventTracker,
                             PremiumInAppBillingManager billingManager) {
        this(ioScheduler, uiScheduler,
                application, view,
                circleStream.map(Entity::getId).map(Identifier::getValue),
                circleStream.map(PremiumUtils::getPremiumTag),
                memberSource,
                cellSelector,
                analytics,
                premiumSubject,
                featuresStream,
                core360Dispatcher,
                eventTracker,
                billingManager);
    }

    private SafetyDashboardPresenter(Scheduler ioScheduler,
                             Scheduler uiScheduler,
                             Application application,
                             SafetyDashboardPresenter2<SafetyDashboardView2> view,
                             Observable<String> circleIdSubject,
                             Observable<String> skuSubject,
                             Flowable<MemberEntity> memberSource,
                             com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter cellSelector,
                             AnalyticsTracker analytics,
                             PublishSubject<PremiumCheckout> premiumSubject,
                             Observable<FeatureFlags> featuresStream,
                             EventBus core360Dispatcher,
                             InAppMessenger eventTracker,
                             PremiumInAppBillingManager billingManager) {
        // The chained constructor runs first and sets circleIdSubject to an empty stream. The
        // assignment below must come after it, so that the real circle id stream replaces the
        // empty one.
        this(ioScheduler, uiScheduler, view, cellSelector,
                circleId -> fetchLiveAdvisorPhone(application, circleId),
                memberSource.toObservable(),
                featuresStream,
                skuSubject,
                analytics,
                core360Dispatcher,
                eventTracker,
                billingManager);
        this.appContext = application;
        this.circleIdSubject = circleIdSubject;
        // premiumConsumer pushes each PremiumCheckout built by startTrial into the injected
        // subject.
        this.premiumConsumer = premiumSubject::onNext;
    }

    /**
     * Takes ready-made streams and the phone lookup. When used directly, circleIdSubject stays
     * empty, so circleId is never filled.
     */
    SafetyDashboardPresenter(Scheduler ioScheduler,
                             Scheduler uiScheduler,
                             SafetyDashboardPresenter2<SafetyDashboardView2> view,
                             com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter cellSelector,
                             rx.functions.Func1<String, Single<String>> liveAdvisorPhoneFunction,
                             Observable<MemberEntity> memberStream,
                             Observable<FeatureFlags> featuresStream,
                             Observable<String> skuSubject,
                             AnalyticsTracker analytics,
                             EventBus core360Dispatcher,
                             InAppMessenger eventTracker,
                             PremiumInAppBillingManager billingManager) {
        super(ioScheduler, uiScheduler);
        this.view = view;
        this.cellSelector = cellSelector;
        this.liveAdvisorPhoneFunction = liveAdvisorPhoneFunction;
        this.memberStream = memberStream;
        this.skuSubject = skuSubject;
        this.featuresStream = featuresStream;
        this.analytics = analytics;
        this.circleIdSubject = Observable.empty();
        this.core360Dispatcher = core360Dispatcher;
        this.eventTracker = eventTracker;
        this.billingManager = billingManager;
    }

    /**
     * Combiner for the retry zip. It drops the error and passes on the value from the 2, 4, 8
     * sequence, which retryDelay turns into a timer.
     */
    private static Integer pickRetryValue(Throwable ignored, Integer attempt) throws Exception {
        return attempt;
    }

    /**
     * Fetches the advisor number for a circle through the network helper and formats it. A null
     * container becomes an empty string.
     */
    private static Single fetchLiveAdvisorPhone(Application app, String circleId) {
        return PremiumNetworkUtils.getLiveAdvisorPhone(app, circleId).map(SafetyDashboardPresenter::formatAdvisorPhone);
    }

    private static String formatAdvisorPhone(PhoneNumberContainer container) throws Exception {
        return container != null ? PhoneUtils.formatPhoneNumber(container.phoneNumber) : "";
    }

    @Override
    public void onStart() {
        // Stops a contacts helper left over from an earlier start before the new subscriptions are
        // made.
        if (emergencyContactsHelper != null) {
            emergencyContactsHelper.onStop();
            emergencyContactsHelper = null;
        }

        // Each distinct flags value is stored in features, turned into a cell list and handed to
        // the view on the observe scheduler. An error from storing or building resubscribes to
        // featuresStream after the backoff in retryWithBackoff.
        addDisposable(featuresStream.distinctUntilChanged()
                .doOnNext(this::setFeatures)
                .map(SafetyDashboardPresenter::buildCells)
                .observeOn(getObserveScheduler())
                .retryWhen(this::retryWithBackoff)
                .subscribe(view::setCellModels));

        addDisposable(view.observeCellTypeClicks().subscribe(this::onCellTapped));

        addDisposable(view.observeLockedCellTypes().subscribe(this::onPremiumCellTapped));

        addDisposable(circleIdSubject.subscribe(this::setCircleId));

        addDisposable(skuSubject.subscribe(this::setSku));

        addDisposable(view.observeAlertTaps()
                .subscribe(this::refreshCells));

        addDisposable(view.observeSelectedCellTypes()
                .subscribe(this::switchEducationCell));

        addDisposable(view.observeSelectedCells()
                .subscribe(this::onLearnMoreTapped));

        addDisposable(view.observeToggleStates()
                .subscribe(this::onCallStatusChanged));

        // Keeps the latest distinct member so that the drive report and help-alert handlers can
        // read it.
        addDisposable(memberStream
                .distinctUntilChanged()
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::setSelectedMember));

        // When a distinct flags value has lead gen on, listens to dispatcher channel 4, reads the
        // tab index from each bundle and opens the matching report, skipping repeated indexes.
        // flatMap keeps earlier channel subscriptions alive when the flags pass the filter again.
        addDisposable(featuresStream.distinctUntilChanged()
                .filter(FeatureFlags::isLeadGen)
                .flatMap(this::requestDataSync)
                .map(SafetyDashboardPresenter::getTabIndex)
                .distinctUntilChanged()
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::onTabSelected));

        // Published last, after every subscription above has been added.
        interactorEventSubject.onNext(InteractorEvent.ACTIVE);
    }

    private void setFeatures(FeatureFlags featureFlags) throws Exception {
        features = featureFlags;
    }

    // Waits 2, 4 and 8 seconds between retries
    private ObservableSource retryWithBackoff(Observable<Throwable> featureFlagsObservable) throws Exception {
        // Pairs each error with the next delay. After the third error no delay is left, so the
        // zipped handler completes, and retryWhen then completes the features stream instead of
        // retrying.
        return featureFlagsObservable
                .zipWith(Observable.just(2, 4, 8), SafetyDashboardPresenter::pickRetryValue)
                .flatMap(this::retryDelay);
    }

    /**
     * The timer emits once after the delay, and that emission is what makes retryWhen resubscribe.
     */
    private ObservableSource retryDelay(Integer delay) throws Exception {
        L360Log.logError(logTag, "Error in stream, retry after " + delay + " second(s)");
        return Observable.timer(delay, TimeUnit.SECONDS);
    }

    private void setCircleId(String circleId) throws Exception {
        this.circleId = circleId;
    }

    private void setSku(String sku) throws Exception {
        this.sku = sku;
    }

    private void setSelectedMember(MemberEntity member) throws Exception {
        selectedMember = member;
    }

    /**
     * Ignores the flags and returns the dispatcher stream for channel 4; every call opens a new
     * observation.
     */
    private ObservableSource<Bundle> requestDataSync(FeatureFlags featureFlags) throws Exception {
        return this.core360Dispatcher.observe(4);
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, and onTabSelected treats 0 like any index
     * other than 2.
     */
    private static Integer getTabIndex(Bundle bundle) throws Exception {
        return bundle.getInt("KEY_TAB_INDEX_SELECTED");
    }

    private void onTabSelected(Integer tabIndex) throws Exception {
        // Index 2 opens the crime report. Any other index, including 0 from a missing key, opens
        // the drive report.
        if (tabIndex == 2) {
            view.onCrimeReportClicked();
        } else {
            view.onDriveReportClicked();
        }
    }

    /**
     * Any toggle value, true or false, opens the emergency contacts.
     */
    private void onCallStatusChanged(Boolean ignored) {
        view.showEmergencyContacts();
    }

    private void switchEducationCell(CellModel.CellType cellType) {
        switch (cellType) {
            case HELP_ALERT:
                analytics.logEvent("help-alert-education");
                view.showCellDetails(CellModel.CellType.ROADSIDE_ASSISTANCE);
                break;

            case ROADSIDE_ASSISTANCE:
                analytics.logEvent("roadside-assistance-education");
                view.showCellDetails(CellModel.CellType.HELP_ALERT);
                break;

            default:
                break;
        }
    }

    /**
     * For help alert and roadside cells this logs an event and opens their help page; other cell
     * types do nothing.
     */
    private void onLearnMoreTapped(CellModel selectedCell) {
        switch (selectedCell.getType()) {
            case HELP_ALERT:
                analytics.logEvent("help-alert-education-learn-more");
                getRouter().openWebView(
                        "https://help.example/a/family-locator/?s=features&f=what-are-help-alerts-and-emergency-contacts"
                );
                break;

            case ROADSIDE_ASSISTANCE:
                // A locked cell leads to the premium hook instead of the education page
                if (selectedCell instanceof LockedCellModel && ((LockedCellModel) selectedCell).getLocked()) {
                    analytics.logEvent("premium-hook-viewed");
                    getRouter().checkPremiumFeature(CircleFeatures.PremiumFeature.ROADSIDE_ASSISTANCE, "roadside-assistance-widget");
                    break;
                }
                analytics.logEvent("roadside-assistance-education-learn-more");
                getRouter().openWebView(
                        "https://help.example/a/family-locator/?s=drive-detection-analysis&f=what-does-roadside-assistance-cover"
                );
                break;

            default:
                break;
        }
    }

    /**
     * Opens the roadside coverage page from the primer and logs a primer-specific event, not the
     * learn-more one.
     */
    void showRoadsideCoverageDetails() {
        analytics.logEvent("roadside-assistance-primer-coverage-details");
        getRouter().openWebView(
                "https://help.example/a/family-locator/?s=drive-detection-analysis&f=what-does-roadside-assistance-cover"
        );
    }

    /**
     * The alert value is ignored; every tap rebinds cellSelector to the view.
     */
    private void refreshCells(Object alertType) {
        cellSelector.bind(view);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispose();
        interactorEventSubject.onNext(InteractorEvent.INACTIVE);
    }

    void onViewStarted() {
    }

    /**
     * The help-alert subscription outlives a view stop: the caller screen stops this view while
     * its countdown runs, and the result arrives once the view is back.
     */
    void onViewStopped() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The help-alert subscription is kept; the next help-alert tap replaces it.
    }

    /**
     * DRIVE_REPORT passes the cached member id, so a member must have arrived on memberStream
     * first; DRIVE_REPORT_V2 passes null instead. circleId and sku are whatever their streams last
     * emitted, or null if they have not emitted yet.
     */
    private void onCellTapped(CellModel.CellType cellType) {
        switch (cellType) {
            case HELP_ALERT:
                // Each help-alert tap drops the previous result subscription and listens to the
                // new stream from the router.
                subscribeHelpAlert(getRouter().observeHelpAlert());
                break;
            case ROADSIDE_ASSISTANCE:
                analytics.logEvent("roadside-assistance-primer");
                view.showCellDetails();
                break;
            case CRIME_REPORT:
                getRouter().openCrimeOffenderReport();
                break;
            case EMERGENCY_CONTACT:
                // The returned interactor is kept so that the next onStart can stop it.
                emergencyContactsHelper = getRouter().openEmergencyContacts();
                break;
            case DRIVE_REPORT:
                // The same event and source attribute go to both analytics and the in-app
                // messenger.
                analytics.logEvent("weekly-drive-report-entry-point-tapped", "source", "safety-dashboard");
                eventTracker.triggerEventWithAttributes("weekly-drive-report-entry-point-tapped", new String[]{"source"}, new String[] {"safety-dashboard"});
                getRouter().openDriveReport(circleId, sku, selectedMember.getId());
                break;
            case DRIVE_REPORT_V2:
                analytics.logEvent("weekly-drive-report-entry-point-tapped", "source", "safety-dashboard");
                eventTracker.triggerEventWithAttributes("weekly-drive-report-entry-point-tapped", new String[]{"source"}, new String[] {"safety-dashboard"});
                getRouter().openDriveReport(circleId, sku, null);
                break;
            case CRASH_DETECTION:
                getRouter().openCrashDetection();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the fullscreen progress, then looks up the phone for the cached circle id on the
     * subscribe scheduler. Both the success and failure handlers clear the progress on the observe
     * scheduler.
     */
    void callLiveAdvisor() {
        analytics.logEvent("roadside-assistance-primer-call");
        setPrimerLoading(true);
        addDisposable(liveAdvisorPhoneFunction
                .call(circleId)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(this::onAdvisorPhoneLoaded, this::onAdvisorPhoneFailed));
    }

    private void onAdvisorPhoneLoaded(String phone) throws Exception {
        setPrimerLoading(false);
        getRouter().openPremiumPostPurchase(phone);
    }

    private void onAdvisorPhoneFailed(Throwable e) throws Exception {
        setPrimerLoading(false);
        // Reads the message through appContext, which only the public constructor path sets.
        view.showToast(appContext.getString(R.string.premium_phone_support_fail));
    }

    /**
     * With the premium carousel flag on, this picks an SKU and billing frequency, logs a hook view
     * for the three premium cell types and opens the feature check; otherwise it shows the upsell
     * dialog. For example, carousel on, all-hooks monthly on and DP lite disabled give
     * "driver-protect-light" with "monthly", while all-hooks monthly off gives "plus" with
     * "annual". features must already be set by the flags stream.
     */
    private void onPremiumCellTapped(CellModel.CellType cellType) {
        if (features.isPremiumCarousel()) {
            String SKU = null;
            String premiumBillingFrequency = null;
            if (features.isAllHooksDpMonthly()) {
                if (features.isDpLiteDisabled()) {
                    SKU = "driver-protect-light";
                } else {
                    SKU = "driver-protect";
                }
                premiumBillingFrequency = "monthly";
            } else {
                SKU = "plus";
                premiumBillingFrequency = "annual";
            }
            String feature = null;
            String trigger = null;
            boolean shouldLogEvent = true;
            switch (cellType) {
                case ROADSIDE_ASSISTANCE:
                    feature = "roadside-assistance";
                    trigger = "roadside-assistance-widget";
                    break;
                case CRIME_REPORT:
                    feature = "crime-report";
                    trigger = "crime-report-widget";
                    break;
                case DRIVE_REPORT:
                    feature = "weekly-drive-summary";
                    trigger = "weekly-drive-summary-widget";
                    break;
                default:
                    // For any other cell type, logging is skipped and trigger stays null, and
                    // showPremiumFeature then returns without routing.
                    shouldLogEvent = false;
                    break;
            }
            if (shouldLogEvent) {
                final String MINIMAL_CAROUSEL = "purple-illustrated-carousel";
                analytics.logEvent("premium-hook-viewed", "sku", SKU, "feature", feature, "trigger", trigger, "creative", MINIMAL_CAROUSEL, "default-billing-frequency", premiumBillingFrequency);
                eventTracker.triggerEventWithAttributes("premium-hook-viewed",
                        new String[]{
                                "sku", "feature", "trigger", "creative", "default-billing-frequency"
                        }, new String[] {
                                SKU, feature, trigger, MINIMAL_CAROUSEL, premiumBillingFrequency
                        });
            }
            showPremiumFeature(cellType, trigger);
        } else {
            showPremiumUpsell(cellType);
        }
    }

    /**
     * Maps the cell type to a premium feature (DRIVE_REPORT becomes WEEKLY_SUMMARY) and asks the
     * router to check it with the given trigger. Unknown types return without routing.
     */
    void showPremiumFeature(CellModel.CellType cellType, String trigger) {
        CircleFeatures.PremiumFeature premiumFeature;
        switch (cellType) {
            case CRIME_REPORT:
                premiumFeature = CircleFeatures.PremiumFeature.CRIME_REPORT;
                break;
            case ROADSIDE_ASSISTANCE:
                premiumFeature = CircleFeatures.PremiumFeature.ROADSIDE_ASSISTANCE;
                break;
            case DRIVE_REPORT:
                premiumFeature = CircleFeatures.PremiumFeature.WEEKLY_SUMMARY;
                break;
            default:
                return;
        }
        getRouter().checkPremiumFeature(premiumFeature, trigger);
    }

    /**
     * Picks the tier, feature and sku label for the cell. It then shows a dialog whose two
     * consumers either start a monthly trial or open the feature, along with the trial days the
     * billing manager reports for that tier. For example, ROADSIDE_ASSISTANCE gives TIER_2, the
     * ROADSIDE_ASSISTANCE feature and "driver-protect". Other types return before any dialog is
     * shown.
     */
    void showPremiumUpsell(CellModel.CellType cellType) {
        CircleFeatures.PremiumFeature premiumFeature;
        CircleFeatures.PremiumTier premiumTier;
        String sku;

        switch (cellType) {
            case CRIME_REPORT:
                premiumTier = CircleFeatures.PremiumTier.TIER_1;
                premiumFeature = CircleFeatures.PremiumFeature.CRIME_REPORT;
                sku = "plus";
                break;
            case ROADSIDE_ASSISTANCE:
                premiumTier = CircleFeatures.PremiumTier.TIER_2;
                premiumFeature = CircleFeatures.PremiumFeature.ROADSIDE_ASSISTANCE;
                sku = "driver-protect";
                break;
            case DRIVE_REPORT:
                premiumTier = CircleFeatures.PremiumTier.TIER_2;
                premiumFeature = CircleFeatures.PremiumFeature.DRIVE_REPORTS;
                sku = "driver-protect";
                break;
            default:
                return;
        }

        // Here sku is the local analytics label and not the cached premium tag field.
        io.reactivex.functions.Consumer<KokoDialog> startTrialConsumer = kokoDialog -> startTrial(premiumTier, sku, kokoDialog);
        featureDialogConsumer = kokoDialog -> openFeature(premiumFeature, kokoDialog);
        view.showDialog(startTrialConsumer, featureDialogConsumer, billingManager.getMonthTrialDaysForPremiumTier(premiumTier));
    }

    /**
     * Dismisses the dialog, sends a monthly checkout for the tier to premiumConsumer, then logs
     * the tap with the sku label.
     */
    private void startTrial(CircleFeatures.PremiumTier tier, String sku, KokoDialog kokoDialog) throws Exception {
        kokoDialog.dismissDialog();
        premiumConsumer.accept(new PremiumCheckout(CheckoutPremium.PlanType.MONTH, tier, null, view, eventTracker, appContext));
        analytics.logEvent("premium-hook-start-trial-tapped", "sku", sku);
    }

    private void openFeature(CircleFeatures.PremiumFeature feature, KokoDialog kokoDialog) throws Exception {
        kokoDialog.dismissDialog();
        getRouter().checkPremiumFeature(feature, null);
    }

    /**
     * Builds the ordered cell list from the flags. For example, DP lite disabled, no redesign, and
     * emergency contacts and crime offender reports on give: locked ROADSIDE_ASSISTANCE,
     * HELP_ALERT, CRASH_DETECTION, locked DRIVE_REPORT, EMERGENCY_CONTACT and locked CRIME_REPORT.
     * The last argument of each locked cell is the negation of its matching flag.
     */
    private static List<CellModel> buildCells(FeatureFlags featureFlags) {
        List<CellModel> cells = new LinkedList<>();

        if (featureFlags.isDpLiteDisabled()) {
            cells.add(new LockedCellModel(
                    CellModel.CellType.ROADSIDE_ASSISTANCE,
                    false,
                    !featureFlags.isRoadsideAssistance())
            );
            cells.add(new CellModel(CellModel.CellType.HELP_ALERT, false));

        } else {
            cells.add(new CellModel(CellModel.CellType.HELP_ALERT, true));
        }

        if (featureFlags.isDpLiteDisabled()) {
            cells.add(new CellModel(CellModel.CellType.CRASH_DETECTION, true));
        }

        if (featureFlags.isDriveReportRedesign()) {
            cells.add(new CellModel(CellModel.CellType.DRIVE_REPORT_V2, true));
        } else {
            cells.add(new LockedCellModel(
                    CellModel.CellType.DRIVE_REPORT,
                    true,
                    !featureFlags.isDriverBehavior())
            );
        }

        // When true, the emergency contact cell gets false as its second argument and a crime
        // report cell follows. The crime cell's second argument is true only if no emergency
        // contact cell was added.
        boolean addMoreTagToEmergencyContacts = featureFlags.isDpLiteDisabled() && featureFlags.isCrimeOffenderReports();

        if (featureFlags.isEmergencyContacts()) {
            cells.add(new CellModel(CellModel.CellType.EMERGENCY_CONTACT, !addMoreTagToEmergencyContacts));
        }

        if (addMoreTagToEmergencyContacts) {
            cells.add(new LockedCellModel(
                    CellModel.CellType.CRIME_REPORT,
                    !featureFlags.isEmergencyContacts(),
                    !featureFlags.isCrimeEnabled())
            );
        }

        return cells;
    }

    /**
     * Emits on dispatcher channel 18 a fullscreen progress bundle that carries the loading state
     * and is tagged with this class's simple name.
     */
    private void setPrimerLoading(boolean isLoading) {
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(isLoading, className);
        core360Dispatcher.emit(18, bundle);
    }

    /**
     * The previous help-alert subscription is disposed quietly, which also copes with none
     * existing. The new subscription is kept outside addDisposable, so onStop's dispose() leaves
     * it running.
     */
    private void subscribeHelpAlert(Observable<EmergencyCallerInteractor.HelpAlertState> helpAlertResult) {
        DisposableUtils.disposeQuietly(helpAlertDisposable);
        helpAlertDisposable = helpAlertResult
                .subscribe(this::onHelpAlertState);
    }

    /**
     * SUCCESS shows the details of the cached selected member and ERROR shows a failure toast; any
     * other state is ignored.
     */
    private void onHelpAlertState(EmergencyCallerInteractor.HelpAlertState helpAlertResult) throws Exception {
        String state = "HelpAlertResult: " + helpAlertResult;
        if (helpAlertResult == EmergencyCallerInteractor.HelpAlertState.SUCCESS) {
            view.showMemberDetails(selectedMember);
        } else if (helpAlertResult == EmergencyCallerInteractor.HelpAlertState.ERROR) {
            view.showToastResource(R.string.help_alert_failed, false);
        }
    }

    @Override
    public Workflow<Workflow.NoValue, DriverReportWorkflow> getWorkflow() {
        // Single.defer delays the choice until subscription, so the flags, sku and member that are
        // current at that moment decide it.
        return Workflow.of(Single.defer(this::createPremiumFlow));
    }

    /**
     * With the redesign flag on, opens the drive report without a member id. If sku matches either
     * of the two driver protect tags, opens it for the selected member. Otherwise it runs the
     * locked drive report tap and returns an empty optional, so the workflow yields no item.
     */
    private SingleSource createPremiumFlow() throws Exception {
        if (features.isDriveReportRedesign()) {
            return Single.just(Optional.of(Workflow.Item.of(getRouter().openDriveReport(circleId, sku, null))));
        } else if ("driver_protect_sku_4".equals(sku) || "driver_protect_sku_5".equals(sku)) {
            return Single.just(Optional.of(Workflow.Item.of(getRouter().openDriveReport(circleId, sku, selectedMember.getId()))));
        } else {
            onPremiumCellTapped(CellModel.CellType.DRIVE_REPORT);
            return Single.just(Optional.<Workflow.Item<Workflow.NoValue, DriverReportWorkflow>>empty());
        }
    }

    @Override
    public Observable<InteractorEvent> events() {
        // The subject is returned as-is, so subscribers get the latest event followed by later
        // ones.
        return interactorEventSubject;
    }

}
