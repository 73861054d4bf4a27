/*
 * Builds the intro pieces. providePresenter makes a new presenter on every call, while
 * provideInteractor makes an interactor together with a navigator, wires the navigator into both
 * the presenter and the interactor, and keeps it in a field.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import android.app.Application;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;

import io.reactivex.Scheduler;

public class IntroModule
{

    protected IntroNavigator navigator;

    /**
     * Returns null until provideInteractor has run, and each later call of provideInteractor
     * replaces the stored navigator.
     */
    IntroNavigator getNavigator()
    {
        return navigator;
    }

    IntroPresenter providePresenter()
    {
        return new IntroPresenter<>();
    }

    IntroInteractor provideInteractor(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler,
                                      IntroPresenter presenter, CirclesInteractor.ScreenListener circlesListener)
    {
        IntroInteractor interactor = new IntroInteractor(application, presenter);
        // The navigator is created here and handed to both the presenter and the interactor
        navigator = new IntroNavigator(subscribeScheduler, observeScheduler, interactor, presenter, circlesListener);
        presenter.setNavigator(navigator);
        interactor.addChild(navigator);
        return interactor;
    }
}
