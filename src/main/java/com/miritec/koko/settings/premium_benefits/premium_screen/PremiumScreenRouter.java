/*
 * Router for the premium upsell screen: returns the interactor given to setScreen as its
 * BaseInteractor and handles a refresh request by closing the presenter.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class PremiumScreenRouter extends BaseRouter {
    private final PremiumScreenPresenter presenter;

    private PremiumScreenInteractor screen;

    @Override
    public BaseInteractor getInteractor() {
        return getScreen();
    }

    public PremiumScreenInteractor getScreen() {
        return screen;
    }

    public void setScreen(PremiumScreenInteractor screenInteractor) {
        this.screen = screenInteractor;
    }

    public PremiumScreenRouter(PremiumScreenPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called by the interactor once the circle holds the required tier, so the screen is closed
     * rather than redrawn.
     */
    public void refresh() {
        presenter.close();
    }
}
