/*
 * Routes the places tab: its interactor is the PlacesTabPresenter, and initialize builds a
 * PlacesHomeModule from the app component, adds the module's router as a child, hands the module's
 * view to the controller and stores the module's interactor.
 */
package com.miritec.koko.tab.places;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.home.PlacesHomeInteractor;
import com.miritec.koko.places.home.PlacesHomeModule;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class PlacesTabRouter extends BaseRouter {

    private PlacesTabPresenter presenter;
    private PlacesHomeInteractor homeInteractor;
    private final AppComponent app;

    private final PlacesTabController controller;

    @Override
    public BaseInteractor getInteractor() {
        return getPresenter();
    }

    public PlacesHomeInteractor getHomeInteractor() {
        return homeInteractor;
    }

    public PlacesTabRouter(Application app, PlacesTabController controller) {
        // The Application must implement AppComponent, or this cast throws ClassCastException.
        this.app = (AppComponent) app;
        this.controller = controller;
    }

    public void setPresenter(PlacesTabPresenter presenter) {
        this.presenter = presenter;
    }

    public PlacesTabPresenter getPresenter() {
        return presenter;
    }

    public void initialize() {
        // Needs the controller to hold a view, since the context is taken from it.
        Context viewContext = controller.getView().getViewContext();
        PlacesHomeModule module = new PlacesHomeModule(app);
        // The home module's router becomes a child of this tab router.
        addChild(module.getPlacesManager());
        controller.addChild(module.createView(viewContext));
        // Each call adds another child router and view and replaces the stored interactor.
        homeInteractor = module.getInteractor();
    }
}
