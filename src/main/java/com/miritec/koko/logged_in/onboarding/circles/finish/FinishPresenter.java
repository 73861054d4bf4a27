/*
 * Forwards view attach and detach to the navigator as start and stop, and turns a continue click
 * into navigation to the finish screen.
 */
package com.miritec.koko.logged_in.onboarding.circles.finish;

import com.miritec.koko.presenter.LifecyclePresenter;

public class FinishPresenter<V extends FinishScreen> extends LifecyclePresenter<V>
{

    private FinishNavigator navigator;

    @Override
    protected void onViewAttached(FinishScreen view)
    {
        navigator.onStart();
    }

    @Override
    protected void onViewDetached(FinishScreen view)
    {
        navigator.onStop();
    }

    void onContinueClick()
    {
        navigator.navigateToFinish();
    }
}
