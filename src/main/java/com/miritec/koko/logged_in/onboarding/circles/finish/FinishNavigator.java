/*
 * Tells the circles flow that the finish screen was chosen and hands it the finish presenter;
 * starting does nothing and stopping calls the base dispose.
 */
package com.miritec.koko.logged_in.onboarding.circles.finish;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;

public class FinishNavigator extends BaseInteractor
{
    private FinishPresenter presenter;
    private CirclesInteractor.ScreenListener circlesListener;

    protected FinishNavigator(FinishPresenter presenter, CirclesInteractor.ScreenListener circlesListener)
    {
        // Passes null for both base constructor arguments, unlike the intro navigator, which
        // forwards its two schedulers.
        super(null, null);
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

    public void navigateToFinish()
    {
        circlesListener.onScreenSelected(CirclesInteractor.CirclesScreenType.FINISH, presenter);
    }
}
