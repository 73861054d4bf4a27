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

import io.reactivex.g_2;
import io.reactivex.r;
import io.reactivex.x;

/**
 * Replaces the base presenter with SettingsHomePresenter so the app-specific settings are handled.
 */
public class SettingsHomeModule extends HomeModule {
    @Override
    public HomeRouter provideRouter(Application application,
            x subscribeScheduler,
            x observeScheduler,
            HomeInteractor interactor, EventBus eventBus, AnalyticsTracker analytics,
            r<CircleEntity> circleObservable,
            g_2<MemberEntity> memberObservable, CircleSettingFetcher settingFetcher) {
        HomeRouter router = new HomeRouter(application, interactor, analytics);
        // The presenter takes its settings queue from this router and is kept in the inherited
        // field. Router and interactor must both be pointed at this same presenter.
        presenter = new SettingsHomePresenter(subscribeScheduler, observeScheduler, router,
                interactor, router.createSettingsQueue(), eventBus, circleObservable,
                memberObservable, analytics, settingFetcher);
        router.setPresenter(presenter);
        interactor.setPresenter(presenter);
        return router;
    }
}
