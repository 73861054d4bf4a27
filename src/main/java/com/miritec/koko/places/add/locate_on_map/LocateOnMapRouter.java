/*
 * Moves from the map to the naming step. nameNewPlace builds a naming component for a new place,
 * shows its screen through the presenter and returns a stream that the naming screen writes names
 * into. dismissNaming pops that screen. The constructor also links the presenter to the
 * interactor.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.places.add.naming.PlaceNameComponent;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LocateOnMapRouter extends MapRouter<LocateOnMapInteractor> {

    private ViewState currentScreen;
    private final LocateOnMapPresenter<LocateOnMapUi> presenter;

    public LocateOnMapRouter(Application application, LocateOnMapPresenter<LocateOnMapUi> presenter,
            LocateOnMapInteractor<LocateOnMapRouter> interactor) {
        super((AppComponent) application, presenter, interactor);
        this.presenter = presenter;

        // After this the presenter holds the same interactor the router was built with.
        this.presenter.setInteractor(interactor);
    }

    public Observable<String> nameNewPlace(PlaceSearchResult searchResult) {
        // A new subject per call; the naming screen receives it through createView, and the caller
        // gets only the hidden observable.
        PublishSubject<String> namingSubject = PublishSubject.create();
        PlaceNameComponent addPlaceComponent = new PlaceNameComponent(builder,
                PlaceNameInteractor.NamePlaceScreenType.NAME_NEW_PLACE);

        addPlaceComponent.getInteractor().setSelectedResult(searchResult);

        // Kept so dismissNaming knows which controller's router to pop; a later call replaces it.
        currentScreen = addPlaceComponent.createView(namingSubject);
        presenter.renderState(currentScreen);
        return namingSubject.hide();
    }

    public void dismissNaming() {
        // If nameNewPlace never ran or the screen is not a ControllerScreen, nothing is popped.
        if (currentScreen != null && currentScreen instanceof ControllerScreen) {
            (((ControllerScreen) currentScreen).getController()).getRouter().popCurrentController();
        }
    }

}
