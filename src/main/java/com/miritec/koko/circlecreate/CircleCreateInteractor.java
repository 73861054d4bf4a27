/*
 * Creates a circle from a name chosen in the suggestion section. Once subscribed, it listens to
 * every CircleNameSuggestionSection's search results and sends each name to the circle store.
 * After a successful result, it waits on the circle list stream until the new id appears, then
 * emits the active circle id on the event bus. A fullscreen progress event is raised before the
 * store call and cleared on the failure, missing-id and activation paths. Lifecycle state is
 * published through a BehaviorSubject that starts INACTIVE.
 */
package com.miritec.koko.circlecreate;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionSection;
import com.miritec.koko.circlecreate.workflow.CircleCreateWorkflow;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.circle.CircleStore;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;
import java.util.Queue;

public class CircleCreateInteractor extends BaseListPresenter<CircleCreateListModel,
        ViewHolderModel, ListItemWrapper, BaseListInteractor<ViewHolderModel, ListItemWrapper>>
        implements CircleCreateWorkflow {

    private PublishSubject<String> searchSubject;

    /**
     * The tag identifies this sender inside the progress args.
     */
    private final String tag = CircleCreateInteractor.class.getSimpleName();
    /**
     * A BehaviorSubject replays its latest value, so a new subscriber to events learns at once
     * whether the interactor is active.
     */
    private BehaviorSubject<InteractorEvent> interactorEvents =
            BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    private CircleStore circleStore;
    private ModelStoreManager navigator;

    private EventBus eventBus;
    private Flowable<List<CircleEntity>> circlesSource;
    private CircleCreatePresenter router4;
    private AnalyticsTracker analytics;

    CircleCreateInteractor(Scheduler mSubscribeScheduler,
                           Scheduler observeScheduler,
                           CircleCreateListModel mainModel,
                           CircleCreatePresenter router4,
                           Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> sections,
                           CircleStore circleStore,
                           ModelStoreManager navigator,
                           EventBus eventBus,
                           Flowable<List<CircleEntity>> circlesSource,
                           AnalyticsTracker analytics) {
        super(mSubscribeScheduler, observeScheduler, sections, router4);

        this.circleStore = circleStore;
        this.navigator = navigator;
        this.eventBus = eventBus;
        this.circlesSource = circlesSource;
        // router4 is also passed to the base class. It is kept here for the error and activation
        // callbacks.
        this.router4 = router4;
        this.analytics = analytics;
    }

    public void setSearchSubject(PublishSubject<String> searchSubject) {
        this.searchSubject = searchSubject;
    }

    private void sendCreateEvent(boolean showProgress) {
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(showProgress, tag);
        // The same event code is used to show and to hide progress, and the flag in args tells
        // which.
        eventBus.emit(18, args);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start logs the circle-new analytics event before publishing ACTIVE.
        analytics.logEvent("circle-new");
        interactorEvents.onNext(InteractorEvent.ACTIVE);
    }

    @Override
    public void onStop() {
        super.onStop();

        interactorEvents.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    protected void onSubscribed() {
        // Only sections that are CircleNameSuggestionSection feed creation; other sections in the
        // queue are skipped. Each subscription is registered through addDisposable.
        for (BaseListInteractor interactor : sections) {
            if (interactor instanceof CircleNameSuggestionSection) {
                CircleNameSuggestionSection section = (CircleNameSuggestionSection) interactor;
                // Each emitted name starts its own create, so two emissions lead to two store
                // calls.
                addDisposable(section.getSearchResults()
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .subscribe(this::createCircle));
            }
        }
    }

    /**
     * Progress is shown before the store call. It is cleared in activateCircle, on a failed
     * result, or when the created circle has no id.
     */
    private void createCircle(String result) throws Exception {
        sendCreateEvent(true);
        CircleEntity circleEntity = CircleEntity.create(result);
        // The result is observed on the observe scheduler, so handleCreateResult runs there.
        circleStore.createCircle(circleEntity)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(this::handleCreateResult);
    }

    private void handleCreateResult(Result result) throws Exception {
        // Only SUCCESS counts. Any other state clears progress and passes a connection error
        // string to router4.
        if (result.getState().equals(Result.State.SUCCESS)) {
            navigator.requestRefresh();

            // The created circle is read from getOldEntity and cast. If its id is null, only the
            // progress is cleared and no activation follows.
            CircleEntity circle = (CircleEntity) result.getOldEntity();
            if (circle.getId() != null) {
                waitForCircle(circle.getId().toString());
            } else {
                sendCreateEvent(false);
            }
        } else {
            sendCreateEvent(false);
            router4.onSuggestionSelected(R.string.connection_error_toast);
        }
    }

    private void waitForCircle(String circleId) {
        // firstElement stops after the first list that contains the id, so activation runs at most
        // once per created circle. If the id never appears, progress is never cleared.
        addDisposable(circlesSource
                .filter(list -> containsCircleWithId(circleId, list))
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(list -> activateCircle(circleId, list)));
    }

    /**
     * Compares ids by their string form, matching the string passed from handleCreateResult, and
     * stops at the first match.
     */
    private static boolean containsCircleWithId(String circleId, List list) throws Exception {
        boolean result = false;

        for (CircleEntity circle : (List<CircleEntity>) list) {
            if (circle.getId().toString().equals(circleId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private void activateCircle(String circleId, List list) throws Exception {
        // Progress is cleared first. Then router4 is notified, and the id goes out as a string
        // under KEY_ACTIVE_CIRCLE_ID with event code 1.
        sendCreateEvent(false);

        router4.onAddCircleClicked();

        Bundle args = new Bundle();
        args.putString("KEY_ACTIVE_CIRCLE_ID", circleId);
        eventBus.emit(1, args);
    }

    @Override
    public Observable<InteractorEvent> events() {
        return interactorEvents;
    }
}
