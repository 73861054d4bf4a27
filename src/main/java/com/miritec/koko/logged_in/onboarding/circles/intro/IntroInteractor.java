/*
 * Holds the application cast to AppComponent and the intro presenter, plus a navigator that is set
 * later through addChild. The cast requires the application to implement AppComponent.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class IntroInteractor extends BaseRouter
{

    private final AppComponent application;
    private final IntroPresenter presenter;


    private IntroNavigator navigator;

    public IntroInteractor(Application application, IntroPresenter presenter)
    {

        this.application = (AppComponent)application;
        this.presenter = presenter;

    }
    public void addChild(IntroNavigator navigator)
    {
        this.navigator = navigator;
    }
}
