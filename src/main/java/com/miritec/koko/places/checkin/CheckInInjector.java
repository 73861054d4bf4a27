/*
 * Asks the app's root subcomponent for a check-in component, which fills the three injected fields
 * during construction. The getters then hand those fields out, and createScreen wraps a new
 * CheckInController in a screen.
 */
package com.miritec.koko.places.checkin;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import javax.inject.Inject;

public class CheckInInjector {
    @Inject
    CheckInInteractor presenter;

    @Inject
    CheckInRouter interactor;

    @Inject
    CheckInPresenter router;

    /**
     * Each getter returns the field holding the type its name says: presenter holds the
     * interactor, interactor holds the router, and router holds the presenter.
     */
    public CheckInInteractor getInteractor() {
        return presenter;
    }

    public CheckInRouter getRouter() {
        return interactor;
    }

    public CheckInPresenter getPresenter() {
        return router;
    }

    public CheckInInjector(AppComponent appComponent) {
        // Injection runs inside the constructor, so the getters return filled values as soon as
        // the object exists.
        appComponent.getRootSubcomponent().createCheckInComponent().inject(this);
    }

    public ViewState createScreen() {
        return new ControllerScreen(new CheckInController());
    }
}
