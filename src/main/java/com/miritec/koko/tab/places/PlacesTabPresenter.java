/*
 * Places tab interactor: on view start it initializes the router, which builds the places home and
 * adds its view, and it records each circle from the circle stream. On view stop it disposes its
 * subscriptions. workflow() exposes the places home interactor as a deferred single, initializing
 * the router first if that has not yet happened. Showing and hiding on tab selection come from the
 * base class through the controller.
 */
package com.miritec.koko.tab.places;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.tab.AbstractTabPresenter;
import com.miritec.koko.tab.places2.PlacesTabWorkflow;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.places.home.routing.PlacesHomeWorkflow;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.SingleSource;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

public class PlacesTabPresenter extends AbstractTabPresenter implements PlacesTabWorkflow {

    private final PlacesTabRouter router;
    private final PlacesTabController controller;

    private final Observable<CircleEntity> circleObservable;
    private final PublishSubject<PremiumCheckout> premiumSubject;

    private CircleEntity circle;

    PlacesTabPresenter(Scheduler subscribeScheduler,
                       Scheduler viewScheduler,
                       PlacesTabRouter router,
                       PlacesTabController controller,
                       EventBus bundleRegistry,
                       Observable<CircleEntity> circleObservable,
                       PublishSubject<PremiumCheckout> premiumSubject,
                       BehaviorSubject<Boolean> tabSelectedSubject) {
        // The controller also serves as the TabPresenter, so selection bundles show and hide the
        // view it is attached to.
        super(subscribeScheduler, viewScheduler, controller, bundleRegistry, tabSelectedSubject);
        this.router = router;
        this.controller = controller;
        this.circleObservable = circleObservable;
        this.premiumSubject = premiumSubject;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onCreate() {
        // initialize reads the controller's view context, so this relies on a view being attached
        // when onCreate runs.
        router.initialize();

        // Registered through addDisposable; the work is subscribed on the subscribe scheduler and
        // each circle is delivered on the observe scheduler.
        addDisposable(circleObservable
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(circle1 -> setCircle(circle1)));
    }

    private void setCircle(CircleEntity circle) throws Exception {
        this.circle = circle;
    }

    @Override
    public void onPause() {
        super.onPause();
        dispose();
    }

    @Override
    public Workflow<Workflow.NoValue, PlacesHomeWorkflow> workflow() {
        // Single.defer postpones createHomeWorkflow until subscription, so calling workflow()
        // alone does not touch the router.
        return Workflow.of(Single.defer(() -> createHomeWorkflow()));
    }

    /**
     * Calls router.initialize, unless it has already run, before reading the home interactor. That
     * interactor is set by initialize, so the workflow item wraps the one the router holds.
     */
    private SingleSource createHomeWorkflow() throws Exception {
        if (router.getHomeInteractor() == null) {
            router.initialize();
        }
        return Single.just(Workflow.Item.of(router.getHomeInteractor()));
    }
}
