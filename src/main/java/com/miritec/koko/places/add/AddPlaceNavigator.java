/*
 * Forwards screen requests from the presenter to the attached AddPlaceView and skips them silently
 * while getView() is null. In the other direction, it passes the view's locate-on-map request back
 * to the presenter registered as its listener.
 */
package com.miritec.koko.places.add;

import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_ui.dialogs.KokoDialog;

import io.reactivex.functions.Consumer;

/**
 * Navigator for Add Place screen.
 */
public class AddPlaceNavigator extends BaseListPresenter2 {

    public void dismissView() {
        AddPlaceView view = (AddPlaceView) getView();
        if (view != null) view.dismissLocationPermissionDialog();
    }

    public void showDialog(Consumer<KokoDialog> eventConsumer) {
        AddPlaceView view = (AddPlaceView) getView();
        if (view != null) view.showLocationPermissionDialog(eventConsumer);
    }

    public void setupToolbar4(int titleStringRes) {
        AddPlaceView view = (AddPlaceView) getView();
        if (view != null) view.setupToolbar(titleStringRes);
    }

    public void setLocateOnMapVisibility(boolean show) {
        AddPlaceView view = (AddPlaceView)getView();
        if (view != null) view.setLocateOnMapVisibility(show);
    }

    /**
     * Casts the listener to AddPlacePresenter without a null check, so the presenter must be
     * registered before the view calls this.
     */
    public void onLocateOnMapRequested() {
        AddPlacePresenter presenter = (AddPlacePresenter)getListener();
        presenter.refreshLocateOnMap();
    }
}
