/*
 * Relays an invite screen's lifecycle to a CircleCodeInviteInteractor and lets that interactor
 * push results into the attached InviteView. The view's attach, start, stop and detach callbacks
 * become the interactor's onCreate, onStart, onStop and onPause calls, so setRouter must run
 * before the view attaches. Each display method checks getView() first, so a call that arrives
 * while no view is attached does nothing. The menu-click subject comes from the caller and is
 * handed out unchanged through getMenuClicks.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.app.Activity;
import android.view.MenuItem;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.presenter.LifecyclePresenter;

import io.reactivex.subjects.PublishSubject;

public class InvitePresenter<V extends InviteView> extends LifecyclePresenter<V> {
    /**
     * Set only by setRouter; every lifecycle callback and share() dereference it, so it must be
     * assigned before the view is attached.
     */
    private CircleCodeInviteInteractor interactor;
    private PublishSubject<MenuItem>  menuItemSubject;

    /**
     * Returns the same subject passed to the constructor, so every holder of it sees the same
     * stream of menu items.
     */
    public PublishSubject<MenuItem> getMenuClicks() {
        return this.menuItemSubject;
    }

    public InvitePresenter(PublishSubject<MenuItem> menuItemSubject) {
        this.menuItemSubject = menuItemSubject;
    }

    public void setRouter(CircleCodeInviteInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     * Attach maps to the interactor's onCreate, so the interactor gets one create call per view
     * attachment.
     */
    @Override protected void onViewAttached(V view) {
        this.interactor.onCreate();
    }

    /**
     * Detach is forwarded as onPause; the interactor reference is kept, so a later attach calls
     * onCreate on the same object again.
     */
    @Override protected void onViewDetached(V view) {
        this.interactor.onPause();
    }

    @Override protected void onViewStart(V view) {
        this.interactor.onStart();
    }

    @Override protected void onViewStop(V view) {
        this.interactor.onStop();
    }

    public void showLoading() {
        if (getView() != null) {
           getView().showLoading();
        }
    }

    public void showExpiration(long expirationDate) {
        if (getView() != null) {
            getView().setExpirationDetailText(expirationDate);
        }
    }

    public void showInviteCode(String code) {
        if (getView() != null) {
            getView().setInviteCodeText(code);
        }
    }

    public void showMessage(String message) {
        if (getView() != null) {
            getView().showMessage(message);
        }
    }

    public void showError(String message) {
        if (getView() != null) {
            getView().showError(message);
        }
    }

    public void share() {
       this.interactor.share();
    }

    /**
     * The code just loaded; an empty one leaves the send button disabled.
     */
    public void updateSendButton(String code) {
        if (getView() != null) {
            getView().updateSendButton(code);
        }
    }

    public void onDoneClicked() {
        if (getView() != null) {
            getView().finishFlow();
        }
    }

    /**
     * Back from the share sheet: the send button, disabled on tap, can send again.
     */
    public void onShareResult() {
        if (getView() != null) {
            getView().enableSendButton();
        }
    }

    public void hideLoading() {
        if (getView() != null) {
            getView().hideLoading();
        }
    }

    /**
     * Goes through the view's own Android view and its Context to find the hosting Activity;
     * returns null when no view is attached.
     */
    public Activity getActivity() {
        if (getView() != null) {
            return ViewUtils.getActivity(getView().getView().getContext());
        }

        return null;
    }
}
