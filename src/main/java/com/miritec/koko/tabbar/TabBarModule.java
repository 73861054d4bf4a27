/*
 * Builds the tab bar's pieces. providePresenter returns a new view presenter on each call.
 * provideRouter creates a router and a TabBarPresenter, then cross-links them with the view
 * presenter it is given. The TabBarPresenter receives the schedulers, data streams, event bus,
 * analytics tracker, store manager and circle id it works with.
 */
package com.miritec.koko.tabbar;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class TabBarModule {
    /**
     * This field is overwritten on every provideRouter call, so it holds only the most recently
     * built TabBarPresenter.
     */
    protected TabBarPresenter listener;

    TabBarPresenter2 providePresenter() {
        return new TabBarPresenter2<>();
    }

    public TabBarRouter provideRouter(Application application,
                                      Scheduler subscribeScheduler,
                                      Scheduler observeScheduler,
                                      TabBarPresenter2 presenter,
                                      EventBus eventBus,
                                      Flowable<MemberEntity> memberObservable,
                                      PublishSubject<PremiumCheckout> premiumPurchaseSubject,
                                      Observable<CircleEntity> circleObservable,
                                      Context context,
                                      AnalyticsTracker analyticsTracker,
                                      PublishSubject<ActivityEvent> activitySubject,
                                      ModelStoreManager modelStoreManager,
                                      String circleId,
                                      InAppMessenger inAppMessenger) {

        // The router is created first because the TabBarPresenter constructor below takes it as an
        // argument.
        TabBarRouter router = new TabBarRouter(application, presenter);

        listener = new TabBarPresenter(subscribeScheduler, observeScheduler, router, presenter,
                eventBus, memberObservable, premiumPurchaseSubject, circleObservable,
                context, analyticsTracker, activitySubject, modelStoreManager, circleId,
                inAppMessenger);

        // Links the view presenter back to the logic presenter, so the view presenter and the
        // router both point at the same TabBarPresenter.
        presenter.setPresenter(listener);

        // The router keeps the logic presenter, which getInteractor returns. The listener field
        // keeps a reference to it as well.
        router.setPresenter(listener);
        return router;
    }
}
