/*
 * Connects the password view to the interactor: attaching a view starts the interactor, detaching
 * stops it, and view actions are forwarded to it. The interactor in turn reads the typed password
 * and triggers title updates through here. setInteractor must be called before a view attaches or
 * any action arrives.
 */
package com.miritec.koko.logged_out.sign_in.password;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.presenter.LifecyclePresenter;

public class SignInPasswordPresenter<V extends SignInPasswordContract> extends LifecyclePresenter<V> {

    private SignInPasswordInteractor interactor;

    public void setInteractor(SignInPasswordInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    void submitPassword() {
        interactor.signIn();
    }

    void goBack() {
        interactor.goBack();
    }

    String getPasswordText() {
        // Without an attached view this returns null instead of throwing.
        if (getView() != null)
            return ((SignInPasswordContract) getView()).getPasswordText();
        else
            return null;
    }

    boolean isPasswordValid(int passwordLength) {
        return interactor.isPasswordValid(passwordLength);
    }

    UserData getUserData() {
        return interactor.getUserData();
    }

    void updateView() {
        if (getView() != null)
            ((SignInPasswordContract) getView()).updateTitle();
    }

    void openForgotPassword() {
        interactor.openForgotPassword();
    }
}
