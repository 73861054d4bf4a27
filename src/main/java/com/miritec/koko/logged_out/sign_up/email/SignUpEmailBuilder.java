/*
 * Wires up the email sign-up screen. The constructor asks the root subcomponent for an injector
 * made from the user data, and that injector fills the router, presenter and interactor fields.
 * buildController wraps a new controller in a screen.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class SignUpEmailBuilder {

    SignUpEmailRouter router;

    SignUpEmailPresenter presenter;

    SignUpEmailInteractor interactor;

    private final UserData userData;

    public SignUpEmailBuilder(AppComponent parentComponent, UserData userData) {
        this.userData = userData;
        parentComponent
                .getRootSubcomponent()
                .createSignUpEmailInjector(userData)
                .inject(this);
    }

    public SignUpEmailPresenter getPresenter() {
        return presenter;
    }

    public ViewState buildController() {
        Bundle args = new Bundle();
        // The key must match the one SignUpEmailController reads in its constructor. The
        // controller makes its own builder from this data, so this builder's presenter is not
        // passed on.
        args.putParcelable("user_data", userData);
        SignUpEmailController controller = new SignUpEmailController(args);
        return new ControllerScreen(controller);
    }
}
