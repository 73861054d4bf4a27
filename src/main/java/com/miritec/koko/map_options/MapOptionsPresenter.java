/*
 * Bridges the view and the interactor. View attach and detach start and stop the interactor, and
 * user choices are forwarded to it. The interactor's show, hide and mode calls reach the view only
 * while one is attached.
 */
package com.miritec.koko.map_options;

import com.miritec.koko.presenter.LifecyclePresenter;

public class MapOptionsPresenter<V extends MapOptionsContract> extends LifecyclePresenter<V> {
    /**
     * Must be set through setInteractor before a view attaches; otherwise onViewAttached
     * dereferences null.
     */
    private MapOptionsInteractor interactor;

    @Override
    protected void onViewAttached(V view) {
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    public void setInteractor(MapOptionsInteractor interactor) {
        this.interactor = interactor;
    }

    public void showView() {
        if (getView() != null) getView().show();
    }

    public void hideView() {
        if (getView() != null) getView().hide();
    }

    public void closeMapOptions() {
        interactor.closeMapOptions();
    }

    public void selectSatelliteView() {
        interactor.selectSatelliteMode();
    }

    public void selectStreetView() {
        interactor.selectStreetMode();
    }

    public void selectAutomaticView() {
        interactor.selectAutoMode();
    }

    public void setMapMode(int mapMode) {
        if (getView() != null) getView().setActiveMapMode(mapMode);
    }
}
