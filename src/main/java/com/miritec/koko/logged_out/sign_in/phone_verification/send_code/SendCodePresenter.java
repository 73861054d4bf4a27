/*
 * Presenter for the send-code screen. View attach and detach start and stop the interactor, and
 * the two button clicks go to the interactor. showPhoneNumber writes to the view only while a view
 * is attached.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.presenter.LifecyclePresenter;

public class SendCodePresenter<V extends SendCodeViewContract> extends LifecyclePresenter<V> {

    private SendCodeInteractor interactor;

    public void setInteractor(SendCodeInteractor interactor) {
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

    public void onAlreadyHaveCodeClicked() {
        interactor.navigateToNextScreen();
    }

    public void onSendClicked() {
        interactor.requestCode();
    }

    void showPhoneNumber(UserData userData) {
        if (getView() != null) {
            // Does nothing when no view is attached.
            getView().setPhoneNumber(userData);
        }
    }

}
