/*
 * Supplies the screen's collaborators to the Dagger factories: a new presenter, a network client
 * built from a context, the API taken from that client, and a router. provideRouter also creates
 * the interactor and gives that one instance to both the presenter and the router, keeping it in a
 * field, so the presenter passed in must be the one the view is bound to.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.content.Context;

import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.circlecodes.network.CircleCodeApiClient;
import com.miritec.circlecodes.network.Life360Api;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

public class CircleCodeConfirmModule {
    private CircleCodeConfirmInteractor2 interactor;

    public CircleCodeConfirmPresenter providePresenter() {
        return new CircleCodeConfirmPresenter();
    }

    public CircleCodeApiClient provideNetworkClient(Context context) {
        return new CircleCodeApiClient(context);
    }

    public Life360Api provideApi(CircleCodeApiClient client) {
        return client.getApi();
    }

    /**
     * Each call builds a new interactor and overwrites the stored one; routers returned by earlier
     * calls keep the older instance, while the presenter passed in is rewired to the new one.
     */
    public CircleCodeConfirmRouter provideRouter(Scheduler ioScheduler, Scheduler mainScheduler, Life360Api api, CircleCodeConfirmPresenter presenter, CircleCodesStateManager circleCodeService, EventBus eventBus, Flowable<List<CircleEntity>> circleEntities, AnalyticsTracker metrics, PublishSubject<ActivityEvent> activityEvents) {
        CircleCodeConfirmRouter router = new CircleCodeConfirmRouter(presenter);
        this.interactor = new CircleCodeConfirmInteractor2(ioScheduler, mainScheduler, api, presenter, circleCodeService, eventBus, circleEntities, metrics, activityEvents);
        presenter.setInteractor(this.interactor);
        router.setInteractor(this.interactor);
        return router;
    }
}
