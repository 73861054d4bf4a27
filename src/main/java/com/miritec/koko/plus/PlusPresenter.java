/*
 * Relays between PlusView and PlusInteractor: taps from the view go to the interactor, and the
 * interactor's show and toggle requests reach the view only while one is attached.
 */
package com.miritec.koko.plus;

import com.miritec.koko.presenter.ScreenPresenter;
import com.miritec.kokocore.mvp.ViewState;

public class PlusPresenter<V extends PlusViewContract> extends ScreenPresenter<V> {

    /**
     * Set by PlusModule.provideRouter. View attach and detach dereference it, so it must be set
     * before the view is attached.
     */
    PlusInteractor interactor;

    public PlusPresenter() {
        super();
    }

    public void setInteractor(PlusInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public void onViewAttached(V view) {
        interactor.onStart();
    }

    @Override
    public void attachScreen(ViewState viewState) {
        // A screen requested while no view is attached is dropped, not queued.
        if (getView() != null) {
            getView().navigateTo(viewState);
        }
    }

    @Override
    public void onViewDetached(V view) {
        // Stopping the interactor on detach disposes its work.
        interactor.onStop();
    }

    public void toggleView() {
        if (getView() != null) {
            getView().toggleMenu();
        }
    }

    public void onAddPlaceClicked() {
        interactor.onAddPlaceClicked();
    }

    public void onInviteClicked() {
        interactor.onInviteClicked();
    }

    public void onCheckInClicked() {
        interactor.onCheckInClicked();
    }

    public void onHelpAlertClicked() {
        this.interactor.onHelpAlertClicked();
    }

    public void onAddCircleClicked() {
        interactor.onAddCircleClicked();
    }

    public void onLoveNoteClicked() {
        interactor.onLoveNoteClicked();
    }

    public void toggleMenu() {
        interactor.toggleMenu();
    }

    public void showLoveNoteButton() {
        if (getView() != null) {
            getView().showLoveNoteButton();
        }
    }
}
