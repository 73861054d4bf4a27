/*
 * Forwards view lifecycle callbacks to the interactor and relays interactor results to the
 * attached view. The mapping is create to interactor onCreate, attach to onStart, detach to onStop
 * and destroy to onPause, so setInteractor must be called before the view is created or these
 * calls throw NullPointerException. Every view-updating method checks getView for null first, so
 * results arriving after the view is gone are dropped.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.R;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;

public class CircleCodeConfirmPresenter<V extends CircleCodeConfirmView2> extends LifecyclePresenter {
    private CircleCodeConfirmInteractor2 interactor;

    @Override
    protected void onAttach(MvpView v) {
        this.onViewStart((V)v);
    }

    @Override
    protected void onDetach(MvpView v) {
        this.onViewStop((V)v);
    }

    @Override
    protected void onDestroy(MvpView v) {
        this.onViewDetached((V)v);
    }

    @Override
    protected void onCreate(MvpView v) {
        this.onViewAttached((V)v);
    }

    protected void onViewAttached(V view) {
        this.interactor.onCreate();
    }

    protected void onViewDetached(V view) {
        this.interactor.onPause();
    }

    protected void onViewStart(V view) {
        this.interactor.onStart();
    }

    protected void onViewStop(V view) {
        this.interactor.onStop();
    }

    public void showMemberAvatar(String firstName, String memberPhoto, int memberId) {
        if(this.getView() != null) {
            ((CircleCodeConfirmView2)this.getView()).showMemberAvatar(firstName, memberPhoto, memberId);
        }

    }

    public void setInteractor(CircleCodeConfirmInteractor2 interactor) {
        this.interactor = interactor;
    }

    public void hideLoading() {
        if(this.getView() != null) {
            ((CircleCodeConfirmView2)this.getView()).hideLoading();
        }

    }

    /**
     * Starts the join; outcomes come back later through enableFeatures, showConnectionError,
     * hideLoading and showLoading.
     */
    public void joinCircle(Context context) {
        this.interactor.joinCircle();
    }

    public void showLoading() {
        if(this.getView() != null) {
            ((CircleCodeConfirmView2)this.getView()).showLoading();
        }

    }

    /**
     * The message string is read through the view's context, so the view must supply one.
     */
    public void showConnectionError() {
        if(this.getView() != null) {
            ((CircleCodeConfirmView2)this.getView()).showError(((CircleCodeConfirmView2)this.getView()).getViewContext().getString(R.string.connection_error_toast));
        }

    }

    void trackDecline() {
        this.interactor.trackDecline();
    }

    /**
     * Called from the interactor's doOnComplete on an io thread, so Features.update runs off the
     * main thread; without a view nothing is updated.
     */
    void enableFeatures() {
        if(this.getView() != null) {
            Features.update(((CircleCodeConfirmView2)this.getView()).getViewContext(), true);
        }

    }
}
