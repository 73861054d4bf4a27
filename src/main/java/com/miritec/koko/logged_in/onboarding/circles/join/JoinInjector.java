/*
 * Holds the join flow's router and interactor and hands them out through getters; both are filled
 * in by the constructor through the root subcomponent's join component.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import com.miritec.koko.di.AppComponent;

import javax.inject.Inject;

public class JoinInjector {

    @Inject
    JoinRouter router;

    @Inject
    JoinInteractor interactor;

    public JoinRouter getRouter() {
        return router;
    }

    public JoinInteractor getInteractor() {
        return interactor;
    }

    public JoinInjector(AppComponent appComponent) {
        // Injection runs inside the constructor, so both getters return injected values as soon as
        // the object exists.
        appComponent.getRootSubcomponent().getJoinComponent().inject(this);
    }
}
