/*
 * Drives the pillar screen from lifecycle calls and the active circle stream. onCreate emits a
 * fullscreen progress event with visibility true and has the router show home; onStart subscribes
 * to circle changes and reports ACTIVE; onStop drops that subscription and reports INACTIVE. Each
 * circle emission sends visibility false and, when its id differs from the previous one, has the
 * router refresh the presenter.
 */
package com.miritec.koko.pillardi;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.koko.pillar_home.workflow.PillarHomeWorkflow;
import com.miritec.koko.pillardi.workflow.PillarWorkflow;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

public class PillarInteractor extends BaseInteractor implements PillarWorkflow {

    private static final String BUNDLE_KEY = "d";
    private static final String TAG = "d";
    private final PillarRouter router;
    private final PillarPresenter presenter;
    private final EventBus messenger;
    private final Observable<CircleEntity> circleObservable;
    /**
     * Holds the last circle id as a string and stays null until the first emission, so the first
     * circle never triggers a refresh.
     */
    private String activeCircleId;


    /**
     * A BehaviorSubject replays its latest value, so a subscriber to events() gets the current
     * ACTIVE or INACTIVE state at once; before any lifecycle call that state is INACTIVE.
     */
    private BehaviorSubject<InteractorEvent> eventSubject =
            BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    PillarInteractor(Scheduler subscribeScheduler,
                            Scheduler observeScheduler,
                            PillarRouter router, PillarPresenter presenter,
                            Observable<CircleEntity> circleObservable,
                            EventBus messenger) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.messenger = messenger;
        this.circleObservable = circleObservable;
    }

    @Override
    public void onCreate() {
        sendVisibility(true);
        router.showHome();
    }

    @Override
    public void onStart() {
        // The subscription is registered with the base class so that dispose() in onStop ends it;
        // circle handling runs on the observe scheduler.
        addDisposable(circleObservable
                .observeOn(getObserveScheduler())
                .subscribe(this::onCircleChanged));
        eventSubject.onNext(InteractorEvent.ACTIVE);
    }

    @Override
    public void onStop() {
        dispose();
        eventSubject.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    public Observable<InteractorEvent> events() {
        return eventSubject;
    }

    @Override
    public Workflow<Workflow.NoValue, PillarHomeWorkflow> createWorkflow() {
        // Because of the defer, the router is asked for the home screen factory each time the
        // workflow's single is subscribed, not when createWorkflow is called.
        return Workflow.of(Single.defer(
                this::createItemSource));
    }

    /**
     * Provides a source with one item containing the home screen workflow.
     *
     * @return the item source
     */
    private SingleSource<Workflow.Item<Workflow.NoValue, PillarHomeWorkflow>> createItemSource() {
        return Single.just(
                Workflow.Item.of(router.createHomeScreen().getFactory()));
    }

    private void onCircleChanged(CircleEntity circle) throws Exception {
        // Example: emissions with ids A, A, B refresh only once, on B; every emission still
        // records the id and sends visibility false.
        if (activeCircleId != null && !circle.getId().toString().equals(activeCircleId)) {
            router.refreshPresenter();
        }
        activeCircleId = circle.getId().toString();
        sendVisibility(false);
    }

    private void sendVisibility(boolean visible) {
        // Emits bus event 18 carrying the fullscreen progress arguments built from the visibility
        // flag and BUNDLE_KEY.
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(visible, BUNDLE_KEY);
        messenger.emit(18, bundle);
    }

}
