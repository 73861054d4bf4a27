/*
 * Presenter for the enter-code screen: it turns view attach and detach into the interactor's
 * onStart and onStop, and passes other calls either to the interactor or to the attached view.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.presenter.LifecyclePresenter;

public class EnterCodePresenter<V extends EnterCodeView2> extends LifecyclePresenter<V> {

    private EnterCodeInteractor interactor;

    public void setInteractor(EnterCodeInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        // setInteractor must run before the view attaches, or interactor is still null here.
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    void showPhoneNumber(UserData userData) {
        if (getView() != null) {
            getView().setPhoneNumber(userData);
        }
    }

    boolean isCodeValid(int count) {
        return interactor.isValidCodeLength(count);
    }

    void onChangeNumberClicked() {
        interactor.submitCode();
    }

    void onVerifyClicked() {
        interactor.resendCode();
    }

    /**
     * Returns null, not an empty string, when no view is attached, so callers have to check the
     * result.
     */
    String getEnteredCode() {
        if (getView() != null) {
            return getView().getSmsCode();
        } else {
            return null;
        }
    }

    void clearCode() {
        if (getView() != null) {
            getView().clearCode();
        }
    }
}
