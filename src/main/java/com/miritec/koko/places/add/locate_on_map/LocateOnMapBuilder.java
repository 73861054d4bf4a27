/*
 * Fills its presenter, interactor and router fields by passing itself to the locate-on-map
 * component reached from the application component, then exposes two of them through getters.
 * buildScreen wraps a new controller as a screen state.
 */
package com.miritec.koko.places.add.locate_on_map;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class LocateOnMapBuilder {

    LocateOnMapPresenter<LocateOnMapUi> presenter;
    LocateOnMapInteractor<LocateOnMapRouter> interactor;
    LocateOnMapRouter router;

    public LocateOnMapPresenter<LocateOnMapUi> getPresenter() {
        return presenter;
    }

    public LocateOnMapInteractor<LocateOnMapRouter> getInteractor() {
        return interactor;
    }

    public LocateOnMapBuilder(AppComponent appComponent) {
        // The fields are set here in the constructor, so both getters return injected values as
        // soon as the builder exists.
        appComponent.getRootSubcomponent().getLocateOnMapComponent().inject(this);
    }

    public ViewState buildScreen() {
        LocateOnMapController controller = new LocateOnMapController();
        return new ControllerScreen(controller);
    }
}
