/*
 * Sits between EditEmailView and EditEmailInteractor. Attaching a view starts the interactor and
 * detaching stops it. The interactor's display requests are forwarded only while a view is
 * attached, and are silently dropped otherwise. The menu-click subject given at construction is
 * exposed so the view can publish save clicks that the interactor receives.
 */
package com.miritec.koko.settings.edit_email;

import android.view.MenuItem;

import com.miritec.kokocore.mvp.BasePresenter;

import io.reactivex.subjects.PublishSubject;

public class EditEmailPresenter<V extends EditEmailMvpView> extends BasePresenter<EditEmailMvpView> {
    private EditEmailInteractor interactor;
    private PublishSubject<MenuItem> menuItemSubject;

    /**
     * The view publishes save clicks here, and the interactor subscribes to the same subject
     * through EditEmailModule.
     */
    public PublishSubject<MenuItem> getMenuItemSubject() {
        return menuItemSubject;
    }

    public EditEmailPresenter(PublishSubject<MenuItem> menuItemSubject) {
        this.menuItemSubject = menuItemSubject;
    }

    /**
     * Must be called before any view attaches. EditEmailModule.provideRouter does this when the
     * router is created.
     */
    public void setInteractor(EditEmailInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(EditEmailMvpView view) {
        // Starts loading the member and listening for menu clicks each time a view attaches.
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(EditEmailMvpView view) {
        // Disposes the interactor's subscriptions, so a later attach subscribes afresh.
        interactor.onStop();
    }

    public void showEmail(String email) {
        if(getView() != null){
            getView().setEmail(email);
        }
    }

    /**
     * Delegates to the interactor, which needs the member loaded and a view attached.
     */
    public boolean isEmailChanged(){
        return interactor.hasEmailChanged();
    }

    public void showErrorIcon(int error){
        if(getView() != null){
            getView().setErrorIconEmailMessageVisibility(error);
        }
    }

    public void closeScreen() {
        if(getView() != null){
            getView().closeScreen();
        }
    }

    /**
     * Returns null when no view is attached, and the interactor's save check treats null as
     * invalid input.
     */
    public String getEmail() {
        if(getView() != null){
            return getView().getEditEmailText();
        } else {
            return null;
        }
    }

    public void showErrorToast(int ResId){
        if(getView() != null){
            getView().showToast(ResId);
        }
    }
}
