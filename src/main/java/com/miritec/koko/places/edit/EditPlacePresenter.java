/*
 * Runs the place edit screen: it reacts to its list sections, saves and deletes the place, and
 * shows premium prompts. onCreate subscribes to alert changes and delete requests from the section
 * interactors and to circle flags and circle ids. It then asks the model to add map options and
 * the map card. save chains the alerts save into a place edit built from the map card radius and
 * place details; delete goes through a confirmation dialog before calling the repository. Both
 * post a fullscreen progress event on the event bus at the start and clear it in showFailure,
 * which also shows a connection error toast when flagged.
 */
package com.miritec.koko.places.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.places.edit.alerts_section.AlertsSectionPresenter;
import com.miritec.koko.places.edit.delete.DeletePlacePresenter;
import com.miritec.koko.places.edit.map_card.MapCardPresenter;
import com.miritec.koko.places.edit.map_card.MapCardRouter;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import java.util.Queue;

public class EditPlacePresenter extends BaseListPresenter {

    private static final String TAG = "e";
    private static final String LOG_TAG = "e";

    private final EditPlaceModel model;
    private final Context context;
    private PlaceRepository placeStore;
    private PublishSubject<PremiumCheckout> premiumSubject;
    private EventBus messenger;
    private FeatureFlags circle;
    private String circleId;
    private EditPlaceController2 controller;
    private final AnalyticsTracker analytics;
    private final InAppMessenger eventTracker;
    private final PremiumInAppBillingManager premiumManager;
    /**
     * The same queue the base class receives; it is scanned by type to find the alerts, delete and
     * place details sections.
     */
    private Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> sections2;
    /**
     * Taken from the repository at construction; subscribed in onCreate so circleId is current for
     * the event sent after a save.
     */
    private Observable<Identifier<String>> circleIdObservable;
    private Observable<FeatureFlags> circleObservable;
    /**
     * Receives the id of a place once its deletion succeeds; it is checked for null before use.
     */
    private final io.reactivex.subjects.BehaviorSubject<String> placeIdSubject;
    /**
     * Holds only the section subscriptions, which are cleared in onPause; circle subscriptions go
     * through the base class's addDisposable instead.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    protected EditPlacePresenter(Scheduler subscribeScheduler,
                                 Scheduler observeScheduler,
                                 Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> sections,
                                 EditPlaceController2 controller,
                                 EditPlaceModel model,
                                 PlaceRepository placeStore,
                                 PublishSubject<PremiumCheckout> premiumSubject,
                                 EventBus messenger,
                                 AnalyticsTracker analytics,
                                 Observable<FeatureFlags> circleObservable,
                                 io.reactivex.subjects.BehaviorSubject<String> placeIdSubject,
                                 InAppMessenger eventTracker, Context context,
                                 PremiumInAppBillingManager premiumManager) {
        super(subscribeScheduler, observeScheduler, sections, controller);
        this.model = model;
        this.placeStore = placeStore;
        sections2 = sections;

        this.premiumSubject = premiumSubject;
        this.controller = controller;
        this.messenger = messenger;
        this.analytics = analytics;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.circleObservable = circleObservable;
        this.placeIdSubject = placeIdSubject;
        this.circleIdObservable = placeStore.getCircleIds();
        this.eventTracker = eventTracker;
        this.context = context;
        this.premiumManager = premiumManager;
    }

    @Override
    public void onCreate() {
        // The permission prompt comes before the subscriptions are set up; the actual request only
        // happens when the user acts on the dialog.
        if (!AndroidUtils.isLocationPermissionGranted(context)) {
            controller.showDialog(this::requestLocationPermission);
        }
        // Each call adds new subscriptions, which is why onPause clears them; sections that are
        // neither alerts nor delete are skipped here.
        for (BaseListInteractor interactor : sections2) {
            if (interactor instanceof AlertsSectionPresenter) {
                disposables.add(((AlertsSectionPresenter) interactor).observeChanges().subscribe(
                        this::onAlertsChanged));
            } else if (interactor instanceof DeletePlacePresenter) {
                disposables.add(((DeletePlacePresenter) interactor).getDeleteSubject().subscribe(this::confirmDelete));
            }
        }
        // circle and circleId stay null until these streams emit, and showPremiumHook and
        // onPlaceSaved read them.
        addDisposable(circleObservable.subscribe(this::setCircle));
        addDisposable(circleIdObservable.subscribe(this::setCircleId));

        model.loadMapOptions();
        model.updateMap();
    }

    private void requestLocationPermission(KokoDialog kokoDialog) throws Exception {
        controller.hideLoading();
        // With no view, or no activity found for its context, no permission request is made.
        Activity activity = controller.getView() != null
                ? ViewUtils.getActivity(((BaseListView2) controller.getView()).getViewContext()) : null;
        if (activity != null) {
            AndroidUtils.requestPermissionsIfNeeded(activity,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 52);
        }
    }

    private void onAlertsChanged(Object o) throws Exception {
        // Any change reported by the alerts section triggers the premium hook.
        showPremiumHook();
    }

    private void setCircle(FeatureFlags circle) throws Exception {
        this.circle = circle;
    }

    private void setCircleId(Identifier<String> circleId) throws Exception {
        this.circleId = circleId.getValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    void save() {
        // The progress shown here stays up until showFailure hides it, on both success and error.
        setLoading(true);
        Observable<AlertsSectionPresenter.SaveResult> alertsObservable = null;
        com.miritec.koko.places.edit.place_details.EditPlacePresenter placeDetailsPresenter = null;
        // The loop does not break, so the last matching interactor of each type is the one used.
        for (BaseListInteractor interactor : sections2) {
            if (interactor instanceof AlertsSectionPresenter) {
                alertsObservable = ((AlertsSectionPresenter) interactor).saveChanges();
            } else if (interactor instanceof com.miritec.koko.places.edit.place_details.EditPlacePresenter) {
                placeDetailsPresenter = (com.miritec.koko.places.edit.place_details.EditPlacePresenter) interactor;
            }
        }
        MapCardPresenter<MapCardRouter> mapCardPresenter = model.getMapCard();
        // Copied into an effectively final local so the lambda below can capture it.
        com.miritec.koko.places.edit.place_details.EditPlacePresenter finalPlaceDetailsPresenter = placeDetailsPresenter;
        // The alerts save runs first, and its result decides in buildSaveRequest whether the place
        // itself is written.
        addDisposable(alertsObservable
                .flatMap(saveResult -> buildSaveRequest(mapCardPresenter, finalPlaceDetailsPresenter,
                        saveResult))
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::onSaveComplete, this::onSaveError));
    }

    private io.reactivex.ObservableSource<Boolean> buildSaveRequest(MapCardPresenter<MapCardRouter> mapCardPresenter, com.miritec.koko.places.edit.place_details.EditPlacePresenter placeDetailsPresenter, AlertsSectionPresenter.SaveResult saveResult) throws Exception {
        // A failed alerts save skips the place write and ends as a failure, so the error toast
        // appears.
        if (!saveResult.success) {
            return Observable.just(false);
        }
        String logMsg = "Editing alerts succeeded " + saveResult.hasAlerts;

        float radius = mapCardPresenter.getRadius();
        String name = placeDetailsPresenter.getPlaceName();
        PlaceEntity originalPlace = placeDetailsPresenter.getPlace();
        PlaceEntity geocodedPlace = placeDetailsPresenter.getGeocodedPlace();
        PlaceEntity place = computeChangedPlace(radius, name, originalPlace, geocodedPlace, saveResult.hasAlerts);

        // An address change is logged as "moved-map" when place details report a found location,
        // and as "typed-address" otherwise.
        if (geocodedPlace != null && !TextUtils.equals(originalPlace.getAddress(), geocodedPlace.getAddress())) {
            String senseLogMsg = "is map panning changed the address: " + placeDetailsPresenter.isLocationFound();
            if (placeDetailsPresenter.isLocationFound()) {
                analytics.logEvent("place-edit-save-address",
                        "type", "moved-map");
            } else {
                analytics.logEvent("place-edit-save-address",
                        "type", "typed-address");
            }
        }

        // When computeChangedPlace finds nothing to save, the successful alerts save alone counts
        // as success and the repository is not called.
        if (place != null) {
            return placeStore.editPlace(place).map(this::onPlaceSaved);
        } else {
            return Observable.just(true);
        }
    }

    private Boolean onPlaceSaved(Result result) throws Exception {
        // Only SUCCESS counts. On success, an event carrying the active circle id is emitted on
        // the bus; any other state maps to false and leads to the error toast.
        if (result.getState() == Result.State.SUCCESS) {
            Bundle args = new Bundle();
            args.putString("KEY_ACTIVE_CIRCLE_ID", circleId);
            messenger.emit(29, args);
            return true;
        }
        return false;
    }

    private void onSaveComplete(Boolean result) throws Exception {
        // A true result means no toast; both this and the error path end in showFailure, which
        // hides the progress.
        showFailure(!result);
    }

    private void onSaveError(Throwable throwable) throws Exception {
        showFailure(true);
    }

    private void confirmDelete(String placeId) {
        // Confirm dismisses the dialog and then deletes; cancel only dismisses and leaves the
        // place untouched.
        model.showDialog(
                R.string.are_you_sure,
                R.string.delete_place_dialog_msg,
                R.string.yes,
                R.string.no,
                new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onConfirm((KokoDialog) o);
                    }

                    public void onConfirm(KokoDialog dialog) throws Exception {
                        dialog.dismissDialog();
                        deletePlace(placeId);
                    }
                },
                new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onCancel((KokoDialog) o);
                    }

                    public void onCancel(KokoDialog dialog) throws Exception {
                        dialog.dismissDialog();
                    }
                }
        );
    }

    private void setLoading(boolean isLoading) {
        // The progress args are tagged with LOG_TAG and posted on the event bus, so other
        // listeners show or hide the fullscreen progress.
        Bundle result = FullscreenProgressArgs.createFullscreenProgressArgs(isLoading, LOG_TAG);
        messenger.emit(18, result);
    }

    private void deletePlace(final String placeId) {
        setLoading(true);
        addDisposable(this.placeStore.deletePlace(placeId)
                .observeOn(this.getObserveScheduler())
                .subscribeOn(this.getSubscribeScheduler())
                .subscribe((result) -> this.onDeleteComplete(placeId, result), this::onDeleteError));
    }

    private void onDeleteComplete(String placeId, Result<PlaceEntity> result) throws Exception {
        // Pending results are ignored, so the progress stays up until a final result arrives.
        if (!result.isPending()) {
            // Success publishes the deleted id; the toast appears only for an error state.
            if (result.isSuccess() && placeIdSubject != null) {
                placeIdSubject.onNext(placeId);
            }
            this.showFailure(result.isError());
        }
    }

    private void onDeleteError(Throwable throwable) throws Exception {
        showFailure(true);
    }

    private void showFailure(boolean showFailure) {
        // On every outcome the progress is hidden and the selection cleared; the toast appears
        // only when flagged.
        setLoading(false);

        if (showFailure) {
            controller.showToastResource(R.string.connection_error_toast, false);
        }

        model.clearSelection();
    }

    // Returns the place to save, or null if nothing that is saved with the place has changed.
    private PlaceEntity computeChangedPlace(Float radius, String name, PlaceEntity originalPlace, PlaceEntity geocodedPlace, boolean hasAlerts) {
        // With no geocoded place, a new radius or name copies the original place: for example,
        // radius 100 against a stored 150 yields the original place with radius 100.
        if (geocodedPlace == null
                && (Float.compare(radius, originalPlace.getRadius()) != 0
                || !name.equals(originalPlace.getName()))) {
            return copyPlace(radius, name, originalPlace, hasAlerts);
        }
        // An unchanged radius and name, with either no geocoded place or one at the same address,
        // means nothing to save. TextUtils.equals treats two null addresses as equal.
        if (Float.compare(radius, originalPlace.getRadius()) == 0
                && name.equals(originalPlace.getName())
                && (geocodedPlace == null
                || TextUtils.equals(originalPlace.getAddress(), geocodedPlace.getAddress()))) {
            return null;
        }
        // Reaching here means a geocoded place exists and something differs, so it becomes the
        // base: for example, a new address with the old radius and name is saved from the geocoded
        // place.
        return copyPlace(radius, name, geocodedPlace, hasAlerts);
    }

    private PlaceEntity copyPlace(Float radius, String name, PlaceEntity place, boolean hasAlerts) {
        // Every field comes from the base place except name, radius and hasAlerts, which come from
        // the arguments.
        return new PlaceEntity(place.getId(), name, place.getSource(), place.getSourceId(), place.getOwnerId(), place.getLatitude(), place.getLongitude(), radius, place.getAddress(), place.getPriceLevel(), place.getWebsite(), place.getTypes(), hasAlerts);
    }

    private void showPremiumHook() {
        String skuCode;
        String priceFrequency;
        // Needs circle to have been set from circleObservable. The frequency is "monthly" when
        // isAllHooksDpMonthly and "annual" otherwise. The sku is "plus" for annual; for monthly it
        // is "driver-protect-light" when isDpLiteDisabled and "driver-protect" otherwise. For
        // example, monthly with lite not disabled gives "driver-protect".
        if (circle.isPremiumCarouselForCircle()) {
            priceFrequency = circle.isAllHooksDpMonthly() ? "monthly" : "annual";
            skuCode = !circle.isAllHooksDpMonthly() ? "plus"
                    : circle.isDpLiteDisabled() ? "driver-protect-light" : "driver-protect";
            // The same attributes go to analytics and to the in-app messenger, where names and
            // values are matched by position in the two arrays.
            analytics.logEvent("premium-hook-viewed", "sku",
                    skuCode, "feature",
                    "unlimited-place-notifications", "trigger",
                    "enable-notifications-from-edit-place",
                    "creative", "purple-illustrated-carousel",
                    "default-billing-frequency", priceFrequency);

            eventTracker.triggerEventWithAttributes("premium-hook-viewed",
                    new String[] {"sku", "feature", "trigger", "creative", "default-billing-frequency"},
                    new String[] {skuCode, "unlimited-place-notifications", "enable-notifications-from-edit-place", "purple-illustrated-carousel", priceFrequency});
            model.showPremiumNotifications("enable-notifications-from-edit-place");
        } else {
            // Without the carousel, a confirm dialog offers a trial whose day count comes from the
            // billing manager for TIER_1.
            controller.showPremiumDialog(
                    this::startFreeTrial,
                    this::dismissPremiumDialog,
                    premiumManager.getMonthTrialDaysForPremiumTier(CircleFeatures.PremiumTier.TIER_1));
        }
    }

    private void startFreeTrial(KokoDialog kokoDialog) throws Exception {
        kokoDialog.dismissDialog();
        // A monthly TIER_1 checkout is pushed on the premium subject for its subscribers to start;
        // the billing callbacks passed here do nothing.
        premiumSubject.onNext(
                new PremiumCheckout(
                        CheckoutPremium.PlanType.MONTH,
                        CircleFeatures.PremiumTier.TIER_1,
                        new PremiumInAppBillingManager.IABListener() {
                            @Override
                            public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo) {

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
                        },
                        controller,
                        eventTracker,
                        context));
        analytics.logEvent("premium-hook-start-trial-tapped",
                "sku", "plus");
    }

    private void dismissPremiumDialog(KokoDialog kokoDialog) throws Exception {
        kokoDialog.dismissDialog();
        // Dismissing still leads to the premium benefits screen, with a null trigger.
        model.showPremiumNotifications(null);
    }

    boolean hasUnsavedChanges() {
        PlaceEntity originalPlace;
        PlaceEntity geocodedPlace;
        com.miritec.koko.places.edit.place_details.EditPlacePresenter placeDetailsPresenter = null;
        for (BaseListInteractor interactor : sections2) {
            if (interactor instanceof com.miritec.koko.places.edit.place_details.EditPlacePresenter) {
                placeDetailsPresenter = (com.miritec.koko.places.edit.place_details.EditPlacePresenter) interactor;
            }
        }
        // Like save, this compares the current map card radius and place name against the stored
        // place.
        float radius = model.getMapCard().getRadius();
        String name = placeDetailsPresenter.getPlaceName();
        originalPlace = placeDetailsPresenter.getPlace();
        geocodedPlace = placeDetailsPresenter.getGeocodedPlace();
        PlaceEntity place;
        if (originalPlace != null) {
            // Passing the stored hasAlerts means alert changes never count here; those are
            // reported by areAlertsEnabled. With no stored place there is nothing to compare, and
            // the method returns false.
            place = computeChangedPlace(radius, name, originalPlace, geocodedPlace, originalPlace.isHasAlerts());
        } else {
            place = null;
        }

        return (geocodedPlace != null && originalPlace != null
                && !TextUtils.equals(originalPlace.getAddress(), geocodedPlace.getAddress()))
                || place != null;
    }

    boolean areAlertsEnabled() {
        AlertsSectionPresenter alertsSectionPresenter = null;
        for (BaseListInteractor interactor : sections2) {
            if (interactor instanceof AlertsSectionPresenter) {
                alertsSectionPresenter = (AlertsSectionPresenter) interactor;
            }
        }
        // Returns false when no alerts section exists; otherwise it mirrors that section's unsaved
        // changes.
        return alertsSectionPresenter != null && alertsSectionPresenter.hasUnsavedChanges();
    }
}
