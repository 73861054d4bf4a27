/*
 * Sits between the view and SignInPhoneListener. View attach and detach become the listener's
 * onStart and onStop, and clicks are forwarded to the listener's actions. The getters and view
 * commands only reach the view while one is attached.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.ViewState;

public class SignInPhonePresenter<V extends SignInPhoneMvpView> extends LifecyclePresenter<V> {

    /**
     * Set by SignInPhoneModule.provideRouter. The lifecycle and click methods use it without a
     * null check, so it must be set before a view attaches.
     */
    private SignInPhoneListener listener;

    public void setListener(SignInPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onViewAttached(V v) {
        listener.onStart();
    }

    @Override
    protected void onViewDetached(V v) {
        listener.onStop();
    }

    void onContinueClicked() {
        listener.continueWithPhone();
    }

    String getCountryCode() {
        SignInPhoneMvpView view = getView();
        if (view != null) {
            return getView().getCountryCode();
        }
        return null;
    }

    String getNationalNumber() {
        if (getView() != null) {
            return getView().getNationalNumber();
        }
        return null;
    }

    void onSignInWithEmail() {
        listener.goToEmailSignIn();
    }

    public void dismissAlert(ViewState viewState) {
        final SignInPhoneMvpView view = getView();
        if (view != null) {
            view.dismissModal(viewState);
        }
    }

    void hideKeyboard() {
        final SignInPhoneMvpView view = getView();
        if(view != null)
            view.hideKeyboardDelayed();
    }

}
