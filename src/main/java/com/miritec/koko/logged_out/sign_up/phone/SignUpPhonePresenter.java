/*
 * Relays the phone view's lifecycle and continue action to its interactor and gives the interactor
 * the view's form values. setInteractor must be called before a view attaches, or onViewAttached
 * throws.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.presenter.LifecyclePresenter;

public class SignUpPhonePresenter<V extends SignUpPhoneContract> extends LifecyclePresenter<V> {
    private SignUpPhoneInteractor interactor;

    public void setInteractor(SignUpPhoneInteractor interactor) {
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

    void onContinue() {
        interactor.goToNextScreen();
    }

    void showUserData(UserData userData) {
        // With no view attached the call is dropped, and the getters below return null.
        if (getView() != null) {
            getView().setNumber(userData);
        }
    }

    public String getNationalNumber() {
        if (getView() != null) {
            return getView().getNationalNumber();
        }
        return null;
    }

    public String getCountryCode() {
        if (getView() != null) {
            return getView().getCountryCode();
        }
        return null;
    }
}
