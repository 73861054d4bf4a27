/*
 * Gets an onboarding router and interactor by having the root subcomponent's onboarding component
 * fill this object's fields during construction; callers then read them through the getters.
 */
package com.miritec.koko.logged_in.onboarding;

import com.miritec.koko.di.AppComponent;

import javax.inject.Inject;

public class OnboardingInjector {

//region fields
    @Inject
    OnboardingRouter router;

    @Inject
    OnboardingInteractor interactor;
//endregion

    //region constructors
    public OnboardingInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().onboardingComponent().inject(this);
    }
//endregion

    public OnboardingRouter getRouter() {
        return router;
    }

    public OnboardingInteractor getInteractor() {
        return interactor;
    }

}
