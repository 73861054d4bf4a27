/*
 * Creates the send-code component from the root subcomponent with the given user data, and injects
 * its router, presenter and interactor into this object. getPresenter exposes that presenter.
 * createScreen wraps a new SendCodeController whose arguments carry the same user data under the
 * key "user_data".
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class SendCodeScreen {

    SendCodeRouter router;
    SendCodePresenter presenter;
    SendCodeInteractor interactor;
    private final UserData userData;

    public SendCodeScreen(AppComponent component, UserData userData) {
        this.userData = userData;
        component.getRootSubcomponent().createSendCodeComponent(userData).inject(this);
    }

    public SendCodePresenter getPresenter() {
        return presenter;
    }

    public ViewState createScreen() {
        Bundle args = new Bundle();
        args.putParcelable("user_data", userData);
        return new ControllerScreen(new SendCodeController(args));
    }
}
