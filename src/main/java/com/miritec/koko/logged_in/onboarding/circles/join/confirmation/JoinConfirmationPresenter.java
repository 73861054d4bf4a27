/*
 * Forwards view attach and detach to the interactor's onStart and onStop, and the two button
 * actions to confirm and decline. setInteractor must run first, since each forwarding method
 * dereferences the interactor.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import com.miritec.koko.presenter.LifecyclePresenter;

public class JoinConfirmationPresenter<V extends JoinConfirmationMvpView> extends LifecyclePresenter<V> {

    private JoinConfirmationInteractor interactor;

    public void setInteractor(JoinConfirmationInteractor interactor) {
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

    public void onConfirm() {
        interactor.confirm();
    }
    public void onDecline() {
        interactor.decline();
    }
}
