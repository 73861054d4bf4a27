/*
 * Forwards view lifecycle events and the delete request to the interactor, and relays interactor
 * callbacks to the view only while a view is attached.
 */
package com.miritec.koko.settings.delete_account;

import com.miritec.kokocore.mvp.BasePresenter;

public class DeleteAccountPresenter<V extends DeleteAccountView> extends BasePresenter<V> {

    private DeleteAccountInteractor interactor;

    public void setInteractor(DeleteAccountInteractor interactor) {
        this.interactor = interactor;
    }


    @Override
    protected void onViewAttached(V view) {
        // setInteractor must have been called first; otherwise this throws a NullPointerException.
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
       interactor.onStop();
    }

    public void showToast(int text) {
        // Callbacks that arrive after detachment are dropped instead of reaching a missing view.
        if (getView() != null) {
            getView().showToast(text);
        }
    }

    public void deleteAccount() {

        interactor.deleteAccount();
    }

    public void showAdditionalInfo() {
        if (getView() != null) {
            getView().setAdditionalInfo();
        }
    }
}
