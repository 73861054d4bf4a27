/*
 * Builds the add-place subcomponent for a place type and place, and lets it inject three
 * collaborators into this holder. createView starts a new AddPlaceController from the presenter's
 * mode and place, hands it the result subject, and wraps it as a screen.
 */
package com.miritec.koko.places.add;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.subjects.PublishSubject;

public class AddPlaceComponent {

    AddPlacePresenter nearbyPresenter;

    AddPlaceNavigator addPlacePresenter;

    AddPlaceInteractor locateOnMapPresenter;

    public AddPlacePresenter getNearbyPresenter() {
        return nearbyPresenter;
    }

    /**
     * The fields stay null until inject runs, so the getters are only meaningful after this
     * constructor returns.
     */
    public AddPlaceComponent(AppComponent appComponent, int placesType, PlaceEntity place) {
        AddPlaceSubcomponent addPlaceSubcomponent = appComponent.getRootSubcomponent().createAddPlaceSubcomponent(placesType, place);
        addPlaceSubcomponent.inject(this);
    }

    public AddPlaceInteractor getLocateOnMapPresenter() {
        return locateOnMapPresenter;
    }

    public AddPlaceNavigator getAddPlacePresenter() {
        return addPlacePresenter;
    }

    /**
     * The mode from nearbyPresenter becomes the controller's placeId, and the controller builds
     * its own AddPlaceComponent from it later.
     */
    public ViewState createView(PublishSubject<PlaceEntity> subject) {
        AddPlaceController controller = new AddPlaceController(nearbyPresenter.getMode(), nearbyPresenter.getPlace());
        controller.setPlaceSubject(subject);
        return new ControllerScreen(controller);
    }

}
