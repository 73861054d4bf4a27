/*
 * Mediates between the share-code view and its interactor. View lifecycle callbacks become
 * interactor lifecycle calls, button actions become interactor commands, and the interactor's
 * results are forwarded to the view when one is attached. The interactor must be set before any
 * lifecycle callback, or these calls fail on a null reference.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.app.Activity;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;

public class ShareCodePresenter<V extends ShareCodeMvpView> extends LifecyclePresenter {

    private ShareCodeInteractor interactor;

    /**
     * Attach and detach map to the interactor's start and stop, so the code is looked up again
     * each time a view attaches.
     */
    @Override
    protected void onViewAttached(MvpView view) {
        onAttachView((ShareCodeMvpView) view);
    }

    @Override
    protected void onViewDetached(MvpView view) {
        onDetachView((ShareCodeMvpView) view);
    }

    /**
     * A destroy callback is forwarded to the interactor as onPause.
     */
    @Override
    protected void onDestroy(MvpView view) {
        onViewPaused((V) (ShareCodeMvpView) view);
    }

    @Override
    protected void onCreate(MvpView view) {
        onViewCreated((V) (ShareCodeMvpView) view);
    }


    public void setInteractor(ShareCodeInteractor interactor) {
        this.interactor = interactor;
    }

    protected void onViewCreated(V view) {
        interactor.onCreate();
    }

    protected void onViewPaused(V view) {
        interactor.onPause();
    }

    protected void onAttachView(ShareCodeMvpView view) {
        interactor.onStart();
    }

    protected void onDetachView(ShareCodeMvpView view) {
        interactor.onStop();
    }

    /**
     * Returns null when no view is attached; otherwise it resolves the hosting activity from the
     * view's context.
     */
    public Activity getActivity() {
        return getView() != null ? ViewUtils.getActivity(((ShareCodeMvpView) getView()).getView().getContext()) : null;
    }

    /**
     * Each view update below is dropped silently while no view is attached.
     */
    public void showMessage(String message) {
        if (getView() != null) {
            ((ShareCodeMvpView) getView()).showMessage(message);
        }
    }

    public void setExpirationDetail(long expirationDaysFromTimeMs) {
        if (getView() != null) {
            ((ShareCodeMvpView) getView()).setExpirationDetailText(expirationDaysFromTimeMs);
        }
    }

    public void setCode(String code) {
        if (getView() != null) {
            ((ShareCodeMvpView) getView()).setCodeText(code);
        }
    }

    public void enableSendButton() {
        if (getView() != null) {
            ((ShareCodeMvpView) getView()).enableSendButton();
        }
    }

    public void updateSendButton(String code) {
        if (getView() != null) {
            ((ShareCodeMvpView) getView()).updateSendButton(code);
        }
    }

    public void sendShareCode() {
        interactor.launchShareIntent();
    }

    void onDoneSharing() {
        interactor.openCreateScreen();
    }
}
