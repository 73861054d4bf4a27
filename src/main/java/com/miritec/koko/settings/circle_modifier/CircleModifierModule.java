/*
 * Supplies the circle settings presenter and router, and builds the interactor while wiring the
 * router.
 */
package com.miritec.koko.settings.circle_modifier;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Scheduler;

public class CircleModifierModule {
    /**
     * The interactor made by the latest provideRouter call; each call overwrites it.
     */
    CircleModifierInteractor interactor;

    public CircleModifierPresenter providePresenter() {
        return new CircleModifierPresenter();
    }

    /**
     * Builds the router first, because its createInteractorQueue supplies the section presenters
     * the interactor needs. The CircleRepository argument memberStore becomes the interactor's
     * circleRepository, and circleStore becomes its PlaceRepository. The router then keeps the
     * interactor, and the presenter takes it as listener.
     */
    public CircleModifierRouter provideRouter(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler,
        CircleModifierPresenter circleModifierPresenter, io.reactivex.subjects.Subject<String> subject,
        MemberRepository circleLeaver, CircleRepository memberStore, String memberId, EventBus resultSender,
        ModelStoreManager listener, AnalyticsTracker analytics, PlaceRepository circleStore) {
        CircleModifierRouter router = new CircleModifierRouter(application, circleModifierPresenter);
        interactor = new CircleModifierInteractor(subscribeScheduler, observeScheduler, application.getApplicationContext(),
            router, circleModifierPresenter, router.createInteractorQueue(), subject, circleLeaver, memberStore,
            memberId, resultSender, listener, analytics, circleStore);
        router.addChild(interactor);
        circleModifierPresenter.setListener(interactor);
        return router;
    }
}
