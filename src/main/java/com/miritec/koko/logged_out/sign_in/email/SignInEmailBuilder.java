/*
 * Builds the email sign-in pieces. The constructor asks the app's root subcomponent for a new
 * sign-in email component, which injects the router, presenter and interactor fields. The
 * controller then reads the presenter from those fields.
 */
package com.miritec.koko.logged_out.sign_in.email;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class SignInEmailBuilder {
    SignInEmailInteractor interactor;
    SignInEmailRouter router;
    SignInEmailPresenter presenter;

    public SignInEmailBuilder(AppComponent component) {
        super();
        component.getRootSubcomponent().createSignInEmailComponent().inject(this);
    }

    public SignInEmailPresenter getPresenter() {
        return presenter;
    }

    public ViewState createRouter() {
        return new ControllerScreen(new SignInEmailController());
    }

}
