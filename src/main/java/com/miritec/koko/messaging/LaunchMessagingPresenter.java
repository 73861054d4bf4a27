package com.miritec.koko.messaging;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;

/**
 * Starts and stops the messaging interactor with its view, and hands the view's clicks to it.
 */
public class LaunchMessagingPresenter<V extends MvpView> extends LifecyclePresenter<V> {

    private MessagingInteractor interactor;

    public void setInteractor(MessagingInteractor interactor) {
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

    void onMessagingClicked() {
        V view = getView();
        if (view != null) {
            interactor.showNotSupported(view.getViewContext());
        }
    }
}
