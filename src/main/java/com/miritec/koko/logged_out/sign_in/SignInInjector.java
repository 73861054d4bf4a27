/*
 * Obtains a SignInRouter and SignInInteractor pair for one sign-in flow by having the root
 * subcomponent's sign-in component inject them into this holder at construction.
 */
package com.miritec.koko.logged_out.sign_in;

import com.miritec.koko.di.AppComponent;

public class SignInInjector {

    SignInRouter router;
    SignInInteractor interactor;

    public SignInInjector(AppComponent parentComponent) {

        parentComponent.getRootSubcomponent().signInComponent().inject(this);
    }

    public SignInRouter getRouter() {
        return router;
    }

    public SignInInteractor getInteractor() {
        return interactor;
    }
}
