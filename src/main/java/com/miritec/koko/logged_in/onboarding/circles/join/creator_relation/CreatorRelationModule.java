/*
 * Supplies the creator-relation screen's presenter and router, and builds the interactor as a side
 * effect of building the router. provideRouter links the three objects: the interactor gets the
 * router and presenter, the presenter gets the interactor, and the router gets the interactor as
 * its child. getInteractor only returns what the last provideRouter call stored.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import android.app.Application;

import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor;

import io.reactivex.Scheduler;

/**
 * Dependencies of the CreatorRelation screen
 */
public class CreatorRelationModule {

    protected CreatorRelationInteractor interactor;


    /**
     * Returns null until provideRouter has run at least once. After several calls it returns the
     * interactor from the latest call.
     */
    CreatorRelationInteractor getInteractor() {
            return interactor;
    }

    /**
     * Each call returns a fresh presenter with no interactor set; provideRouter is what sets one.
     */
    CreatorRelationPresenter providePresenter() {

        return new CreatorRelationPresenter();
    }

    CreatorRelationRouter provideRouter(Application application,
                                        Scheduler subscribeScheduler,
                                        Scheduler observeScheduler,
                                        CreatorRelationPresenter presenter,
                                        JoinInteractor.JoinScreenHandler joinInteractor) {

        // The router is created first so it can be passed to the interactor's constructor. The
        // interactor is then stored in the field that getInteractor reads.
        CreatorRelationRouter router = new CreatorRelationRouter(application, presenter);
        interactor = new CreatorRelationInteractor(subscribeScheduler, observeScheduler, router, presenter, joinInteractor);

        // set interactor reference in presenter
        presenter.setInteractor(interactor);

        // add interactor as a child of router
        router.addChild(interactor);

        // By this point the presenter and the router both reference the interactor. This is
        // required because presenter.onViewAttached calls interactor.onStart.
        return router;
    }
}
