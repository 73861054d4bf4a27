/*
 * Builds the join feature's objects: a state manager per context, a new CircleCodeJoinPresenter2
 * per call, and a navigator wired to a CircleCodeJoinPresenter interactor. provideNavigator
 * resolves the cycle between these pieces by building the navigator first, passing it into the
 * interactor, then giving the interactor back to both the navigator and the join presenter.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

public class CircleCodeJoinProvider {
    /**
     * Holds the interactor from the most recent provideNavigator call; each call replaces it.
     */
    private CircleCodeJoinPresenter presenter;

    CircleCodesStateManager provideCircleCodeStateManager(Context context) {
        return new CircleCodesStateManager(context);
    }

    public CircleCodeJoinPresenter2 createPresenter() {
        // Returns a new instance on each call, so callers that need the same presenter must share
        // the returned object.
        return new CircleCodeJoinPresenter2<>();
    }

    public CircleCodeJoinNavigator provideNavigator(Application app,
                                             Scheduler subscribeScheduler,
                                             Scheduler observerScheduler,
                                             CircleCodeJoinPresenter2 joinPresenter,
                                             EventBus eventBus,
                                             Flowable<List<CircleEntity>> circlesObservable,
                                             CircleCodesStateManager circleCodeStateManager,
                                             AnalyticsTracker analytics) {
        CircleCodeJoinNavigator presenterFactory = new CircleCodeJoinNavigator(app, joinPresenter);
        presenter = new CircleCodeJoinPresenter(subscribeScheduler,
                                                observerScheduler,
                                                presenterFactory,
                                                joinPresenter,
                                                eventBus,
                                                circlesObservable,
                                                circleCodeStateManager,
                                                analytics);
        // Both setters run after construction because the navigator and interactor refer to each
        // other; skipping either leaves that side without an interactor.
        joinPresenter.setInteractor(presenter);
        presenterFactory.setInteractor(presenter);
        return presenterFactory;
    };
}
