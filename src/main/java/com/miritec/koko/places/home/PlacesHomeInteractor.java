/*
 * Runs the places home list. It mirrors stored places into per-place alert flags and names, and
 * reacts to card taps, alert toggles and suggestion removals coming from the list cell. It also
 * runs the add-place flows started from the tab, the plus button, first-use onboarding or
 * suggestion cards. Each flow subscribes to a router stream for a picked place, disposes that
 * subscription on the first place, and saves it with a fullscreen spinner. It then logs a
 * launcher-specific event and either creates alerts straight away or shows a place-added dialog.
 * Save results and errors push the current tab into tabSelectionSubject, which completes the
 * collectItems workflow.
 */
package com.miritec.koko.places.home;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.places.add.workflow.AddPlaceWorkflow;
import com.miritec.koko.places.home.places_list.AddPlaceListCell;
import com.miritec.koko.places.home.places_list.PlaceSuggestionListCell;
import com.miritec.koko.places.home.places_list.PlacesListPresenter;
import com.miritec.koko.places.home.routing.PlacesHomeWorkflow;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceType;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.place_alerts.PlaceAlertId;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class PlacesHomeInteractor extends BaseListPresenter<PlacesHomeRouter,
        ViewHolderModel,
        ListItemWrapper,
        BaseListInteractor<ViewHolderModel, ListItemWrapper>> implements PlacesHomeWorkflow {
    private static final String LOG_TAG = "PlacesHomeInteractor";
    private static final String SCREEN_TAG = "PlacesHomeInteractor";

    /**
     * Carries the tab stored in currentTab. As a PublishSubject it only reaches subscribers
     * already present, so collectItems subscribes to it before any save can finish.
     */
    private PublishSubject<TabBarNavigator> tabSelectionSubject = PublishSubject.create();

    private final PremiumInAppBillingManager billingManager;
    /**
     * Starts INACTIVE and is a BehaviorSubject, so a late subscriber to events() still gets the
     * current state at once. onStart sets ACTIVE and onStop sets INACTIVE.
     */
    private BehaviorSubject<InteractorEvent> interactorEventSubject = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    private final Observable<CircleEntity> circleObservable;

    protected final PlacesHomeRouter placesManager;
    protected final PlacesHomePresenter placesView;
    /**
     * Cells of the list. Only the PlacesListPresenter instances among them are wired up, for
     * clicks, toggles, removals and add requests.
     */
    protected final Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> cellQueue;

    private EventBus navigator;
    private PlaceRepository placeStore;

    CircleEntity circle;
    private String userId;
    private FeatureFlags membership;
    private Context context;

    /**
     * Number of stored places whose alerts are on, recomputed on each places emission. It is
     * compared with the free alert limit to choose between enabling alerts and showing an upsell.
     */
    int placesWithAlertsCount;
    /**
     * Keyed by the place id string. It holds each place's alert flag and is read by
     * onPlaceAlertToggled to decide whether a tap turns alerts off.
     */
    HashMap<String, Boolean> alertsByPlaceId;
    private HashMap<String, String> placeNames;

    private final PublishSubject<PremiumCheckout> premiumSubject;
    private PublishSubject<Integer> removedPlaceSubject;

    private final FueKillswitch fueKillswitch;
    private Disposable addPlaceSubscription;
    private Disposable tabAddPlaceSubscription;
    private final PlaceAlertLimits premiumGate;

    /**
     * Handed to the router with every edit request. Ids it emits are added to shownCards, and it
     * replays the latest id to a new subscriber.
     */
    private final BehaviorSubject<String> selectedCardSubject;
    private final AnalyticsTracker analytics;
    /**
     * Card ids listed here are ignored by onCardClicked, so a card opened once is not opened
     * again.
     */
    private Set<String> shownCards;
    private InAppMessenger eventLogger;

    private Observable<FeatureFlags> membershipObservable;

    /**
     * Set from the bus bundle in readMapTourFlag. It is one of three inputs to shouldShowMapTour.
     */
    boolean showMapTour;
    /**
     * Set once a suggestion save succeeds and not reset anywhere here, so it switches the map-tour
     * path off for the rest of this instance.
     */
    boolean suggestionAdded;

    /**
     * Tab given to collectItems. emitTabSelection sends nothing until it is set.
     */
    private TabBarNavigator currentTab;

    @Override
    protected void onSubscribed() {
        super.onSubscribed();
        addDisposable(membershipObservable.subscribe(
                this::setMembership
        ));
        addDisposable(circleObservable
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::setCircle));
        addDisposable(placeStore.getAllPlaces()
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::notifyItemsChanged)
        );

        // Raw iteration over the queue. Cells of other types get no subscriptions here.
        for (BaseListInteractor item : cellQueue) {
            if (item instanceof PlacesListPresenter) {
                PlacesListPresenter placesListPresenter = (PlacesListPresenter) item;
                // The cell's searchTextStream delivers card ids to onCardClicked.
                // searchTextChanges delivers place ids to onPlaceAlertToggled, and
                // suggestionSelections delivers suggestion indexes to onRemovedPlaceSelected.
                addDisposable(placesListPresenter.searchTextStream()
                        .subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler())
                        .subscribe(this::onCardClicked));
                addDisposable(placesListPresenter.searchTextChanges()
                        .subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler())
                        .subscribe(this::onPlaceAlertToggled));
                addDisposable(placesListPresenter.suggestionSelections()
                        .subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler())
                        .subscribe(this::onRemovedPlaceSelected));
            }
        }
    }

    private void setMembership(FeatureFlags membership) throws Exception {
        this.membership = membership;
    }

    private void setCircle(CircleEntity circleEntity) throws Exception {
        this.circle = circleEntity;
    }

    /**
     * Clears and refills both maps on every emission, so removed places drop out. Example: three
     * places, two with alerts, gives placesWithAlertsCount 2 and three entries per map. A repeated
     * id keeps the later entry's values.
     */
    private void notifyItemsChanged(List<PlaceEntity> items) throws Exception {
        int alertCount = 0;
        alertsByPlaceId.clear();
        placeNames.clear();
        for (PlaceEntity item : items) {
            boolean hasAlerts = item.isHasAlerts();
            if (hasAlerts) {
                alertCount++;
            }
            String id = item.getId().toString();
            alertsByPlaceId.put(id, hasAlerts);
            placeNames.put(id, item.getName());
        }
        placesWithAlertsCount = alertCount;
    }

    /**
     * A card whose id contains the suggestion cell's canonical class name starts a SUGGESTION add,
     * using the repository's suffix for that id and logging its label. An id equal to the
     * add-place cell's name does nothing. Any other id is opened as a place edit. Ids already in
     * shownCards fall through both checks and are ignored.
     */
    private void onCardClicked(String cardId) throws Exception {
        if (cardId.contains(PlaceSuggestionListCell.class.getCanonicalName()) &&
                !shownCards.contains(cardId)) {
            String suffix = placeStore.getPlaceSuffix(cardId);
            analytics.logEvent("card-addplace",
                    "type", placeStore.getSuggestionLabel(suffix));
            addPlaceFromId(AddPlaceLauncher.SUGGESTION, suffix);
        } else if (!cardId.equals(AddPlaceListCell.class.getCanonicalName()) &&
                !shownCards.contains(cardId)) {
            placesManager.editPlace(cardId, placesWithAlertsCount, selectedCardSubject);
        }
    }

    /**
     * Cases are tried in order. A place whose alerts are on gets them disabled. Otherwise a
     * non-premium circle at or above the free limit gets the upsell, and any other case enables
     * alerts. Example: limit 2, two places already alerting, tap on a third → upsell. circle must
     * already have arrived from the circle stream.
     */
    private void onPlaceAlertToggled(String cardId) throws Exception {
        String message;
        if (alertsByPlaceId.get(cardId)) {
            message = "Turn off alerts for " + cardId;
            // The alert calls take the value of the parsed compound id rather than the raw card
            // string.
            disableAlerts(CompoundCircleId.parse(cardId).getValue(), placeNames.get(cardId));

        } else if (!circle.isPremium() && placesWithAlertsCount >= premiumGate.getFreePlaceAlertCount(context)) {
            message = "show upsell " + cardId;
            showPremiumUpsell();

        } else {
            message = "Turn on alerts for " + cardId;
            enableAlerts(CompoundCircleId.parse(cardId).getValue(), placeNames.get(cardId));

        }
    }

    private void onRemovedPlaceSelected(Integer index) throws Exception {
        // Only asks for confirmation; the removal itself is done in onPlaceDeleted.
        placesView.showDeleteConfirmation(index);
    }

    void onPlaceDeleted(Integer removedId) {
        // Analytics and the removedPlaceSubject emission happen only when the repository reports
        // that it removed the suggestion for this circle and the subject was supplied.
        if (placeStore.removeSuggestion(context, circle.getId().getValue(), String.valueOf(removedId)) && removedPlaceSubject != null) {
            analytics.logEvent("card-addplace-removed", "type" , "delete");
            removedPlaceSubject.onNext(removedId);
        }
    }

    void onAddPlaceCancelled() {
        analytics.logEvent("card-addplace-removed", "type" , "cancel");
    }

    @Override
    public void onStart() {
        super.onStart();
        addDisposable(selectedCardSubject.subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler()).subscribe(this::markCardShown));
        addDisposable(navigator.observe(14)
                .firstElement()
                .subscribe(this::readMapTourFlag)
        );
        addDisposable(navigator.observe(16)
                .firstElement()
                .subscribe(this::onTabRefresh)
        );
        addDisposable(navigator.observe(24)
                .firstElement()
                .subscribe(this::onPlusTapped)
        );
        addDisposable(navigator.observe(4)
                .firstElement()
                .subscribe(this::onTabSelected)
        );
        interactorEventSubject.onNext(InteractorEvent.ACTIVE);
    }

    private void markCardShown(String cardId) throws Exception {
        if (!shownCards.contains(cardId)) {
            shownCards.add(cardId);
        }
    }

    private void readMapTourFlag(Bundle bundle) throws Exception {
        // Bundle.getBoolean yields false when the key is absent, which leaves the map tour off.
        showMapTour = bundle.getBoolean("KEY_MAP_TOUR_WORKFLOW");
    }

    private void onTabRefresh(Bundle bundle) throws Exception {
        emitTabSelection();
    }

    private void onPlusTapped(Bundle bundle) throws Exception {
        requestPlaceFromTab(AddPlaceLauncher.PLUS);
    }

    private void onTabSelected(Bundle bundle) throws Exception {
        // Only tab index 1 triggers the follow-up bus emission, which carries the toggle flag set
        // to true.
        int newTabIndex = bundle.getInt("KEY_TAB_INDEX_SELECTED");
        if (newTabIndex == 1) {
            Bundle toggleBundle = new Bundle();
            toggleBundle.putBoolean("KEY_TAB_BAR_TOGGLE", true);
            navigator.emit(2, toggleBundle);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        interactorEventSubject.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    public void onPause() {
        super.onPause();
        DisposableUtils.disposeQuietly(tabAddPlaceSubscription);
        DisposableUtils.disposeQuietly(addPlaceSubscription);
    }

    /**
     * Shows or hides fullscreen progress through a bus emission tagged with this screen. Callers
     * pair a true call with a later false from the result or error handler.
     */
    private void setLoading(boolean isLoading) {
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(isLoading, SCREEN_TAG);
        navigator.emit(18, bundle);
    }

    /**
     * Uses the same limit test as onPlaceAlertToggled. A non-premium circle at or above the free
     * limit gets a dialog whose primary action opens the upsell. Any other case gets one whose
     * primary action enables alerts for the new place.
     */
    protected void showAlertDialog(LatLng latLng, String placeName, CompoundCircleId placeId) {
        if (placesWithAlertsCount >= premiumGate.getFreePlaceAlertCount(context) && !circle.isPremium()) {
            placesView.showPlaceAddedDialog(
                    false,
                    dialog -> onPremiumPrimary(dialog),
                    latLng, placeName);
        } else {
            placesView.showPlaceAddedDialog(
                    true,
                    dialog -> confirmEnableAlerts(placeId, placeName, dialog),
                    latLng, placeName);
        }
    }

    /**
     * The dialog is dismissed before the alert write starts.
     */
    private void confirmEnableAlerts(CompoundCircleId placeId, String placeName, KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        enableAlerts(placeId.getValue(), placeName);
    }

    /**
     * Counts as both viewed and attempted, so dismissUpsell logs the add-new-place hook and routes
     * with that trigger.
     */
    private void onPremiumPrimary(KokoDialog dialog) throws Exception {
        dismissUpsell(dialog, true, true);
    }

    /**
     * With the carousel flag on, it logs the hook and routes to the router's upsell. Otherwise it
     * shows the trial dialog with the tier-1 trial length. SKU example: monthly flag false gives
     * "plus". Monthly true with the lite-disabled flag true gives "driver-protect-light", and with
     * it false gives "driver-protect". The billing frequency follows the monthly flag alone.
     */
    private void showPremiumUpsell() {
        if (membership.isPremiumCarouselForCircle()) {
            String billingFrequency = membership.isAllHooksDpMonthly() ? "monthly" : "annual";
            String sku = membership.isAllHooksDpMonthly()
                    ? membership.isDpLiteDisabled()
                    ? "driver-protect-light"
                    : "driver-protect"
                    : "plus";
            analytics.logEvent("premium-hook-viewed",
                    "sku", sku,
                    "feature", "unlimited-place-notifications",
                    "trigger", "enable-notifications-from-places-list",
                    "creative", "purple-illustrated-carousel",
                    "default-billing-frequency", billingFrequency);
            // Attribute names and values are matched by position, so both arrays must keep the
            // same order and length.
            eventLogger.triggerEventWithAttributes("premium-hook-viewed",
                    new String[]{
                            "sku", "feature",
                            "trigger", "creative",
                            "default-billing-frequency"
                    },
                    new String[]{sku, "unlimited-place-notifications",
                            "enable-notifications-from-places-list",
                            "purple-illustrated-carousel",
                            billingFrequency}
            );

            placesManager.showPremiumUpsell("enable-notifications-from-places-list");
        } else {
            placesView.showUpsellDialog(
                    dialog -> startFreeTrial(dialog),
                    dialog -> onPremiumSecondary(dialog),
                    billingManager.getMonthTrialDaysForPremiumTier(CircleFeatures.PremiumTier.TIER_1));
        }
    }

    /**
     * Dismisses the dialog, then emits a monthly tier-1 checkout on premiumSubject for its
     * subscribers. The start-trial event is always logged with SKU "plus".
     */
    private void startFreeTrial(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        premiumSubject.onNext(new PremiumCheckout(
                CheckoutPremium.PlanType.MONTH, CircleFeatures.PremiumTier.TIER_1,
                new PremiumInAppBillingManager.IABListener() {
                    @Override
                    public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo purchaseInfo) {

                    }

                    @Override
                    public void purchaseCompleted() {

                    }

                    @Override
                    public void purchaseCancelled() {

                    }

                    @Override
                    public void premiumStatusUpdated(PremiumStatus premiumStatus) {

                    }
                }, placesView, eventLogger, context));
        analytics.logEvent("premium-hook-start-trial-tapped", "sku", "plus");
    }

    private void onPremiumSecondary(KokoDialog dialog) throws Exception {
        // Neither flag is set, so nothing is logged and the router gets a null trigger.
        dismissUpsell(dialog, false, false);
    }

    /**
     * Hook events are logged only when both flags are true, using the same SKU and frequency
     * mapping as showPremiumUpsell. The router trigger depends only on hasAttemptedAdd.
     */
    void dismissUpsell(KokoDialog dialog, boolean hookViewed, boolean hasAttemptedAdd) {
        dialog.dismissDialog();
        if (hookViewed && hasAttemptedAdd) {
            String billingFrequency = membership.isAllHooksDpMonthly() ? "monthly" : "annual";
            String sku = membership.isAllHooksDpMonthly()
                    ? membership.isDpLiteDisabled()
                    ? "driver-protect-light"
                    : "driver-protect"
                    : "plus";

            analytics.logEvent("premium-hook-viewed",
                    "sku", sku,
                    "feature", "unlimited-place-notifications",
                    "trigger", "add-new-place",
                    "creative", "purple-illustrated-carousel",
                    "default-billing-frequency", billingFrequency);
            eventLogger.triggerEventWithAttributes("premium-hook-viewed",
                    new String[]{
                            "sku", "feature",
                            "trigger", "creative",
                            "default-billing-frequency"
                    },
                    new String[]{sku, "unlimited-place-notifications",
                            "add-new-place",
                            "purple-illustrated-carousel",
                            billingFrequency}
            );
        }
        placesManager.showPremiumUpsell(hasAttemptedAdd ? "add-new-place" : null);
    }

    /**
     * Subscribes to the router's home-place picker; collectItems passes a null id for onboarding.
     * The handle is released by saveNewPlace on the first place or by onPause.
     */
    void addPlaceFromId(AddPlaceLauncher launcher, String placeId) {
        addPlaceSubscription = placesManager.addHomePlace(placeId)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(place -> saveNewPlace(launcher, place));
    }

    /**
     * Disposing first makes the picker one-shot. SUGGESTION creates a new place, while every other
     * launcher reaching here updates an existing one; for example, FUE goes through updatePlace.
     */
    private void saveNewPlace(AddPlaceLauncher launcher, PlaceEntity entity) throws Exception {
        addPlaceSubscription.dispose();
        placesManager.dismissAddFlow();
        String message = "Adding place " + entity;
        setLoading(true);

        Observable<Result<PlaceEntity>> saveObservable = launcher.equals(AddPlaceLauncher.SUGGESTION)
                ? placeStore.addPlace(entity)
                : placeStore.updatePlace(entity);

        // Both outcomes carry the launcher through, so the shared handlers can log which entry
        // point saved the place.
        addDisposable(saveObservable
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(result -> onSaveResult(launcher, result),
                        e -> onSaveError(launcher, e)));
    }

    private void onSaveResult(AddPlaceLauncher launcher, Result<PlaceEntity> result) throws Exception {
        handleAddResult(result, launcher);
    }

    private void onSaveError(AddPlaceLauncher launcher, Throwable throwable) throws Exception {
        handleAddError(throwable, launcher);
    }

    private void requestPlaceFromTab(AddPlaceLauncher launcher) {
        // Manual picker used by the tab, plus button, old onboarding and add requests from the
        // list cell. Its handle is kept apart from addPlaceSubscription so the two flows release
        // independently.
        tabAddPlaceSubscription = placesManager.addPlaceManually()
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(place -> saveFetchedPlace(launcher, place));
    }

    /**
     * Unlike saveNewPlace, this path always creates a new place whatever the launcher.
     */
    private void saveFetchedPlace(AddPlaceLauncher launcher, PlaceEntity place) throws Exception {
        tabAddPlaceSubscription.dispose();
        placesManager.dismissAddFlow();
        String message = "Adding place " + place;
        setLoading(true);
        addDisposable(placeStore.addPlace(place)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(result -> onFetchResult(launcher, result),
                        e -> onFetchError(launcher, e)));
    }

    private void onFetchResult(AddPlaceLauncher launcher, Result<PlaceEntity> result) throws Exception {
        handleAddResult(result, launcher);
    }

    private void onFetchError(AddPlaceLauncher launcher, Throwable throwable) throws Exception {
        handleAddError(throwable, launcher);
    }

    @Override
    public Observable<InteractorEvent> events() {
        // The subject itself is returned, so a new subscriber receives the latest state
        // immediately.
        return interactorEventSubject;
    }

    @Override
    public Workflow<Workflow.NoValue, AddPlaceWorkflow> addPlacesWorkflow() {
        return Workflow.of(
                Single.defer(() -> {
                    requestPlaceFromTab(AddPlaceLauncher.PLACES_TAB);
                    return Single.just(Workflow.Item.of(placesManager.getPlaceAddFlow().getPresenter()));
                })
        );
    }

    @Override
    public Workflow<Workflow.NoValue, TabBarNavigator> collectItems(TabBarNavigator currentTab) {
        // Stored before the deferred work so that emitTabSelection has a tab to send when a save
        // finishes.
        this.currentTab = currentTab;
        return Workflow.of(
                Single.defer(() -> {
                    // An active killswitch uses the old manual picker (FUE_OLD); otherwise the
                    // onboarding home-place picker (FUE) runs with no place id.
                    if (isFueKillswitchActive()) {
                        requestPlaceFromTab(AddPlaceLauncher.FUE_OLD);
                    } else {
                        addPlaceFromId(AddPlaceLauncher.FUE, null);
                    }
                    // Completes with the first tab pushed after subscription. That push comes from
                    // a save result or error, or from the refresh bus event.
                    return tabSelectionSubject.map(Workflow.Item::of).firstOrError();
                })
        );
    }

    private void emitTabSelection() {
        if (currentTab != null && tabSelectionSubject != null) {
            tabSelectionSubject.onNext(currentTab);
        }
    }

    /**
     * The spinner stays up only while the state is PENDING. On SUCCESS the launcher's save event
     * is logged. The saved place is then either given enabled alerts directly on the map-tour
     * path, or shown in the place-added dialog. ERROR shows a connection toast. The tab is pushed
     * for every state, PENDING included.
     */
    void handleAddResult(Result<PlaceEntity> result, AddPlaceLauncher launcher) {
        Result.State state = result.getState();

        String message = state + " prev " + result.getNewEntity() +
                " curr " + result.getOldEntity();
        if (!state.equals(Result.State.PENDING)) {
            setLoading(false);
        }

        if (result.getState().equals(Result.State.SUCCESS)) {
            switch (launcher) {
                case PLACES_TAB:
                    analytics.logEvent("place-add-save", "type", "placestab");
                    eventLogger.triggerEventWithAttributes("place-add-save",
                            new String[]{"type"},
                            new String[]{"placestab"});
                    break;
                case PLUS:
                    analytics.logEvent("place-add-save", "type", "plus");
                    eventLogger.triggerEventWithAttributes("place-add-save",
                            new String[]{"type"},
                            new String[]{"plus"});
                    break;
                case FUE_OLD:
                    analytics.logEvent("place-add-save", "type", "fueOld");
                    eventLogger.triggerEventWithAttributes("place-add-save",
                            new String[]{"type"},
                            new String[]{"fueOld"});
                    break;
                case FUE:
                    analytics.logEvent("place-add-save", "type", "fue");
                    eventLogger.triggerEventWithAttributes("place-add-save",
                            new String[]{"type"},
                            new String[]{"fue"});
                    break;
                case SUGGESTION:
                    // Turns the map-tour path off for later saves, so a place added from a
                    // suggestion card gets the dialog instead.
                    suggestionAdded = true;
                    analytics.logEvent("place-add-save", "type", "suggestioncards");
                    analytics.logEvent("card-addplace-complete",
                            "type", "success");
                    eventLogger.triggerEventWithAttributes("place-add-save",
                            new String[]{"type"},
                            new String[]{"suggestioncards"});
                    break;
            }

            PlaceEntity newPlace = result.getOldEntity();
            if (shouldShowMapTour()) {
                createPlaceAlerts(newPlace.getId().getValue(), newPlace.getName(), true);
                setLoading(false);
            } else {
                showAlertDialog(
                        new LatLng(newPlace.getLatitude(), newPlace.getLongitude()),
                        newPlace.getName(),
                        newPlace.getId());
            }
        } else if (result.getState().equals(Result.State.ERROR)) {
            placesView.showConnectionErrorToast();
        }

        emitTabSelection();
    }

    /**
     * Errors always hide the spinner, show the connection toast and push the tab. Only suggestion
     * launches also log a failed card completion.
     */
    void handleAddError(Throwable throwable, AddPlaceLauncher launcher) {
        if (launcher.equals(AddPlaceLauncher.SUGGESTION)) {
            analytics.logEvent("card-addplace-complete",
                    "type", "fail");
        }

        setLoading(false);
        placesView.showConnectionErrorToast();
        emitTabSelection();
        L360Log.logError(LOG_TAG, throwable.getMessage());
    }

    private void enableAlerts(String placeId, String placeName) {
        createPlaceAlerts(placeId, placeName, true);
    }

    private void disableAlerts(String placeId, String placeName) {
        createPlaceAlerts(placeId, placeName, false);
    }

    /**
     * A circle with at most one member gets no alert write, only the invite toast unless the map
     * tour is showing. Otherwise it builds one alert per member except the current user, with both
     * flags set to enabled. Example: three members including the user give two alerts. If userId
     * matches no member, every member gets one.
     */
    private void createPlaceAlerts(String id, String placeName, boolean enabled) {
        if (circle.getMembers().size() <= 1) {
            if (!shouldShowMapTour()) {
                placesView.showInviteToast();
            }
            return;
        }
        setLoading(true);
        String circleId = circle.getId().toString();
        ArrayList<PlaceAlertEntity> alerts = new ArrayList<>();

        // one alert entry per circle member other than the current user
        for (MemberEntity member : circle.getMembers()) {
            String memberId = member.getId().getValue();
            if (userId.equals(memberId)) {
                continue;
            }
            PlaceAlertEntity placeAlertEntity = new PlaceAlertEntity(
                    new PlaceAlertId(circleId, id, member.getId().getValue()),
                    placeName,
                    PlaceType.OTHER,
                    enabled,
                    enabled
            );
            alerts.add(placeAlertEntity);
        }
        addDisposable(placeStore.addPlaceAlerts(alerts)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(result -> onAlertsCreated(id, circleId, enabled, result),
                    e -> onAlertsError(e)));
    }

    /**
     * Success or failure is read from the first entry of the result list. On success the bus
     * receives the compound place-and-circle id with the new flag, and the toggle confirmation is
     * shown unless the map tour is active.
     */
    private void onAlertsCreated(String id, String circleId, boolean enabled, List<Result<PlaceAlertEntity>> result) throws Exception {
        setLoading(false);
        if (result.get(0).isError()) {
            placesView.showUnableToUpdateToast();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_PLACE_ID", new CompoundCircleId(id, circleId).toString());
            bundle.putBoolean("KEY_PLACE_HAS_ALERTS", enabled);
            navigator.emit(11, bundle);

            if (!shouldShowMapTour()) {
                placesView.showNotificationsToggle(enabled);
            }
        }
    }

    private void onAlertsError(Throwable throwable) throws Exception {
        setLoading(false);
        placesView.showUnableToUpdateToast();
    }

    /**
     * True only when the tour flag arrived, the killswitch is off and no suggestion has been
     * saved. Example: a flag of true with the killswitch off gives true until the first successful
     * suggestion save.
     */
    boolean shouldShowMapTour() {
        return showMapTour && !isFueKillswitchActive() && !suggestionAdded;
    }

    protected PlacesHomeInteractor(Scheduler subscribeScheduler,
                                   Scheduler observeScheduler,
                                   String userId,
                                   PlacesHomeRouter placesManager,
                                   PlacesHomePresenter placesView,
                                   Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> cellQueue,
                                   PlaceRepository placeStore,
                                   Context context,
                                   Observable<CircleEntity> circleObservable,
                                   EventBus navigator,
                                   PublishSubject<PremiumCheckout> premiumSubject,
                                   Observable<FeatureFlags> membershipObservable,
                                   PublishSubject<Integer> removedPlaceSubject,
                                   AnalyticsTracker analytics,
                                   InAppMessenger eventLogger,
                                   PlaceAlertLimits premiumGate,
                                   PremiumInAppBillingManager billingManager
    ) {
        // The killswitch used here is isAddPlaceFueEnabled, so the killswitch counts as active
        // whenever that feature is enabled for any circle.
        this(subscribeScheduler, observeScheduler, userId, placesManager, placesView, cellQueue,
                placeStore, context, circleObservable, navigator, premiumSubject, membershipObservable, removedPlaceSubject,
                analytics, PlacesHomeInteractor::isAddPlaceFueEnabled, eventLogger, premiumGate, billingManager);
    }

    /**
     * Takes the killswitch as a parameter, so a different FueKillswitch can be supplied in place
     * of the feature check.
     */
    PlacesHomeInteractor(Scheduler subscribeScheduler,
                                         Scheduler observeScheduler,
                                         String userId,
                                         PlacesHomeRouter placesManager,
                                         PlacesHomePresenter placesView,
                                         Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> cellQueue,
                                         PlaceRepository placeStore,
                                         Context context,
                                         Observable<CircleEntity> circleObservable,
                                         EventBus navigator,
                                         PublishSubject<PremiumCheckout> premiumSubject,
                                         Observable<FeatureFlags> membershipObservable,
                                         PublishSubject<Integer> removedPlaceSubject,
                                         AnalyticsTracker analytics,
                                         FueKillswitch fueKillswitch,
                                         InAppMessenger eventLogger,
                                         PlaceAlertLimits premiumGate,
                                         PremiumInAppBillingManager billingManager
    ) {
        super(subscribeScheduler, observeScheduler, cellQueue, placesView);
        this.context = context;
        this.userId = userId;
        this.placesManager = placesManager;
        this.placesView = placesView;
        this.cellQueue = cellQueue;
        this.navigator = navigator;
        this.placeStore = placeStore;
        this.billingManager = billingManager;

        this.circleObservable = circleObservable;

        this.premiumSubject = premiumSubject;
        this.membershipObservable = membershipObservable;
        this.removedPlaceSubject = removedPlaceSubject;

        this.analytics = analytics;
        this.fueKillswitch = fueKillswitch;

        // A BehaviorSubject, so the subscription made in onStart still marks a card selected
        // before it.
        selectedCardSubject = BehaviorSubject.create();
        alertsByPlaceId = new HashMap<>();
        placeNames = new HashMap<>();
        shownCards = new HashSet<>();
        this.eventLogger = eventLogger;
        this.premiumGate = premiumGate;

        for (BaseListInteractor item : cellQueue) {
            if (item instanceof PlacesListPresenter) {
                ((PlacesListPresenter) item).addPlaceStream()
                        .subscribe(this::onAddPlaceRequested);
            }
        }
    }

    private static boolean isAddPlaceFueEnabled(Context context) {
        return Features.isEnabledForAnyCircle(context, "kokoAddPlaceFUE");
    }

    private void onAddPlaceRequested(Object action) throws Exception {
        requestPlaceFromTab(AddPlaceLauncher.PLACES_TAB);
    }

    /**
     * The launcher chooses the save call (only SUGGESTION uses addPlace through saveNewPlace, and
     * FUE uses updatePlace). It also chooses the type string logged on a successful save.
     */
    public enum AddPlaceLauncher {
        PLACES_TAB, PLUS, FUE_OLD, FUE, SUGGESTION
    }

    protected interface FueKillswitch {
        boolean isAddHomeFueKillswitchEnabled(Context context);
    }

    boolean isFueKillswitchActive() {
        return fueKillswitch.isAddHomeFueKillswitchEnabled(context);
    }
}
