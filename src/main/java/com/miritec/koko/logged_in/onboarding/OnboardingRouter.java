/*
 * Builds the child steps of onboarding: it treats the Application as the app's dependency graph
 * and, when asked, creates the circles step, adds that step's router as a child and returns its
 * interactor ready to start.
 */
package com.miritec.koko.logged_in.onboarding;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInjector;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class OnboardingRouter extends BaseRouter {

//region fields
    private final AppComponent applicationComponent;

    private CirclesInteractor circlesInteractor;

    private OnboardingInteractor interactor;
//endregion

//region constructor
    public OnboardingRouter(Application application) {
        // The Application must implement AppComponent, or this cast throws ClassCastException.
        this.applicationComponent = ((AppComponent) application);
    }
//endregion

//region public methods
    public void setInteractor(OnboardingInteractor interactor) {
        this.interactor = interactor;
    }


    //region attach circles
    public CirclesInteractor attachCircles(com.bluelinelabs.conductor.Router router) {
        // Each call builds a fresh circles injector, so repeated calls add another child router
        // and replace the stored circles interactor.
        CirclesInjector injector = new CirclesInjector(applicationComponent);
        this.addChild(injector.getRouter());
        circlesInteractor = injector.getInteractor();
        // The navigation router is set here so that it is already in place when the caller starts
        // the returned interactor.
        circlesInteractor.setRouter(router);
        return circlesInteractor;
    }
//endregion

//endregion
}
