/*
 * Gets the sign-up navigator and interactor by injecting itself from the sign-up component,
 * reached through AppComponent's root subcomponent, so both fields are set once the constructor
 * returns.
 */
package com.miritec.koko.logged_out.sign_up;

import com.miritec.koko.di.AppComponent;

public class SignUpInjectTarget {

    SignUpNavigator navigator;

    SignUpInteractor interactor;

    public SignUpInjectTarget(AppComponent component) {
        component.getRootSubcomponent().getSignUpComponent().inject(this);
    }

    public SignUpNavigator getNavigator() {
        return navigator;
    }

    public SignUpInteractor getInteractor() {
        return interactor;
    }
}
