/*
 * Relays view events to the interactor and interactor results to the view, skipping each view call
 * when getView returns null.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.content.Context;

import com.miritec.koko.presenter.LifecyclePresenter;

public class CodePresenter<V extends CodeViewContract> extends LifecyclePresenter<V> {
    private CodeInteractor interactor;

    public void setInteractor(CodeInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     * Requires setInteractor to have run, which CodeModule.provideRouter does; otherwise this
     * throws NullPointerException.
     */
    void onCreateNewCircle() {
        interactor.openCircles();
    }

    public void resetSubmitButton() {
        if (getView() != null) {
            getView().resetSubmitButton();
        }
    }

    void hideKeyboard() {
        if (getView() != null) {
            getView().hideKeyboard();
        }
    }

    public void clearCode() {
        if (getView() != null) {
            getView().clearCode();
        }
    }

    void onSubmitClicked(Context context, String code) {
        interactor.validateCode(context, code);
    }
}
