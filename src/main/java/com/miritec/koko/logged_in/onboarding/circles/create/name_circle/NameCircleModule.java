/*
 * Builds the naming step's presenter and, inside provideRouter, links the router, interactor and
 * presenter to each other; provideInteractor then hands back the interactor made there.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;

public class NameCircleModule {
    /**
     * Null until provideRouter runs; each provideRouter call replaces it with a new interactor.
     */
    protected NameCircleInteractor interactor;

    NameCircleInteractor provideInteractor() {
        return interactor;
    }

    NameCircleRouter provideRouter(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler, NameCirclePresenter presenter, CreateInteractor.ScreenNavigator navigator, MemberRepository circleStore, CircleStore memberStore, Context context) {
        NameCircleRouter router = new NameCircleRouter(application, presenter);
        interactor = new NameCircleInteractor(subscribeScheduler, observeScheduler, router, presenter, navigator, circleStore, memberStore, context);
        // The presenter needs this link before a view attaches, because attaching calls
        // interactor.onStart.
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }

    NameCirclePresenter providePresenter() {
        return new NameCirclePresenter<>();
    }
}
