/*
 * Gets the logged-out router and interactor from the root subcomponent's logged-out component and
 * exposes them through getters.
 */
package com.miritec.koko.logged_out;

import com.miritec.koko.di.AppComponent;

public class LoggedOutInjector {
    public LoggedOutInjector(AppComponent appComponent) {
        // Injection runs inside the constructor, so the fields below are set before any getter can
        // be called.
        appComponent.getRootSubcomponent().getLoggedOutComponent().inject(this);
    }

    LoggedOutRouter router;

    LoggedOutInteractor interactor;

    public LoggedOutRouter getRouter() {
        return router;
    }

    public LoggedOutInteractor getInteractor() {
        return interactor;
    }
}
