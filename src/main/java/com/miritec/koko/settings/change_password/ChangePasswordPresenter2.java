/*
 * Mediates between a change-password view and a ChangePasswordPresenter listener. View attach and
 * detach are forwarded to the listener as onStart and onStop. The listener reads field text and
 * lengths, and sets error icons and loading, through the methods here. Every view call is guarded
 * by a getView() check, so with no view attached the getters return 0 or null and the setters do
 * nothing. setListener must be called before the view attaches.
 */
package com.miritec.koko.settings.change_password;

import android.view.MenuItem;

import com.miritec.kokocore.mvp.BasePresenter;

import io.reactivex.subjects.PublishSubject;

public class ChangePasswordPresenter2<V extends ChangePasswordView2> extends BasePresenter<V> {

    /**
     * Supplied by the constructor and only read back through getMenuItemSubject; this class never
     * emits into it itself.
     */
    private PublishSubject<MenuItem> menuItemSubject;

    public PublishSubject<MenuItem> getMenuItemSubject() {
        return menuItemSubject;
    }

    public ChangePasswordPresenter2(PublishSubject<MenuItem> menuItemSubject) {
        this.menuItemSubject = menuItemSubject;
    }

    /**
     * Receives the lifecycle calls and the submit checks. It stays null until setListener runs,
     * and it is used without a null check.
     */
    private ChangePasswordPresenter listener;

    public void setListener(ChangePasswordPresenter listener) {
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

    /**
     * Returns 0 rather than failing when no view is attached, so callers cannot tell a detached
     * view from an empty field.
     */
    public int getCurrentPasswordTextLength2() {
        if (getView() != null)
            return ((ChangePasswordView2) getView()).getCurrentPasswordTextLength();
        return 0;
    }

    public void setCurrentPasswordErrorIconVisibility(int visibility) {
        if (getView() != null)
            ((ChangePasswordView2) getView()).setErrorIconCurrentPasswordMessageVisibility(visibility);
    }

    /**
     * Null here means no view is attached, not an empty field.
     */
    public String getCurrentPasswordText2() {
        if (getView() != null)
            return ((ChangePasswordView2) getView()).getCurrentPasswordText();
        return null;
    }

    public int getNewPasswordTextLength2() {
        if (getView() != null)
            return ((ChangePasswordView2) getView()).getNewPasswordTextLength();
        return 0;
    }

    public void setNewPasswordErrorIconVisibility(int visibility) {
        if (getView() != null)
            ((ChangePasswordView2) getView()).setErrorIconNewPasswordMessageVisibility(visibility);
    }

    public String getNewPasswordText2() {
        if (getView() != null)
            return ((ChangePasswordView2) getView()).getNewPasswordText();
        return null;
    }

    public int getNewPasswordRetypeTextLength2() {
        if (getView() != null)
            return ((ChangePasswordView2) getView()).getNewPasswordRetypeTextLength();
        return 0;
    }

    public void setNewPasswordRetypeErrorIconVisibility(int visibility) {
        if (getView() != null)
            ((ChangePasswordView2) getView()).setErrorIconNewPasswordRetypeMessageVisibility(visibility);
    }

    public String getNewPasswordRetypeText2() {
        if (getView() != null)
            return ((ChangePasswordView2) getView()).getNewPasswordRetypeText();
        return null;
    }

    /**
     * Only switches the view to its loading state; no password data is sent from here.
     */
    public void submitPassword() {
        if (getView() != null) ((ChangePasswordView2) getView()).showLoading();
    }

    public void setLoadingVisibility(int visibility) {
        if (getView() != null) ((ChangePasswordView2) getView()).setLoadingVisibility(visibility);
    }

    public boolean canSubmit() {
        return listener.hasEmptyFields();
    }

    public void onSubmitClicked() {
        listener.openForgotPasswordPage();
    }

}
