/*
 * Routes the add-home screen: it links the presenter to the interactor at construction and can
 * push a place editor whose result comes back through an Observable. openPlaceEditor keeps the
 * view state it rendered so that dismissCurrentScreen can later pop it.
 */
package com.miritec.koko.places.add_home_fue;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.places.add.AddPlaceComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class AddHomeFueRouter extends MapRouter<AddHomeFuePresenter> {

    private final AddHomeFuePresenter2<AddHomeFueView2> presenter;
    /**
     * Last editor view state rendered by openPlaceEditor; null until the first call.
     */
    private ViewState currentController;

    public AddHomeFueRouter(Application application, AddHomeFuePresenter2<AddHomeFueView2> presenter, AddHomeFuePresenter<AddHomeFueRouter> interactor) {
        super((AppComponent) application, presenter, interactor);
        this.presenter = presenter;
        // Wiring the interactor here is what lets the presenter's onDone reach it.
        this.presenter.setInteractor(interactor);
    }

    public Observable<PlaceEntity> openPlaceEditor(PlaceEntity place) {
        // The same subject goes to the editor view and back to the caller, so anything emitted on
        // it reaches the caller's subscription.
        PublishSubject<PlaceEntity> addPlaceMapSubject = PublishSubject.create();
        AddPlaceComponent component = new AddPlaceComponent(builder, 2, place);
        currentController = component.createView(addPlaceMapSubject);
        presenter.renderState(currentController);
        return addPlaceMapSubject;
    }

    /**
     * Does nothing if no editor was opened or if the stored state is not a ControllerScreen.
     * Otherwise it pops the top controller of that screen's router. currentController is not
     * cleared, so a second call pops again.
     */
    public void dismissCurrentScreen() {
        if (currentController != null) {
            if (currentController instanceof ControllerScreen) {
                ((ControllerScreen) currentController).getController().getRouter().popCurrentController();
            }
        }
    }

}
