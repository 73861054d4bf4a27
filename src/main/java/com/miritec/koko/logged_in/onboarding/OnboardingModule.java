/*
 * Supplies onboarding objects: an interactor built from two schedulers and a router, and a router
 * built from the Application.
 */
package com.miritec.koko.logged_in.onboarding;

import android.app.Application;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Scheduler;

@Module
public class OnboardingModule {

    //region constructor
    public OnboardingModule() {
    }
    //endregion

    //region providers
    @Provides
    OnboardingInteractor provideOnboardingInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, OnboardingRouter onboardingRouter) {
        // The interactor's constructor registers itself with the given router, so that router is
        // tied to the returned interactor.
        return new OnboardingInteractor(subscribeScheduler, observeScheduler, onboardingRouter);
    }

    @Provides
    OnboardingRouter provideOnboardingRouter(Application application) {
        return new OnboardingRouter(application);
    }
    //endregion
}
