/*
 * Builds the name sign-up step. The constructor asks the app's root subcomponent for an injector
 * keyed by the user data, and that injector fills the router, presenter and interactor fields.
 * getScreen wraps the same user data in a bundle for the screen.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.ControllerScreen;

public class SignUpNameComponent {
    SignUpNameRouter router;

    SignUpNamePresenter presenter;

    SignUpNameInteractor interactor;

    private final UserData userData;

    public SignUpNamePresenter getPresenter() {
        return presenter;
    }

    public SignUpNameComponent(AppComponent appComponent, UserData userData) {
        this.userData = userData;
        // Injection runs inside the constructor, so getPresenter returns the injected presenter as
        // soon as construction ends.
        appComponent.getRootSubcomponent().signUpNameInjector(userData).inject(this);
    }

    public ControllerScreen getScreen() {
        Bundle extras = new Bundle();
        // SignUpNameScreen's constructor reads the data back under this same key.
        extras.putParcelable("user_data", userData);

        return new ControllerScreen(new SignUpNameScreen(extras));
    }
}
