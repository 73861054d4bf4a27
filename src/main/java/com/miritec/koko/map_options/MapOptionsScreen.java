/*
 * Entry point for the feature. Construction injects the router and presenter from the parent
 * component, and createView builds a view bound to that same injected presenter.
 */
package com.miritec.koko.map_options;

import android.content.Context;

import javax.inject.Inject;

import com.miritec.koko.di.AppComponent;

public class MapOptionsScreen {

    @Inject
    MapOptionsRouter router;

    @Inject
    MapOptionsPresenter presenter;

    public MapOptionsScreen(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent().getMapOptionsComponent().inject(this);
    }

    public MapOptionsRouter getRouter() {
        return router;
    }

    public MapOptionsView createView(Context context) {
        return new MapOptionsView(context, presenter);
    }
}
