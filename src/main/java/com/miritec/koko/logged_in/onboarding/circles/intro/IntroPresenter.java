/*
 * Relays view attach and detach to the navigator as start and stop, and sends continue clicks to
 * navigateToIntro. setNavigator must run before any view attaches, or these calls dereference
 * null.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import com.miritec.koko.presenter.LifecyclePresenter;

public class IntroPresenter<V extends IntroScreen> extends LifecyclePresenter<V>
{

    private IntroNavigator navigator;

    public void setNavigator(IntroNavigator navigator)
    {
        this.navigator = navigator;
    }

    @Override
    protected void onViewAttached(IntroScreen view)
    {
        navigator.onStart();
    }

    @Override
    protected void onViewDetached(IntroScreen view)
    {

        navigator.onStop();
    }

    void onContinueClick()
    {
        navigator.navigateToIntro();
    }

}
