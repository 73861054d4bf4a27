/*
 * Builds the home settings objects: the constructor fills the router and interactor fields by
 * injection from a child of the parent component, and createView wires a fresh view to that
 * interactor.
 */
package com.miritec.koko.settings.home;

import android.content.Context;

import com.miritec.koko.di.AppComponent;

public class HomeComponent {

    HomeInteractor interactor;

    HomeRouter router;

    public HomeComponent(AppComponent parentComponent) {
        HomeSubcomponent subcomponent = parentComponent.getRootSubcomponent().createHomeSubcomponent();
        subcomponent.inject(this);
    }

    public HomeRouter getRouter() {
        return router;
    }

    public HomeView createView(Context context) {
        HomeView view = new HomeView(context);
        view.setPresenter(interactor);
        return view;
    }
}
