/*
 * Maps the place selector view's lifecycle onto ComposerInteractor: create calls onCreate, attach
 * calls onStart, detach calls onStop and destroy calls onPause. It also relays places and the
 * circle name from the interactor to the attached PlaceSelectorMvpView, and passes row selections
 * back to the interactor.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import com.miritec.koko.love_note.ui.PlaceCellUiModel;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.koko.presenter.LifecyclePresenter;

import java.util.List;

public class ComposerPresenter<T extends PlaceSelectorMvpView> extends LifecyclePresenter {
    /**
     * ComposerRouter's constructor sets this. Every lifecycle callback and selectPlace use it, so
     * it must be set before the view is created or attached.
     */
    private ComposerInteractor interactor;

    @Override
    protected void onViewAttached(MvpView view) {
        // The base presenter is used raw, so the view arrives as an MvpView; a view that is not a
        // PlaceSelectorMvpView throws ClassCastException here.
        PlaceSelectorMvpView placeSelectorMvpView = (PlaceSelectorMvpView) view;
        notifyStart(placeSelectorMvpView);
    }

    @Override
    protected void onViewDetached(MvpView view) {
        PlaceSelectorMvpView placeSelectorMvpView = (PlaceSelectorMvpView) view;
        notifyStop(placeSelectorMvpView);
    }

    @Override
    protected void onDestroy(MvpView view) {
        PlaceSelectorMvpView placeSelectorMvpView = (PlaceSelectorMvpView) view;
        notifyPause(placeSelectorMvpView);
    }

    @Override
    protected void onCreate(MvpView view) {
        PlaceSelectorMvpView placeSelectorMvpView = (PlaceSelectorMvpView) view;
        notifyCreate(placeSelectorMvpView);
    }

    protected void notifyCreate(PlaceSelectorMvpView view) {
        interactor.onCreate();
    }

    protected void notifyPause(PlaceSelectorMvpView view) {
        interactor.onPause();
    }

    protected void notifyStart(PlaceSelectorMvpView view) {
        interactor.onStart();
    }

    protected void notifyStop(PlaceSelectorMvpView view) {
        interactor.onStop();
    }

    public void setInteractor(ComposerInteractor interactor) {
        this.interactor = interactor;
    }

    public void setPlacesUIData(List<PlaceCellUiModel> placesUIData) {
        // Data that arrives while no view is attached is dropped, not queued.
        if (getView() != null) ((PlaceSelectorMvpView) getView()).setPlacesUIData(placesUIData);
    }

    public void setCircleName(String circleName) {
        if (getView() != null) ((PlaceSelectorMvpView) getView()).setCircleName(circleName);
    }

    public void selectPlace(int index) {
        interactor.selectPlace(index);
    }
}
