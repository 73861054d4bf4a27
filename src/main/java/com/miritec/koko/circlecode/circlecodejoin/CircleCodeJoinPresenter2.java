/*
 * Connects a lifecycle-aware join view to the join interactor. Lifecycle callbacks and joinCircle
 * go to the interactor, and the show and hide methods go to whichever view is attached.
 * setInteractor must be called before any lifecycle callback or joinCircle, because each of them
 * uses the interactor without a null check.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import android.content.Context;

import com.miritec.koko.presenter.LifecyclePresenter;

public class CircleCodeJoinPresenter2<V extends CircleCodeJoinView2> extends LifecyclePresenter<V> {
    private CircleCodeJoinPresenter interactor;

    @Override
    protected void onViewAttached(V view) {
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    @Override
    protected void onDestroy(V view) {
        interactor.onPause();
    }

    @Override
    protected void onCreate(V view) {
        interactor.onCreate();
    }

    public void setInteractor(CircleCodeJoinPresenter interactor) {
        this.interactor = interactor;
    }

    public void joinCircle(Context context, String code) {
        interactor.joinCircle(context, code);
    }

    public void showLoading() {
        // Every view call is quietly skipped when no view is attached, so a call that arrives
        // after detach does nothing.
        if(getView() != null) {
            getView().showLoading();
        }
    }

    public void hideLoading() {
        if(getView() != null) {
            getView().hideLoading();
        }
    }

    public void showError() {
        if(getView() != null) {
            getView().showError();
        }
    }

    public void showMessage(String message) {
        if(getView() != null) {
            getView().showMessage(message);
        }
    }

    public void showSuccess() {
        if(getView() != null) {
            getView().showSuccess();
        }
    }
}
