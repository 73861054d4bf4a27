/*
 * Drives the onboarding flow: on start it asks its router to attach the circles step and starts
 * that step's interactor, and on stop it disposes through the base class.
 */
package com.miritec.koko.logged_in.onboarding;

import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class OnboardingInteractor extends BaseInteractor {

//region fields
    private final OnboardingRouter onboardingRouter;

    private com.bluelinelabs.conductor.Router router;
//endregion

//region constructor
    protected OnboardingInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, OnboardingRouter onboardingRouter) {
        super(subscribeScheduler, observeScheduler);
        this.onboardingRouter = onboardingRouter;
        // Gives the router a back-reference to this interactor before the constructor returns.
        this.onboardingRouter.setInteractor(this);
    }
//endregion

//region public methods
    public void setRouter(com.bluelinelabs.conductor.Router router) {
        this.router = router;
    }
//endregion

//region interactible methods
    @Override
    public void onStart() {
        // setRouter must come first, because this navigation router is passed to the circles
        // interactor, whose start calls hasRootController on it; each start attaches another
        // circles child.
        onboardingRouter.attachCircles(router).onStart();
    }

    @Override
    public void onStop() {
        dispose();
    }
//endregion
}
