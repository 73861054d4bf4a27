/*
 * Supplies the circle switcher's view host and router, and wires the presenter between them.
 * provideRouter creates the router first because the presenter's constructor takes it, then
 * registers the new presenter as listener on both the view host and the router, so events from
 * either side reach it. Only the router is returned; the presenter is reached through those
 * listeners and the presenter field.
 */
package com.miritec.koko.circleswitcher;

import android.app.Application;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

public class CircleSwitcherModule {
    CircleSwitcherPresenter presenter;

    /**
     * Returns a new instance on each call; nothing is cached here.
     */
    public CircleSwitcherPresenter2<CircleSwitcherView2> provideViewHost() {
        return new CircleSwitcherPresenter2<>();
    }

    public CircleSwitcherRouter provideRouter(Application application,
                                              Scheduler subscribeScheduler,
                                              Scheduler observeScheduler, CircleSwitcherPresenter2<CircleSwitcherView2> ui,
                                              Observable<Identifier<String>> activeCircleIdStream,
                                              Flowable<List<CircleEntity>> circleListStream,
                                              EventBus messageBus,
                                              Observable<NetworkManager.Status> statusObservable,
                                              AnalyticsTracker analyticsTracker) {
        CircleSwitcherRouter router = new CircleSwitcherRouter(application, ui);
        // Each call replaces the stored presenter, so the field holds the one built by the latest
        // provideRouter call.
        presenter = new CircleSwitcherPresenter(subscribeScheduler,
                observeScheduler,
                router, ui,
                activeCircleIdStream,
                circleListStream,
                messageBus,
                statusObservable,
                analyticsTracker);
        ui.setListener(presenter);
        router.setListener(presenter);
        return router;
    }
}
