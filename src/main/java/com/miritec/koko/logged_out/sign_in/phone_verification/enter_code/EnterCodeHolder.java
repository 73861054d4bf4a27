/*
 * Builds the enter-code graph for one user's data. Construction injects the router, presenter and
 * interactor through the root subcomponent, and createScreen wraps a new EnterCodeFragment
 * carrying the same user data.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class EnterCodeHolder {
    EnterCodeRouter router;

    EnterCodePresenter presenter;

    EnterCodeInteractor interactor;

    private final UserData userData;

    public EnterCodeHolder(AppComponent appComponent, UserData userData) {
        this.userData = userData;
        appComponent.getRootSubcomponent().getEnterCodeComponent(userData).injectMembers(EnterCodeHolder.this);
    }

    public EnterCodePresenter getPresenter() {
        return presenter;
    }

    public ViewState createScreen() {
        Bundle bundle = new Bundle();
        // Uses the "user_data" key that EnterCodeFragment reads back in its constructor.
        bundle.putParcelable("user_data", userData);
        return new ControllerScreen(new EnterCodeFragment(bundle));
    }
}
