/*
 * Runs the place detail screen: on start it gives the presenter the record and a name subject,
 * listens for name requests and activity events, and registers for screenshot callbacks until
 * stop. A name request with a location opens the name screen through the router; the chosen name
 * is saved as a new place through the repository while a full-screen progress shows. Success
 * renames the record's last entry and hands the record to the presenter again, while failure logs
 * and shows a connection error toast. A back press sends the record to the subject set by
 * setProfileRecordSubject, so the opener gets it back.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.map.map_with_options.MapOptionsPresenter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.placesearch.PlaceSearchHelper;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Interactor for PlaceDetail
 */

public class PlaceDetailInteractor extends MapOptionsPresenter implements ShakeFeedbackManager.ScreenshotCallback {
    /**
     * TAG is used only when logging save errors; className tags the progress args.
     */
    private static final String TAG = "com.miritec.koko.pillar_child.profile_detail.place_detail.e";
    private final String className = PlaceDetailInteractor.class.getSimpleName();

    private final ProfileRecord profileRecord;
    private final String activeCircleId;
    private final String selectedMemberId;
    /**
     * Null until setProfileRecordSubject is called; back presses send nothing while it is null.
     */
    private PublishSubject<ProfileRecord> profileRecordSubject;
    /**
     * Created in the constructor, so it already exists when onStart gives it to the presenter and
     * subscribes to it.
     */
    private PublishSubject<PlaceViewModel> namePlaceSubject;
    private PlaceRepository placeRepository;
    private Observable<ActivityEvent> activityEvents;
    /**
     * Listens to the current name screen; savePlace disposes it after the first name, so later
     * names from that screen are dropped.
     */
    private Disposable searchSubscription;
    private final AnalyticsTracker analyticsTracker;
    private final ShakeFeedbackManager shakeFeedbackManager;

    PlaceDetailInteractor(Scheduler subscribeScheduler,
                          Scheduler observeScheduler,
                          PlaceDetailPresenter presenter,
                          ProfileRecord profileRecord,
                          String activeCircleId,
                          String selectedMemberId,
                          EventBus optionsBridge,
                          PlaceRepository placeRepository,
                          AnalyticsTracker analyticsTracker,
                          Observable<ActivityEvent> activityEvents,
                          Context context,
                          ShakeFeedbackManager shakeFeedbackManager) {
        // The presenter becomes the inherited mapPresenter, which this class casts back to
        // PlaceDetailPresenter.
        super(subscribeScheduler, observeScheduler, optionsBridge, presenter, context);
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.selectedMemberId = selectedMemberId;
        this.namePlaceSubject = PublishSubject.create();
        this.placeRepository = placeRepository;
        this.activityEvents = activityEvents;
        this.analyticsTracker = analyticsTracker;
        this.shakeFeedbackManager = shakeFeedbackManager;
    }

    public void setProfileRecordSubject(PublishSubject<ProfileRecord> profileRecordSubject) {
        this.profileRecordSubject = profileRecordSubject;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((PlaceDetailPresenter)mapPresenter).setProfileRecord(profileRecord);
        ((PlaceDetailPresenter) mapPresenter).setNamePlaceSubject(namePlaceSubject);

        subscribeToOptions();
        // Both subscriptions go to the inherited disposables rather than to a field of their own.
        addDisposable(namePlaceSubject.subscribe(viewModel -> onNamePlaceSelected(viewModel)));
        addDisposable(activityEvents.subscribe(activityEvent -> onActivityEvent(activityEvent)));
        // Paired with removeScreenshotCallback in onStop, so callbacks arrive only between start
        // and stop.
        shakeFeedbackManager.addScreenshotCallback(this);
    }

    /**
     * Each request is logged as type place-detail before it is handled, even one that later fails
     * for lack of a location.
     */
    private void onNamePlaceSelected(PlaceViewModel viewModel) throws Exception {
        analyticsTracker.logEvent("nameplace", "type", "place-detail");
        handleNamePlaceSelection(viewModel);
    }

    private void onActivityEvent(ActivityEvent activityEvent) throws Exception {
        if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_BACK_PRESSED) {
            // The record is sent only on back press, and only when a subject was set and a record
            // was given.
            if (profileRecordSubject != null && profileRecord != null) {
                profileRecordSubject.onNext(profileRecord);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        shakeFeedbackManager.removeScreenshotCallback();
    }

    private void handleNamePlaceSelection(PlaceViewModel viewModel) {
        LatLng location = viewModel.getLocation();
        // Without a location no search result can be built, so the request is logged as a failed
        // naming and no screen opens.
        if (location != null) {
            // A user-created result with a null address, carrying the cell's name and coordinates.
            final PlaceSearchResult psr = new PlaceSearchResult(new Identifier("temp"),
                    PlaceSearchResult.PlaceSearchType.USER_CREATED,
                    null,
                    viewModel.getName(),
                    location.latitude,
                    location.longitude);

            // The name screen also gets whether the cell is unknown; the name it emits is saved
            // with this same result.
            searchSubscription = ((PlaceDetailRouter) getRouter()).showPlaceNameScreen(psr, viewModel.isUnknown(), activeCircleId)
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .subscribe(s -> savePlace(psr, s));
        } else {
            analyticsTracker.logEvent("nameplace-result", "type", "fail");
        }
    }

    /**
     * Save new place to {@link PlaceRepository}.
     */
    private void savePlace(PlaceSearchResult searchResult, String name) throws Exception{

        // Disposing before dismissing stops any further name from the closing screen from starting
        // a second save.
        searchSubscription.dispose();

        ((PlaceDetailRouter) getRouter()).dismissPlaceNameView();

        // The entity is tied to the active circle and selected member and takes the name the user
        // entered.
        PlaceEntity placeEntity = PlaceSearchHelper.toPlaceEntity(searchResult, activeCircleId, selectedMemberId, name);

        // Shown before the save starts; handleSaveResult or handleSaveError hides it.
        showProgress(true);
        addDisposable(placeRepository.addPlace(placeEntity)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(placeEntityResult ->  handleSaveResult(placeEntityResult), e -> handleSaveError(e)));
    }

    /**
     *
     * @param isLoading Should show loader?
     */
    private void showProgress(boolean isLoading) {
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(isLoading, className);
        optionsBridge.emit(18, args);
    }


    /**
     * Handle result after attempting to save place
     */
    public void handleSaveResult(Result<PlaceEntity> result) {

        // Only PENDING keeps the progress showing; every other state hides it, and states other
        // than SUCCESS and ERROR do nothing more.
        if (!result.getState().equals(Result.State.PENDING)) {
            showProgress(false);
        }

        if (result.getState().equals(Result.State.SUCCESS)) {
            analyticsTracker.logEvent("nameplace-result", "type", "success");
            // The name comes from the result's old entity; the record is then handed to the
            // presenter again so it gets the renamed entry.
            setPlaceName(result.getOldEntity().getName());
            ((PlaceDetailPresenter) mapPresenter).setProfileRecord(this.profileRecord);
        } else if (result.getState().equals(Result.State.ERROR)) {
            analyticsTracker.logEvent("nameplace-result", "type", "fail");

            mapPresenter.showToastResource(R.string.connection_error_toast, false);

        }
    }

    /**
     * Protected, so a subclass can change how the saved name is applied to the record.
     */
    protected void setPlaceName(String name){
        profileRecord.renameLastRecord(name);
    }

    /**
     * A stream failure gets the same fail event and toast as an ERROR result, and its message is
     * logged.
     */
    private void handleSaveError(Throwable throwable) {
        analyticsTracker.logEvent("nameplace-result", "type", "fail");

        showProgress(false);
        mapPresenter.showToastResource(R.string.connection_error_toast, false);
        L360Log.logError(TAG, throwable.getMessage());
    }

    @Override
    public void requestOptions() {
        // Options are asked for over the event bus with an empty bundle.
        optionsBridge.emit(20, new Bundle());
    }

    @Override
    public void requestMapSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        ((PlaceDetailPresenter) mapPresenter).takeSnapshot(callback);
    }
}
