/*
 * Fills router, presenter and interactor from the root subcomponent's confirmation component in
 * its constructor, exposes the presenter, and creates a screen wrapping a new
 * JoinConfirmationController.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

import javax.inject.Inject;

public class JoinConfirmationInjector {

    @Inject
    JoinConfirmationRouter router;
    @Inject
    JoinConfirmationPresenter presenter;
    @Inject
    JoinConfirmationInteractor interactor;

    public JoinConfirmationPresenter getPresenter() {
        return presenter;
    }

    public JoinConfirmationInjector(AppComponent appComponent) {
        // Fields are injected in the order router, presenter, interactor;
        // JoinConfirmationModule.getInteractor depends on the router being provided first.
        appComponent.getRootSubcomponent().getJoinConfirmationComponent().inject(this);
    }

    public ControllerScreen createScreen() {
        return new ControllerScreen(new JoinConfirmationController());
    }
}
