/*
 * Holds the create flow's router and interactor, filled by injection from inside its own
 * constructor.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import com.miritec.koko.di.AppComponent;

/**
 * Scope for Create Circle screen.
 */
public class CreateScope {
    CreateRouter router;
    CreateInteractor interactor;

    public CreateRouter getRouter() {
        return router;
    }

    public CreateInteractor getInteractor() {
        return interactor;
    }

    public CreateScope(AppComponent appComponent) {
        // Because injection runs in the constructor, both fields are already set when the new
        // scope is returned.
        appComponent.getRootSubcomponent().getCreateComponent().inject(this);
    }
}
