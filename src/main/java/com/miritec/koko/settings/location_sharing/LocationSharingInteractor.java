/*
 * List screen presenter for location sharing. At construction it builds a
 * LocationSharingListInjector from the application, and its interactor queue is the presenter
 * queue of that injected section. It also holds a reference to its LocationSharingPresenter once
 * addChild is called.
 */
package com.miritec.koko.settings.location_sharing;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInjector;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInteractor;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListPresenter;

import java.util.Queue;

public class LocationSharingInteractor extends BaseListScreenPresenter  {
    LocationSharingListInjector listInjector;
    private final AppComponent app;
    private LocationSharingPresenter presenter;

    public void addChild(LocationSharingPresenter presenter) {
        this.presenter = presenter;
    }

    public LocationSharingInteractor(Application application, LocationSharingRouter router) {
        super(router);
        // The Application must implement AppComponent, or this cast throws ClassCastException.
        app = (AppComponent) application;
        listInjector = new LocationSharingListInjector(app);
    }

    @Override
    public Queue<LocationSharingListPresenter> createInteractorQueue() {
        // Each call returns whatever getPresenters yields for the single injected section.
        return listInjector.getSection().getPresenters();
    }

    @Override
    protected Queue<LocationSharingListInteractor> createItemQueue() {
        return null;
    }

}
