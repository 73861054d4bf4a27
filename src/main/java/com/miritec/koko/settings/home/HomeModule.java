/*
 * Builds the home router together with its presenter and links the two into a cycle: the router is
 * created first, the presenter receives it and the router's section queue, then the router and the
 * interactor are both pointed back at that presenter.
 */
package com.miritec.koko.settings.home;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class HomeModule {

    /**
     * Holds the presenter from the most recent provideRouter call; each call replaces it.
     */
    protected HomePresenter presenter;

    public HomeInteractor provideInteractor() {
        return new HomeInteractor();
    }

    public HomeRouter provideRouter(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            HomeInteractor interactor,
            EventBus tabBarController,
            AnalyticsTracker analytics,
            Observable<CircleEntity> circleObservable,
            Flowable<MemberEntity> memberObservable,
            CircleSettingFetcher circleStore) {
        HomeRouter controller = new HomeRouter(application, interactor, analytics);
        presenter = new HomePresenter(
                subscribeScheduler,
                observeScheduler,
                controller,
                interactor,
                controller.createInteractorQueue(),
                tabBarController,
                circleObservable,
                memberObservable,
                analytics,
                circleStore);
        // Both links must be set before the router is used, since the router's getInteractor and
        // getPresenter return this presenter and would return null otherwise.
        controller.setPresenter(presenter);
        interactor.setListener(presenter);
        return controller;
    }
}
