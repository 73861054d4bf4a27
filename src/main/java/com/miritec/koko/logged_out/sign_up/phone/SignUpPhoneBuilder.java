/*
 * Assembles the phone sign-up screen: the constructor has the root subcomponent, seeded with the
 * user data, fill the injected fields, and buildRouter wraps a new controller whose bundle carries
 * that same user data.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.ControllerScreen;

import javax.inject.Inject;

public class SignUpPhoneBuilder {
    private final UserData userData;

    @Inject
    SignUpPhoneRouter router;
    @Inject
    SignUpPhonePresenter presenter;
    @Inject
    SignUpPhoneInteractor interactor;

    public SignUpPhoneBuilder(AppComponent appComponent, UserData userData) {
        this.userData = userData;
        appComponent.getRootSubcomponent().withUserData(userData).inject(this);
    }

    public SignUpPhonePresenter getPresenter() {
        return presenter;
    }

    public ControllerScreen buildRouter() {
        Bundle bundle = new Bundle();
        // This key must match the one SignUpPhoneController reads back from its bundle.
        bundle.putParcelable("user_data", userData);
        return new ControllerScreen(new SignUpPhoneController(bundle));
    }
}
