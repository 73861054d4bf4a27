/*
 * Builds the password step of sign-up: the constructor asks the root subcomponent for a password
 * subcomponent tied to the given user data and has it fill the router, presenter and interactor
 * fields. buildScreen wraps a new controller carrying the same user data into a screen.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class SignUpPasswordBuilder {
    SignUpPasswordRouter router;
    SignUpPasswordPresenter presenter;
    SignUpPasswordInteractor interactor;

    private final UserData userData;

    public SignUpPasswordBuilder(AppComponent parentComponent, UserData userData) {
        this.userData = userData;
        parentComponent.getRootSubcomponent()
                .signUpPasswordSubcomponent(userData)
                .inject(this);
    }

    public SignUpPasswordPresenter getPresenter() {
        return presenter;
    }

    public ViewState buildScreen() {
        // The user data travels in the Bundle, so the controller rebuilds its own builder from
        // these arguments.
        Bundle args = new Bundle();
        args.putParcelable(SignUpPasswordController.USER_DATA_KEY, userData);

        return new ControllerScreen(new SignUpPasswordController(args));
    }
}
