/*
 * Builds the phone sign-in screen. The constructor has an injector from the root subcomponent fill
 * the router, presenter and listener fields, and createRouter wraps a new controller whose bundle
 * carries the same email flag.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class SignInPhoneBuilder {

    private final boolean isFromEmail;

    SignInPhoneRouter interactor;

    SignInPhonePresenter presenter;
    SignInPhoneListener listener;

    public SignInPhoneBuilder(AppComponent component, boolean isFromEmail) {
        this.isFromEmail = isFromEmail;
        SignInPhoneInjector injector = component.getRootSubcomponent().createSignInPhoneInjector(isFromEmail);
        injector.inject(this);
    }

    public SignInPhonePresenter getPresenter() {
        return presenter;
    }

    public ControllerScreen createRouter() {

        Bundle bundle = new Bundle();
        // This key must match the one SignInPhoneController reads back in its constructor.
        bundle.putBoolean("is_from_email", isFromEmail);
        return new ControllerScreen(new SignInPhoneController(bundle));
    }

}
