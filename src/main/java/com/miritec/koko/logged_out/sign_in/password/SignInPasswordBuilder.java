/*
 * Assembles the password sign-in screen. The constructor asks the app's root subcomponent for an
 * injector bound to the given user data, and that injector fills the interactor, router and
 * presenter fields. buildScreen packs the same user data into a Bundle for a new controller, and
 * SignInPasswordController releases the injector in onDestroy.
 */
package com.miritec.koko.logged_out.sign_in.password;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.ControllerScreen;

public class SignInPasswordBuilder {

    private final UserData userData;

    SignInPasswordInteractor interactor;

    SignInPasswordRouter router;

    SignInPasswordPresenter presenter;

    public SignInPasswordBuilder(AppComponent appComponent, UserData userData) {
        this.userData = userData;
        SignInPasswordInjector injector = appComponent.getRootSubcomponent().createSignInPasswordInjector(userData);
        injector.inject(this);
    }

    // getters
    public SignInPasswordPresenter getPresenter() {
        return this.presenter;
    }

    // region Controller Screen

    public ControllerScreen buildScreen() {
        Bundle args = new Bundle();
        // The "user_data" key must match the one SignInPasswordController reads in its
        // constructor.
        args.putParcelable("user_data", this.userData);
        return new ControllerScreen(new SignInPasswordController(args));
    }

    // endregion
}
