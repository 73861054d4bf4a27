/*
 * Gets a circles router and interactor by having the root subcomponent's circles component fill
 * its fields during construction; the getters return those values.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import com.miritec.koko.di.AppComponent;

import javax.inject.Inject;

public class CirclesInjector {

//region fields
    @Inject
    CirclesRouter router;

    @Inject
    CirclesInteractor interactor;
//endregion

//region getters
    public CirclesRouter getRouter() {
        return router;
    }

    public CirclesInteractor getInteractor() {
        return interactor;
    }
//endregion

//region constructors
    public CirclesInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().circlesComponent().injectMembers(this);
    }
//endregion
}
