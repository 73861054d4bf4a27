/*
 * Relays view events to the interactor: attaching the view starts it, detaching stops it, and
 * submit, switch and validation calls pass straight through.
 */
package com.miritec.koko.logged_out.sign_in.email;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.ViewState;

public class SignInEmailPresenter <V extends SignInEmailContract> extends LifecyclePresenter<V>{

    private SignInEmailInteractor interactor;

    /**
     * Must be called before a view attaches or any event arrives, since the other methods
     * dereference the interactor.
     */
    public void setInteractor(SignInEmailInteractor interactor) {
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


    void submitEmail(String email) {
        interactor.signInWithEmail(email);
    }

    void onSwitchToPhone() {
        interactor.switchToPhoneSignIn();
    }

    public void removeChild(ViewState viewState) {
        // Does nothing while no view is attached.
        if(getView()!=null){
            ((SignInEmailContract)getView()).removeChild(viewState);
        }
    }

    boolean isValidEmail(String email) {
        return interactor.isValidEmail(email);
    }
}
