/*
 * Builds this screen's dependency graph and hands out its pieces. The constructor asks the app's
 * root subcomponent for an add-home subcomponent keyed by a place id and lets it fill the router
 * and both presenters. createController wraps a new controller, carrying the caller's place
 * stream, as a screen state that can be pushed.
 */
package com.miritec.koko.places.add_home_fue;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.subjects.PublishSubject;

public class AddHomeFueComponent {

    AddHomeFueRouter router;

    AddHomeFuePresenter2<AddHomeFueView2> presenter;

    AddHomeFuePresenter<AddHomeFueRouter> mapPresenter;

    public AddHomeFuePresenter2<AddHomeFueView2> getPresenter() {
        return presenter;
    }

    public AddHomeFuePresenter<AddHomeFueRouter> getMapPresenter() {
        return mapPresenter;
    }

    public AddHomeFueComponent(AppComponent parentComponent, String placeId) {
        parentComponent.getRootSubcomponent()
                .plusAddHomeFue(placeId)
                .inject(this);
    }

    public ViewState createController(PublishSubject<PlaceEntity> placeSubject) {
        AddHomeFueController controller = new AddHomeFueController();
        controller.setPlaceSubject(placeSubject);
        return new ControllerScreen(controller);
    }
}
