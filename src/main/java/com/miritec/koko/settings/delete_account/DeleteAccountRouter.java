/*
 * Holds the presenter, interactor and application for the delete-account screen; the constructor
 * casts the Application to AppComponent, so it throws ClassCastException if the application does
 * not implement that type.
 */
package com.miritec.koko.settings.delete_account;

import android.app.Application;

public class DeleteAccountRouter {

    private DeleteAccountInteractor interactor;
    private com.miritec.koko.di.AppComponent application;
    private DeleteAccountPresenter presenter;

    public void setInteractor(DeleteAccountInteractor interactor) {
        this.interactor = interactor;
    }

    public DeleteAccountRouter(Application application, DeleteAccountPresenter presenter) {
        this.application = (com.miritec.koko.di.AppComponent) application;
        this.presenter = presenter;
    }
}
