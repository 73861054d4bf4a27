/*
 * Router that links the surface presenter to a base presenter when it is built, then attaches
 * child screens. A history button has its interactor added to this router and its view added to
 * the surface presenter, and a place editor has its controller rendered by the surface presenter.
 */
package com.miritec.koko.map;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.history.button.LaunchHistoryBinder;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.places.edit.EditPlaceRouter;

import java.util.Objects;

public class OptionsMapPresenter<I extends BaseMapPresenter> extends MapRouter<I> {
    protected final AppComponent application;
    protected final MapPresenter2 presenter4;

    public OptionsMapPresenter(Application app,
                               MapPresenter2<MapView2> mapPresenter,
                               I mapPresenter2) {
        // The Application is cast to AppComponent, so an application class that does not implement
        // it throws ClassCastException here, before any field is set.
        super((AppComponent) app, mapPresenter, mapPresenter2);

        application = (AppComponent) app;
        presenter4 = mapPresenter;
        // Replaces whatever base presenter the surface presenter held, so the router built last
        // decides which base presenter the surface presenter calls.
        presenter4.setBasePresenter(mapPresenter2);
    }

    public void showHistoryButton() {
        // Needs an attached view. Without one, requireNonNull throws NullPointerException before
        // any child is added.
        Context context = Objects.requireNonNull(presenter4.getView()).getViewContext();
        LaunchHistoryBinder launchHistoryBinder =
                new LaunchHistoryBinder(application);
        addChild(launchHistoryBinder.getInteractor());
        presenter4.addChild(launchHistoryBinder.createView(context));
    }

    public void showPlaceEdit(String id, int numGeofences, io.reactivex.subjects.BehaviorSubject<String> spy) {
        EditPlaceRouter subRouter =
                new EditPlaceRouter(application, id, numGeofences, spy);
        // The place editor's controller is handed to the surface presenter rather than added as a
        // child of this router.
        presenter4.renderState(subRouter.buildController());
    }
}
