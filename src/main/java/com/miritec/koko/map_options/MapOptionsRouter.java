/*
 * Routing entry for the map options feature. It exposes the interactor set by the module, both
 * under its concrete type and as a BaseInteractor.
 */
package com.miritec.koko.map_options;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class MapOptionsRouter extends BaseRouter {

    private final MapOptionsPresenter presenter;
    private final AppComponent app;
    private MapOptionsInteractor interactor;

    public MapOptionsRouter(Application app, MapOptionsPresenter presenter) {
        this.presenter = presenter;
        // The Application is cast to AppComponent, so the app passed in must implement it or
        // construction throws ClassCastException.
        this.app = ((AppComponent) app);
    }

    public MapOptionsInteractor getMapOptionsInteractor() {
        return interactor;
    }

    @Override
    public BaseInteractor getInteractor() {
        return getMapOptionsInteractor();
    }

    public void setInteractor(MapOptionsInteractor interactor) {
        this.interactor = interactor;
    }
}
