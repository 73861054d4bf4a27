/*
 * Links the intro presenter to the circles flow: navigateToIntro tells the circles listener that
 * the intro screen was selected and passes the presenter along. It keeps the interactor and
 * presenter it was built with, forwards both schedulers to its base class, does nothing on start
 * and calls dispose on stop.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class IntroNavigator extends BaseInteractor<IntroInteractor>
{

    private final IntroInteractor interactor;
    private final IntroPresenter presenter;
    private final CirclesInteractor.ScreenListener circlesListener;

    protected IntroNavigator(Scheduler subscribeScheduler, Scheduler observeScheduler,
                             IntroInteractor interactor, IntroPresenter presenter, CirclesInteractor.ScreenListener circlesListener)
    {
        super(subscribeScheduler, observeScheduler);
        this.interactor = interactor;
        this.presenter = presenter;
        this.circlesListener = circlesListener;
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {
        dispose();
    }

    public void navigateToIntro()
    {
        circlesListener.onScreenSelected(CirclesInteractor.CirclesScreenType.INTRO, presenter);
    }
}
