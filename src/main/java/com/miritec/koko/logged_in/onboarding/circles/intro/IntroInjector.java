/*
 * The constructor asks the root subcomponent's intro component to inject the interactor, presenter
 * and navigator fields. The injector then exposes the presenter and can wrap a new IntroFragment
 * in a ControllerScreen.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class IntroInjector
{

    IntroInteractor interactor;

    IntroPresenter presenter;


    IntroNavigator navigator;

    public IntroPresenter getPresenter()
    {
        return presenter;
    }

    public IntroInjector(AppComponent application)
    {
        application.getRootSubcomponent()
                .introComponent()
                .inject(this);
    }

    public ControllerScreen createScreen()
    {
        return new ControllerScreen(new IntroFragment());
    }

}
