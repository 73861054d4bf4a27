/*
 * Overrides the settings home module's router provider to install SettingsHomePresenter, wiring
 * the router, presenter and interactor to one another before returning the router.
 */
package com.miritec.android.koko.settingshome;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.settings.home.HomeInteractor;
import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class SettingsHomeModule extends HomeModule {
    @Override
    public HomeRouter provideRouter(Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            HomeInteractor interactor, EventBus eventBus, AnalyticsTracker analytics,
            Observable<CircleEntity> circleObservable,
            Flowable<MemberEntity> memberObservable, CircleSettingFetcher settingFetcher) {
        HomeRouter router = new HomeRouter(application, interactor, analytics);
        // The presenter takes a settings queue created by this router, so the router has to be
        // built first.
        presenter = new SettingsHomePresenter(subscribeScheduler, observeScheduler, router,
                interactor, router.createInteractorQueue(), eventBus, circleObservable,
                memberObservable, analytics, settingFetcher);
        // Both links are set after construction: the router needs the presenter, and the
        // interactor reports to it as its listener.
        router.setPresenter(presenter);
        interactor.setListener(presenter);
        return router;
    }
}
