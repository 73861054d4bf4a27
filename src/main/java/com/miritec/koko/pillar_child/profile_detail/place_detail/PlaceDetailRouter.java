/*
 * Map router for the place-detail screen that opens the place-naming flow over the current view
 * and can close it again. showPlaceNameScreen builds a naming component for the chosen search
 * result, renders its view through the presenter and keeps it. dismissPlaceNameView can then pop
 * that screen's controller.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.places.add.naming.PlaceNameComponent;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Extension of {@link MapRouter} for {@link PlaceDetailInteractor}.
 */

public class PlaceDetailRouter extends MapRouter {

    private PlaceDetailInteractor controller;
    private ViewState placeNameView;

    /**
     * Set {@link PlaceDetailInteractor} on router.
     */
    public void setController(PlaceDetailInteractor controller) {
        this.controller = controller;
    }

    public PlaceDetailRouter(Application app, PlaceDetailPresenter presenter, PlaceDetailInteractor controller){
        // The Application is cast to AppComponent, so an application class that does not implement
        // it fails here with a ClassCastException.
        super((AppComponent) app, presenter, controller);
    }

    /**
     * Show name place screen.
     *
     * @return Observable of name selected.
     */
    public Observable<String> showPlaceNameScreen(PlaceSearchResult psr, boolean isCurrentLocation, String activeCircleId){
        // Subject that emits the name chosen in the place naming component
        PublishSubject<String> nameSubject = PublishSubject.create();
        PlaceNameComponent component;
        // For the current location the address is passed as null and only the coordinates from psr
        // identify the place; psr itself must be non-null in either case.
        component = new PlaceNameComponent(builder, PlaceNameInteractor.NamePlaceScreenType.NAME_EXISTING_ADDRESS, activeCircleId, isCurrentLocation ? null : psr.getAddress(), new LatLng(psr.getLatitude(), psr.getLongitude()));
        component.getInteractor().setSelectedResult(psr);
        placeNameView = component.createView(nameSubject);
        presenter.renderState(placeNameView);
        // hide exposes the subject only as an Observable, so callers can listen for the name but
        // cannot emit one.
        return nameSubject.hide();
    }

    public void dismissPlaceNameView(){
        if(placeNameView != null && placeNameView instanceof ControllerScreen){

            ((ControllerScreen) placeNameView).getController().getRouter().popCurrentController();

        }
    }
}
