/*
 * Runs the check-in list and performs check-ins. Once subscribed, it listens to each suggestion
 * section's search-text stream, treating each emitted value as a place id. The place is sent to
 * the network check-in call. On success the returned place is re-keyed to the original circle and
 * published on the event bus, followed by a store refresh, a toast and a screen close. A progress
 * event with true goes out before the request and one with false after it ends either way.
 * events() exposes an activity state that turns active on subscription and inactive, then
 * complete, on stop.
 */
package com.miritec.koko.places.checkin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.miritec.android.core.models.gson.CheckinRequest;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.koko.R;
import com.miritec.koko.api.KokoPlatform;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionPresenter;
import com.miritec.koko.places.checkin.workflow.CheckInWorkflow;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSelectionType;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;

public class CheckInPresenter
        extends BaseListPresenter<CheckInInteractor, ViewHolderModel, ListItemWrapper, BaseListInteractor<ViewHolderModel, ListItemWrapper>>
        implements CheckInWorkflow {

    /**
     * Passed as the source argument when building progress-event arguments.
     */
    private static final String sourceKey = "e";

    public static final String logTag = "e";

    private final KokoPlatform api;
    private final Context context;
    private final CheckInRouter router;
    private final EventBus messenger;
    private final ModelStoreManager modelStoreManager;

    /**
     * The constructor's last step registers this presenter with the interactor.
     */
    protected CheckInPresenter(Scheduler subscribeScheduler,
                            Scheduler observeScheduler,
                            CheckInInteractor interactor,
                            CheckInRouter router,
                            Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> sections,
                            KokoPlatform api,
                            Context context,
                            EventBus messenger,
                            ModelStoreManager modelStoreManager) {
        // sections is the queue from CheckInInteractor.createInteractorQueue; onSubscribed scans
        // it for suggestion presenters.
        super(subscribeScheduler, observeScheduler, sections, router);

        this.router = router;
        this.api = api;
        this.context = context;
        this.messenger = messenger;
        this.modelStoreManager = modelStoreManager;

        interactor.addChild(this);
    }

    /**
     * Emits event code 18 with arguments from FullscreenProgressArgs: true before a check-in
     * request, and false after it succeeds or fails.
     */
    private void sendTrackingEvent(boolean shouldOpen) {
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(shouldOpen, sourceKey);
        messenger.emit(18, bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getRouter is typed as CheckInInteractor here, which adds the search input view only once
        // a view with a context exists.
        getRouter().showSearchInput();
    }

    @Override
    protected void onSubscribed() {
        super.onSubscribed();
        // Only sections that are CheckInSuggestionPresenter instances get a subscription; other
        // section types are skipped.
        for (BaseListInteractor interactor: sections) {
            if (interactor instanceof CheckInSuggestionPresenter) {
                CheckInSuggestionPresenter presenter = ((CheckInSuggestionPresenter) interactor);
                // Each emitted value is treated as a place id, and the subscription is registered
                // through addDisposable.
                addDisposable(presenter.getSearchTextStream()
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .subscribe(id -> performCheckin(presenter, id)));
            }
        }
        // Reports ACTIVE only after the subscriptions exist; until then, subscribers to events()
        // see the INACTIVE default.
        eventSubject.onNext(InteractorEvent.ACTIVE);

    }

    private void performCheckin(CheckInSuggestionPresenter presenter, String id) throws Exception {
        // Looks up the full place for the id in the suggestion presenter that emitted it.
        PlaceEntity placeEntity = presenter.findPlaceEntity(id);
        sendTrackingEvent(true);

        // Defaults apply only when the place has no source or no selection type: FOURSQUARE and
        // THIRD_PARTY, as strings.
        String source = PlaceSource.FOURSQUARE.toString();
        if (placeEntity.getSource() != null) {
            source = placeEntity.getSource().toString();
        }
        String selectionType = PlaceSelectionType.THIRD_PARTY.toString();
        if (placeEntity.getSelectionType() != null) {
            selectionType = placeEntity.getSelectionType().toString();
        }

        // When the everyoneThreadOn feature is on for the active circle, the request carries a
        // one-element list with the place's circle id; otherwise it carries null.
        ArrayList<String> targetPlaceId =
                Features.isEnabledForActiveCircle(context, "everyoneThreadOn")
                        ? listOf(placeEntity.getId().getCircleId())
                        : null;

        // The user's position comes from the suggestion presenter's location and the target
        // position from the place; null types stay null, and otherwise they are copied into a new
        // ArrayList.
        CheckinRequest checkinRequest =
                new CheckinRequest(targetPlaceId,
                        selectionType,
                        placeEntity.getName(),
                        source,
                        placeEntity.getSourceId(),
                        presenter.getLocation().getLatitude(),
                        presenter.getLocation().getLongitude(),
                        placeEntity.getLatitude(),
                        placeEntity.getLongitude(),
                        placeEntity.getAddress(),
                        placeEntity.getTypes() == null ? null : new ArrayList<>(placeEntity.getTypes()),
                        placeEntity.getPriceLevel(),
                        placeEntity.getWebsite());


        // The call is subscribed on the io scheduler and its result is delivered on the observe
        // scheduler, so the handler below runs there.
        api.getNetworkInterface()
                .checkin(placeEntity.getId().getCircleId(), checkinRequest)
                .observeOn(getObserveScheduler())
                .subscribeOn(Schedulers.io())
                .subscribe(responseBody -> {

                    PlaceEntity checkedInPlace = null;
                    // A body that fails JSON parsing yields no place, yet the progress end, toast
                    // and screen close below still run.
                    try {
                        checkedInPlace = api.createGson().fromJson(responseBody.string(), PlaceEntity.class);
                    } catch (JsonSyntaxException e) {
                        // unparseable response: no place to publish
                        checkedInPlace = null;
                    }

                    if (checkedInPlace != null) {

                        // The new id joins the server place's id value with the circle id of the
                        // place that was checked in, so the published place belongs to that
                        // circle.
                        CompoundCircleId newId = new CompoundCircleId(checkedInPlace.getId()
                                .getValue(), placeEntity.getId()
                                .getCircleId());

                        PlaceEntity placeWithCircleIdentifier =
                                new PlaceEntity(newId,
                                        checkedInPlace.getName(),
                                        checkedInPlace.getSource(),
                                        checkedInPlace.getSourceId(),
                                        checkedInPlace.getOwnerId(),
                                        checkedInPlace.getLatitude(),
                                        checkedInPlace.getLongitude(),
                                        checkedInPlace.getRadius(),
                                        checkedInPlace.getAddress(),
                                        checkedInPlace.getPriceLevel(),
                                        checkedInPlace.getWebsite(),
                                        checkedInPlace.getTypes(),
                                        checkedInPlace.isHasAlerts(),
                                        checkedInPlace.getSelectionType());

                        // The re-keyed place is published under KEY_CHECKIN_PLACE with event code
                        // 17, and then the model store is asked to refresh.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CHECKIN_PLACE", placeWithCircleIdentifier);
                        messenger.emit(17, bundle);
                        modelStoreManager.requestRefresh();
                    }

                    // Runs whether or not a place was parsed. The toast names the place, or falls
                    // back to its address, or uses a generic message when both are empty. For
                    // example, a null name and an address of Main St give the checked-in text
                    // followed by Main St.
                    sendTrackingEvent(false);
                    String name = placeEntity.getName();
                    if (TextUtils.isEmpty(name)) {
                        name = placeEntity.getAddress();
                    }
                    String message;
                    if (TextUtils.isEmpty(name)) {
                        message = context.getString(R.string.you_checked_in);
                    } else {
                        message = context.getString(R.string.checked_in_at_toast) + name;
                    }
                    router.showToast(message, false);
                    // refreshView goes through CheckInView to pop the current controller, closing
                    // this screen after the toast.
                    router.refreshView();
                }, this::onCheckinError);
    }

    /**
     * Network failures land here, showing a failure toast and then ending progress.
     */
    private void onCheckinError(Throwable throwable) throws Exception {
        router.showToastResource(R.string.checkin_failed, false);
        sendTrackingEvent(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After completion the subject ignores later values, so this presenter reports no further
        // state.
        eventSubject.onNext(InteractorEvent.INACTIVE);
        eventSubject.onComplete();
    }

    /**
     * Starts INACTIVE, and BehaviorSubject replays its latest value, so each new subscriber to
     * events() gets the current state at once.
     */
    private BehaviorSubject<InteractorEvent> eventSubject =
            BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    @Override
    public Observable<InteractorEvent> events() {
        // hide stops callers from casting back to the subject and pushing events into it.
        return eventSubject.hide();
    }

    @SafeVarargs
    private static <T> ArrayList<T> listOf(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

}
